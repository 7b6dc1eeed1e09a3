#!/usr/bin/env python3
"""Makes the placeholder assets that the game loads, under src/main/assets.

Run: python3 tools/make_assets.py
Needs (Debian): imagemagick (convert), lame, fonts-dejavu-core, fonts-noto-cjk.
Art: one plain solid shape per atlas region; icons carry a word. Sounds: plain tones.
Fonts: BMFont text files drawn from DejaVu Sans Bold and Noto Sans CJK TC Bold.
"""
import math
import os
import re
import struct
import subprocess
import tempfile
import wave

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
LATIN, CJK = 'DejaVu-Sans-Bold', 'Noto-Sans-CJK-TC-Bold'
PAD = 2

# ---------------------------------------------------------------- texts
BUNDLES = {
    'Bundle.properties': [
        ('title', 'Animal Tiles'),
        ('mode1', 'Time Attack'),
        ('mode2', 'Versus'),
        ('mode3', 'Endless'),
        # confirm1 and confirm2 are centred on one spot: blank lines keep them apart.
        ('confirm1', 'Sign out of\nGoogle Play Games?\n\n'),
        ('confirm2', '\n\nAchievements and ranks\nneed you signed in.'),
        ('information', 'Not signed in to\nGoogle Play Games.\nTap the medal or ranks\nbutton to sign in.'),
    ],
    'Bundle_zh_TW.properties': [
        ('title', '動物方塊'),
        ('mode1', '限時挑戰'),
        ('mode2', '雙人對戰'),
        ('mode3', '無盡模式'),
        ('confirm1', '確定要登出嗎？\n'),
        ('confirm2', '\n成就與排名需登入'),
        ('information', '尚未登入遊戲服務\n請點獎牌按鈕登入'),
    ],
}


def run(args):
    if args[0] == 'convert':  # no time stamps, so a re-run gives the same files
        args = args[:1] + ['-define', 'png:exclude-chunks=date,time'] + args[1:]
    return subprocess.run(args, check=True, capture_output=True, text=True)


def path(*parts):
    p = os.path.join(OUT, *parts)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    return p


def write_bundles():
    for name, pairs in BUNDLES.items():
        with open(path('lang', name), 'w', encoding='utf-8') as f:
            for key, value in pairs:
                f.write('%s=%s\n' % (key, value.replace('\n', '\\n')))


# ---------------------------------------------------------------- packing
def pack(sizes, width):
    """Shelf packing, tallest first. Returns {name: (x, y)} and the page height (a power of 2)."""
    pos, x, y, row = {}, PAD, PAD, 0
    for name, (w, h) in sorted(sizes.items(), key=lambda kv: -kv[1][1]):
        if x + w + PAD > width:
            x, y, row = PAD, y + row + 2 * PAD, 0
        pos[name] = (x, y)
        x, row = x + w + 2 * PAD, max(row, h)
    height = 64
    while height < y + row + PAD:
        height *= 2
    return pos, height


# ---------------------------------------------------------------- atlases
def shape(w, h, fill, draw, word=None):
    """A w x h sub-image: one shape drawn in one colour, with an optional dark word on it."""
    args = ['(', '-size', '%dx%d' % (w, h), 'xc:none', '-fill', fill, '-draw', draw]
    if word:
        size = min(26, int(64 / (0.7 * len(word))))
        args += ['-fill', '#202020', '-font', LATIN, '-pointsize', str(size),
                 '-gravity', 'center', '-annotate', '+0+1', word]
    return args + [')']


def solid(w, h, fill):
    return ['(', '-size', '%dx%d' % (w, h), 'xc:' + fill, ')']


def icon(word):
    return (72, 72, shape(72, 72, 'white', 'roundrectangle 2,2 69,69 14,14', word))


def poly(points):
    return 'polygon ' + ' '.join('%d,%d' % p for p in points)


def write_atlas(name, regions, width=1024):
    pos, height = pack({n: (w, h) for n, (w, h, _) in regions.items()}, width)
    args = ['convert', '-respect-parentheses', '-size', '%dx%d' % (width, height), 'xc:none']
    for n, (w, h, sub) in regions.items():
        x, y = pos[n]
        # The edge pixels are repeated into the padding, so filtering adds no seam or soft edge.
        sub = sub[:-1] + ['-virtual-pixel', 'edge', '-set', 'option:distort:viewport',
                          '%dx%d-%d-%d' % (w + 2 * PAD, h + 2 * PAD, PAD, PAD), '-distort', 'SRT', '0', ')']
        args += sub + ['+gravity', '-geometry', '+%d+%d' % (x - PAD, y - PAD), '-composite']
    run(args + ['PNG32:' + path('image', name + '.png')])
    with open(path('image', name + '.txt'), 'w') as f:
        f.write('\n%s.png\nsize: %d,%d\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n'
                % (name, width, height))
        for n, (w, h, _) in regions.items():
            f.write('%s\n  rotate: false\n  xy: %d, %d\n  size: %d, %d\n  orig: %d, %d\n'
                    '  offset: 0, 0\n  index: -1\n' % ((n,) + pos[n] + (w, h, w, h)))


def game_atlas():
    animals = {'elephant': '#78909c', 'parrot': '#e53935', 'giraffe': '#fdd835', 'hippo': '#8e24aa',
               'snake': '#2e7d32', 'penguin': '#1e88e5', 'pig': '#f48fb1', 'monkey': '#8d6e63',
               'panda': '#212121', 'rabbit': '#ff9800'}
    regions = {n: (120, 120, shape(120, 120, c, 'roundrectangle 4,4 115,115 24,24'))
               for n, c in animals.items()}
    # Drawn at 120x108 over marked tiles and at 800x1200 over the whole board: a thin outline.
    regions['border'] = (240, 216, ['(', '-size', '240x216', 'xc:none', '-fill', 'none', '-stroke',
                                    'white', '-strokewidth', '5', '-draw', 'rectangle 2,2 237,213', ')'])
    regions['grey_button08'] = (49, 49, solid(49, 49, '#606060'))   # released
    regions['grey_button09'] = (49, 49, solid(49, 49, '#2c2c2c'))   # pressed
    regions['grey_button02'] = (64, 64, solid(64, 64, '#f2f2f2'))   # dialog panel
    words = {'medal2': 'Medal', 'leaderboardsComplex': 'Ranks', 'exit': 'Exit', 'musicOn': 'Music',
             'musicOff': 'Off', 'warning': '!', 'wrench': 'Tool', 'checkmark': 'OK', 'cross': 'X',
             'home': 'Home', 'return': 'Again'}
    regions.update({n: icon(w) for n, w in words.items()})
    write_atlas('GameAssets', regions)


def background_atlas():
    hills = [(x, int(45 - 22 * math.sin(6 * math.pi * x / 999) - 10 * math.sin(14 * math.pi * x / 999)))
             for x in range(0, 1000, 9)] + [(999, 45), (999, 99), (0, 99)]
    peaks = [(0, 100), (90, 20), (200, 90), (330, 0), (450, 80), (560, 30), (700, 95), (820, 10), (999, 100)]
    clouds = ' '.join('ellipse %d,%d %d,%d 0,360' % e for c in (120, 480, 800)
                      for e in ((c, 60, 70, 30), (c - 40, 50, 40, 30), (c + 35, 45, 45, 35)))
    regions = {
        'white': (16, 16, solid(16, 16, 'white')),
        'clouds2': (999, 100, shape(999, 100, 'white', clouds)),
        'pointy_mountains': (999, 150, shape(999, 150, 'white', poly(peaks + [(999, 149), (0, 149)]))),
        'hills2': (999, 100, shape(999, 100, 'white', poly(hills))),
        'castle_grey': (140, 160, shape(140, 160, '#9e9e9e', poly(
            [(0, 159), (0, 20), (15, 20), (15, 35), (30, 35), (30, 20), (45, 20), (45, 60), (95, 60),
             (95, 20), (110, 20), (110, 35), (125, 35), (125, 20), (139, 20), (139, 159)]))),
        'fence': (200, 50, shape(200, 50, '#8d6e63', 'rectangle 0,12 199,20 rectangle 0,32 199,40 ' +
                                 ' '.join('rectangle %d,0 %d,49' % (x, x + 10) for x in range(5, 200, 47)))),
        'grass4': (100, 40, shape(100, 40, '#388e3c', poly(
            [(0, 39)] + [(x, 0 if x % 20 else 39) for x in range(10, 100, 10)] + [(99, 39)]))),
        'grass5': (140, 50, shape(140, 50, '#1b7a2b', poly(
            [(0, 49)] + [(x, 5 if x % 28 else 49) for x in range(14, 140, 14)] + [(139, 49)]))),
        'tree02': (120, 200, shape(120, 200, '#2e6b1f', 'circle 60,60 60,2 rectangle 50,100 70,199')),
        'tree31': (100, 200, shape(100, 200, '#33501a', poly(
            [(50, 0), (95, 170), (58, 170), (58, 199), (42, 199), (42, 170), (5, 170)]))),
    }
    write_atlas('Background', regions)


def images():
    run(['convert', '-size', '800x1200', 'xc:#dcefff', 'PNG32:' + path('image', '800x1200.png')])
    run(['convert', '-size', '128x128', 'xc:none', '-fill', 'white', '-draw', 'circle 64,64 64,2',
         '-fill', '#202020', '-font', LATIN, '-pointsize', '34', '-gravity', 'center',
         '-annotate', '+0+0', 'Info', 'PNG32:' + path('image', 'information.png')])
    run(['convert', '-size', '128x128', 'xc:none', '-fill', '#fbc02d', '-draw', 'circle 64,64 64,2',
         'PNG32:' + path('image', 'clock.png')])


# ---------------------------------------------------------------- fonts
def escape(c):
    return {'\\': '\\\\', '%': '%%'}.get(c, c)


def metrics(font, chars):
    """Per char: (left, bottom, right, top) bounds from the baseline, y up, and the advance."""
    args = ['convert', '-debug', 'annotate', 'xc:', '-font', font, '-pointsize', '64']
    for c in chars:
        args += ['-annotate', '0', escape(c)]
    lines = run(args + ['null:']).stderr.splitlines()
    found = [l for l in lines if 'Metrics: text:' in l]
    assert len(found) == len(chars), font
    out = {}
    for c, line in zip(chars, found):
        b = [float(v) for v in re.search(r'bounds: (\S+),(\S+)  (\S+),(\S+);', line).groups()]
        out[c] = (math.floor(b[0]) - 1, math.floor(b[1]) - 1, math.ceil(b[2]) + 1, math.ceil(b[3]) + 1,
                  int(re.search(r'origin: (\d+)', line).group(1)))
    asc, desc = re.search(r'ascent: (\S+); descent: (\S+);', found[0]).groups()
    return out, int(float(asc)), int(float(desc))


def space_advance(font):
    m = metrics(font, ['A A', 'AA'])[0]
    return m['A A'][4] - m['AA'][4]


def write_font(name, chars, latin):
    """latin: the font for ASCII (its ascent and descent set the line); CJK for everything else."""
    m, asc, desc = metrics(latin, [c for c in chars if c < '\x80'])
    m.update(metrics(CJK, [c for c in chars if c >= '\x80'])[0])
    pos, height = pack({c: (r - l, t - b) for c, (l, b, r, t, _) in m.items()}, 1024)
    args = ['convert', '-size', '1024x%d' % height, 'xc:none', '-fill', 'white', '-pointsize', '64']
    lines = []
    for c, (l, b, r, t, adv) in m.items():
        x, y = pos[c]
        args += ['-font', latin if c < '\x80' else CJK, '-annotate', '+%d+%d' % (x - l, y + t), escape(c)]
        lines.append('char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d page=0 chnl=15'
                     % (ord(c), x, y, r - l, t - b, l, asc - t, adv))
    lines.append('char id=32 x=0 y=0 width=0 height=0 xoffset=0 yoffset=0 xadvance=%d page=0 chnl=15'
                 % space_advance(latin))
    run(args + ['PNG32:' + path('font', name + '.png')])
    with open(path('font', name + '.fnt'), 'w') as f:
        f.write('info face="%s" size=64 bold=1 italic=0 charset="" unicode=1 stretchH=100 smooth=1 aa=1 '
                'padding=0,0,0,0 spacing=1,1\n' % latin)
        f.write('common lineHeight=%d base=%d scaleW=1024 scaleH=%d pages=1 packed=0\n'
                % (asc - desc, asc, height))
        f.write('page id=0 file="%s.png"\nchars count=%d\n' % (name, len(lines)))
        f.write('\n'.join(lines) + '\n')


def fonts():
    text = ''.join(v for pairs in BUNDLES.values() for _, v in pairs)
    chars = [chr(i) for i in range(33, 127)] + sorted({c for c in text if c >= '\x80'})
    write_font('animal_font', chars, LATIN)
    write_font('animal_font_zh', chars, CJK)


# ---------------------------------------------------------------- sounds
RATE = 44100


def tone(seconds, freq, wave_fn=math.sin, decay=8.0, volume=0.5):
    """freq(t) in Hz; the phase is summed so sweeps stay smooth."""
    out, phase = [], 0.0
    for i in range(int(seconds * RATE)):
        t = i / RATE
        phase += 2 * math.pi * freq(t) / RATE
        fade = min(1.0, (seconds - t) * 200)  # 5 ms fade at the end, no click
        out.append(volume * wave_fn(phase) * math.exp(-decay * t) * fade)
    return out


def square(p):
    return 0.6 if math.sin(p) >= 0 else -0.6


def write_wav(file, samples):
    with wave.open(file, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes(b''.join(struct.pack('<h', int(32767 * max(-1, min(1, s)))) for s in samples))


def sounds():
    write_wav(path('sound', 'click.wav'), tone(0.05, lambda t: 1200, decay=60))
    write_wav(path('sound', 'Powerup2.wav'), tone(0.3, lambda t: 440 + 3000 * t, square, decay=4))
    write_wav(path('sound', 'Hit_Hurt.wav'), tone(0.2, lambda t: 400 - 1500 * t, square, decay=10))
    # Music: two bars of eighth notes at 140 bpm, a plain arpeggio that loops.
    notes = [262, 330, 392, 523, 392, 330, 294, 392, 220, 262, 330, 440, 349, 294, 247, 196]
    music = []
    for f in notes:
        music += tone(60 / 140 / 2, lambda t, f=f: f, decay=6, volume=0.4)
    with tempfile.TemporaryDirectory() as tmp:
        write_wav(os.path.join(tmp, 'music.wav'), music)
        run(['lame', '--quiet', '-b', '96', os.path.join(tmp, 'music.wav'),
             path('sound', '000005-05-shiny-trinkets-140bpm.mp3')])


if __name__ == '__main__':
    write_bundles()
    game_atlas()
    background_atlas()
    images()
    fonts()
    sounds()
