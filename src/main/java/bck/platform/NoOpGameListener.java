package bck.platform;

/**
 * Ignores every event, and isSignedIn always returns false, so anything waiting for sign-in never
 * proceeds.
 */
public class NoOpGameListener implements GameListener{
    @Override
    public void logout() {

    }

    @Override
    public void unlockAchievement(int achievement) {

    }

    @Override
    public void incrementAchievement(int achievement, int steps) {
    }

    @Override
    public void submitScore(int leaderboard, long score) {
    }

    @Override
    public void incrementEvent(int event, int amount) {
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    @Override
    public void showAchievements() {
    }

    @Override
    public void showLeaderboards() {
    }
}
