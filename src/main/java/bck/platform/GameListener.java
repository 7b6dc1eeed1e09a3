package bck.platform;

/**
 * Play Games calls: sign-out, achievements, leaderboards and events; NoOpGameListener gives an
 * implementation that ignores them all.
 */
public interface GameListener {
    public void logout();
    public void unlockAchievement(int achievement);
    public void incrementAchievement(int achievement, int steps);
    public void submitScore(int leaderboard, long score);
    public void incrementEvent(int event, int amount);
    public boolean isSignedIn();
    public void showAchievements();
    public void showLeaderboards();
}
