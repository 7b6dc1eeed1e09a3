package bck.platform;

/**
 * Input and lifecycle callbacks; NoOpGameListener gives an implementation that ignores them all.
 */
public interface GameListener {
    public void onStart();
    public void onSelect(int which);
    public void onSwipe(int dir, int strength);
    public void onTimer(int timeElapsed, long timeRemaining);
    public void onDrag(int dx, int dy);
    public boolean isReady();
    public void onResume2();
    public void onStop();
}
