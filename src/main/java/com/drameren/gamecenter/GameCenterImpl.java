/*
 * Common leaderboard and achievement operations, each implemented by every game-service backend
 * class.
 */
package com.drameren.gamecenter;

public interface GameCenterImpl {
        public void showLeaderboard();
        public void loadAchievements();
        public void showAchievement();
        public void reportScore(int category, long score);
        public void reportAchievement(String
        achievementId);
}
