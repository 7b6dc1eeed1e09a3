package bck.platform;

/**
 * Ignores every event, and isReady always returns false, so anything waiting for readiness never
 * proceeds.
 */
public class NoOpGameListener implements GameListener{
    @Override
    public void onStart() {

    }

    @Override
    public void onSelect(int i) {

    }

    @Override
    public void onSwipe(int dir, int length) {
    }

    @Override
    public void onTimer(int id, long timeRemaining) {
    }

    @Override
    public void onDrag(int dx, int dy) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void onStop() {
    }
}
