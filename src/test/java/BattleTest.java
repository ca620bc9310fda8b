/*
 * Plays one stage end to end through key presses. It sets up a board where one swap makes a run of
 * three, checks that the cursor skips a hole, and scores the run. It then clears every brick to
 * reach stage 2, which is saved. Last, it forces the stage timer past its limit and leaves through
 * the right soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
    @Test
    public void playASwapThatScoresWinTheStageThenRunOutOfTime() {
        BattleScreen battle = GameDriver.toBattle(0, 1);
        GameEngine engine = GameDriver.engine;
        GameDriver.plainBoard(battle);
        // A run of three in row 1 once the block at column 4, row 2 comes down.
        battle.gemAt(2, 1).setType(5);
        battle.gemAt(3, 1).setType(5);
        battle.gemAt(4, 2).setType(5);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, battle.state);

        // The cursor passes over the hole at column 2, row 5.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(3, GameDriver.get(battle, "cursorCol"));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(1, GameDriver.get(battle, "cursorCol"));

        GameDriver.cursorTo(battle, 4, 2);
        GameDriver.press(GameDriver.FIRE);
        // FIRE picks up the block, and the board holds phase 1 until a direction is pressed.
        assertEquals(1, battle.phase);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor("the run to score", () -> BattleScreen.score != 0);
        // A run of three scores 10 points.
        assertEquals(10, BattleScreen.score);
        ExplosionEffect[][] cells = (ExplosionEffect[][]) GameDriver.get(battle, "cells");
        GameDriver.waitFor("the bricks under the run", () -> cells[2][1].getStage() != 0 && cells[4][1].getStage() != 0);

        GameDriver.waitFor("a still board", () -> battle.phase == 0);
        // With no bricks left and the marker at the bottom of column 5, the stage ends.
        GameDriver.nearlyWon(battle, 5);
        GameDriver.waitFor("the next stage", () -> BattleScreen.stage == 2 && engine.currentScene == battle
                && battle.state == 0);
        // Index 1 of the save record is the stage.
        assertEquals(2, GameDriver.savedRecord()[1]);

        // Time up: the right soft key goes to chapter select.
        GameDriver.press(GameDriver.FIRE);
        // Backdating the start by 501 seconds puts the round one second past the 500 a stage
        // allows.
        GameDriver.set(battle, "startMillis", new Long(System.currentTimeMillis() - 501000));
        GameDriver.waitFor("retry or chapter select", () -> battle.state == 4 && battle.finished);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("chapter select", () -> engine.currentScene == ChapterSelectScreen.getInstance());
    }
}
