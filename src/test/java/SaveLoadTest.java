/*
 * Checks that leaving a chapter 3, stage 1 battle through the pause menu's last entry writes a
 * nine-field record. The record holds chapter, stage, two zeros and then the high scores, and
 * loadRecords reads it back into BattleScreen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveLoadTest {
    @Test
    public void progressGoesToTheRecordStoreAndComesBackAtTheNextStart() {
        GameDriver.toBattle(3, 1);
        GameEngine engine = GameDriver.engine;
        BattleScreen.highScores[2] = 1234;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("main menu", () -> engine.currentScene == MenuScreen.getInstance());
        // highScores[2] set to 1234 appears at field 4, so the high scores begin at field 2 of the
        // record.
        assertArrayEquals(new int[] { 3, 1, 0, 0, 1234, 0, 0, 0, 0 }, GameDriver.savedRecord());

        // What the engine reads when it starts.
        BattleScreen.chapter = 0;
        BattleScreen.stage = 0;
        BattleScreen.highScores[2] = 0;
        // Chapter, stage and that score are cleared first, so the checks below pass only if
        // loadRecords restores them from the store.
        engine.loadRecords();
        assertEquals(3, BattleScreen.chapter);
        assertEquals(1, BattleScreen.stage);
        assertEquals(1234, BattleScreen.highScores[2]);
    }
}
