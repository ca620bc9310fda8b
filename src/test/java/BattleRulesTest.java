import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board's rules, each on a new round of stage 1 of chapter 0 (holes at column 2 row 5, column
 * 7 row 4 and the corners), restarted through the pause menu.
 */
public class BattleRulesTest {
    /**
     * Static: one game run serves every test in the class, and each test begins its own round with
     * newRound.
     */
    private static BattleScreen battle;

    @BeforeClass
    public static void start() {
        battle = GameDriver.toBattle(0, 1);
    }

    private ExplosionEffect[][] cells;

    /** A new round on a board with no run, the cursor on col, row. */
    private void newRound(int col, int row) {
        // Past the start card, state 0, restart through the pause menu: the right soft key opens
        // it, and the entry at textIndex 1 restarts.
        if (battle.state != 0) {
            GameDriver.press(GameDriver.SOFT_RIGHT);
            while (battle.menu.textIndex != 1) {
                GameDriver.press(GameDriver.DOWN);
            }
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitForBattle();
        }
        GameDriver.plainBoard(battle);
        cells = (ExplosionEffect[][]) GameDriver.get(battle, "cells");
        // Cleared after the board is set, so each test counts only its own scoring.
        BattleScreen.score = 0;
        // Leaves the start card and starts play.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.cursorTo(battle, col, row);
    }

    private void swap(int direction) {
        // FIRE takes the block under the cursor and direction swaps it; both are pressed only once
        // the board is idle, phase 0.
        GameDriver.waitFor("an idle board", () -> battle.phase == 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(direction);
    }

    /** Type 5 at the columns given in row 1 and at column 3, row 2, which comes down into the run. */
    private void runInRowOne(int[] columns) {
        for (int i = 0; i < columns.length; i++) {
            battle.gemAt(columns[i], 1).setType(5);
        }
        battle.gemAt(3, 2).setType(5);
        swap(GameDriver.DOWN);
    }

    private void assertRowCleared(int row) {
        for (int x = 0; x < 10; x++) {
            final int col = x;
            // Needs a brick in every column of the row, which holds for row 2 with this stage's
            // holes.
            GameDriver.waitFor("brick " + col + "," + row, () -> cells[col][row].getStage() != 0);
        }
    }

    /**
     * A run in row 1 scores runScore and leaves a special of specialType at column 3; swapped up, it
     * lands, adds its landing score and sweeps row 2.
     */
    private void specialSweepsFromRun(int[] columns, int runScore, int specialType, int landingScore) {
        newRound(3, 2);
        runInRowOne(columns);
        GameDriver.waitFor("the run", () -> BattleScreen.score != 0);
        // A run of three scores 10, of four 20, of five 30.
        assertEquals(runScore, BattleScreen.score);
        GameDriver.waitFor("the special", () -> battle.gemAt(3, 1).getType() == specialType);
        // The cursor followed the swapped block onto the special.
        swap(GameDriver.UP);
        GameDriver.waitFor("the sweep", () -> battle.phase == 4);
        // At least, not equal, so further scoring after the landing does not fail the test.
        assertTrue(BattleScreen.score >= runScore + landingScore);
        assertRowCleared(2);
    }

    @Test
    public void aSwapThatMakesNoRunIsUndone() {
        newRound(3, 2);
        swap(GameDriver.RIGHT);
        GameDriver.waitFor("the swap and its undo", () -> battle.phase == 0 && !battle.gemAt(3, 2).moving
                && battle.gemAt(3, 2).isAtTarget());
        // plainBoard's (col + 2 * row) % 4 gives 3 at column 3, row 2 and 0 at column 4, row 2;
        // the undo restores both.
        assertEquals(3, battle.gemAt(3, 2).getType());
        assertEquals(0, battle.gemAt(4, 2).getType());
        assertEquals(0, BattleScreen.score);
    }

    @Test
    public void runOfFourScoresTwentyAndItsLineSpecialSweepsARow() {
        specialSweepsFromRun(new int[] { 1, 2, 4 }, 20, 6, 100);
    }

    @Test
    public void runOfFiveScoresThirtyAndItsCrossSpecialSweepsRowAndColumn() {
        specialSweepsFromRun(new int[] { 1, 2, 4, 5 }, 30, 7, 150);
        for (int y = 0; y < 10; y++) {
            final int row = y;
            GameDriver.waitFor("brick 3," + row, () -> cells[3][row].getStage() != 0);
        }
    }

    @Test
    public void aCrossSpecialBlockedAboveStillSweepsDownToRowZero() {
        newRound(3, 6);
        battle.gemAt(3, 6).setType(7);
        // The marker, type 8, sits two rows above the special; swapped up, the special lands just
        // under it at row 7.
        battle.gemAt(3, 8).setType(8);
        swap(GameDriver.UP);
        GameDriver.waitFor("the sweep", () -> battle.phase == 4);
        GameDriver.waitFor("its end", () -> battle.phase != 4);
        // Every brick from row 7 down to row 0 must have been hit.
        for (int y = 0; y < 8; y++) {
            assertNotEquals("brick 3," + y, 0, cells[3][y].getStage());
        }
    }

    @Test
    public void theMarkerBlockComesOnceHalfTheBricksAreCleared() {
        newRound(3, 2);
        int cleared = 0;
        // Clears bricks from rows 5 to 9, column by column, until half of cellCount is reached;
        // holes are null and do not count.
        for (int x = 0; x < 10 && cleared < battle.cellCount / 2; x++) {
            for (int y = 5; y < 10 && cleared < battle.cellCount / 2; y++) {
                if (cells[x][y] != null) {
                    cells[x][y].setStage(2);
                    cleared++;
                }
            }
        }
        // A run of three with the block from column 3, row 2 sets off the check.
        runInRowOne(new int[] { 1, 2 });
        GameDriver.waitFor("the marker", () -> countMarkers() == 1);
        // Ten more frames must not bring a second marker.
        GameDriver.frames(10);
        assertEquals(1, countMarkers());
    }

    private int countMarkers() {
        int markers = 0;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < battle.columns[x].size(); y++) {
                if (battle.gemAt(x, y).getType() == 8) {
                    markers++;
                }
            }
        }
        return markers;
    }
}
