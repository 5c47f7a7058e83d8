/*
 * Tracks one game's score, level, stage and hit accuracy in an eagerly created singleton and
 * reports changes to optional listener callbacks. Each frogClicked call raises the click counts,
 * recomputes accuracy, and adds points scaled by the stage. After enough clicks it raises the
 * level, which can in turn raise the stage. frogMissed only updates accuracy. The high score is
 * loaded from Settings at construction and saved back whenever the score beats it.
 */
package com.melsavel.hypnotizer.game;

import android.util.Log;

import com.melsavel.hypnotizer.data.Constants;
import com.melsavel.hypnotizer.data.Settings;

public class GameManager {

  private static GameManager ourInstance = new GameManager();

  private byte level = 1;
  private int clicksCounter;
  private int score = 0;
  private FrogClicked frogClicked;
  private AccuracyChanged accuracyChanged;
  private StageChanged stageChanged;
  private int accuracy;
  private int allTimeClicksCounter;

  public int getLevel() {
    return level;
  }

  private boolean increaseLevel() {
    boolean result = true;
    if (level < Constants.LevelVariables.getMaxLevel()) {
      level++;
      Log.i(TAG, "Level increased to: " + level);
      // A new stage starts when the level passes a multiple of levelsPerStage; with 5 per stage,
      // reaching level 6 gives 6 % 5 == 1 and calls increaseStage.
      if ((int) level % Constants.LevelVariables.getLevelsPerStage() == 1) {
        increaseStage();
      }
    } else {
      // At the maximum level nothing changes, and false tells frogClicked not to report a level.
      result = false;
    }
    return result;
  }

  private void increaseStage() {
    stage++;
    Log.i(TAG, "Stage increased to: " + stage);
    if (stageChanged != null) {
      stageChanged.stageChanged(stage);
    }
  }

  public void setFrogClickedHandler(FrogClicked frogClicked) {
    this.frogClicked = frogClicked;
  }

  public void setAccuracyChangedHandler(AccuracyChanged accuracyChanged) {
    this.accuracyChanged = accuracyChanged;
  }

  private int stage;

  public int getStage() {
    return stage;
  }

  /**
   * Returns the new level when this click caused a level-up, otherwise 0; the click counter still
   * resets every clicksForLevelUp clicks when the level is already at its maximum.
   */
  public byte frogClicked() {
    byte result = 0;
    clicksCounter++;
    allTimeClicksCounter++;
    calculateAccuracy(true);
    int newScore = increaseScore();
    if (frogClicked != null) {
      frogClicked.setscore(newScore);
    }
    if (clicksCounter >= Constants.LevelVariables.getClicksForLevelUp()) {
      clicksCounter = 0;
      if (increaseLevel()) {
        if (frogClicked != null) {
          frogClicked.setLevel(level);
        }
        result = level;
      }
    }
    return result;
  }

  public int getScore() {
    return score;
  }

  private int increaseScore() {
    // Points per click are multiplied by the stage, so at stage 3 with 10 points per click each
    // hit adds 30.
    score = score + Constants.LevelVariables.getScoreForClick() * stage;
    Log.i(TAG, "Frog clicked, score: " + score);
    if (score > highScore) {
      highScore = score;
      Settings.getInstance().setHighScore(score);
      Log.i(TAG, "Set HS to: " + score);
      if (frogClicked != null) {
        frogClicked.setHighScore(score);
      }
    }
    return score;
  }

  private int decreaseScore() {
    score = score - Constants.LevelVariables.getScoreForMiss() * stage;
    Log.i(TAG, "Frog missed, score: " + score);
    return score;
  }

  private int highScore;

  public int getHighScore() {
    return highScore;
  }

  public int getClicksCounter() {
    return clicksCounter;
  }

  private int missCount;

  private GameManager() {
    level = (byte) Constants.LevelVariables.getStartingLevel();
    clicksCounter = 0;
    accuracy = 100;
    allTimeClicksCounter = 0;
    missCount = 0;
    stage = Constants.LevelVariables.getStartingStage();
    highScore = Settings.getInstance().getHighScore();
  }

  public static GameManager getInstance() {
    return ourInstance;
  }

  /**
   * Restores the per-game values but keeps the high score and the registered handlers.
   */
  public void reset() {
    level = (byte) Constants.LevelVariables.getStartingLevel();
    clicksCounter = 0;
    score = 0;
    accuracy = 100;
    allTimeClicksCounter = 0;
    missCount = 0;
    stage = Constants.LevelVariables.getStartingStage();
  }

  public int getAccuracy() {
    return accuracy;
  }

  private int calculateAccuracy(boolean hit) {
    // Gives hits over all attempts as a percentage: 3 hits and 1 miss give 0.75, which rounds to
    // 75. Callers increment a counter first, so the denominator is at least 1.
    float hitRatio = ((float) allTimeClicksCounter / (allTimeClicksCounter + missCount));

    accuracy = Math.round(hitRatio * 100);
    if (accuracyChanged != null) {
      accuracyChanged.setAcc(accuracy);
    }
    return accuracy;
  }

  public void frogMissed() {
    missCount++;
    calculateAccuracy(false);
  }

  public void setStageChanged(StageChanged stageChanged) {
    this.stageChanged = stageChanged;
  }

  private final String TAG = "GameManager";

  public interface StageChanged {
    int stageChanged(int newStage);
  }

  public interface FrogClicked {
    void setscore(int newScore);

    void setLevel(int newLevel);

    void setHighScore(int highScore);
  }

  public interface AccuracyChanged {
    void setAcc(int newAcc);
  }
}
