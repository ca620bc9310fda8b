/*
 * From a save at chapter 2, one left and the card's bonus round give level 1. The test forces time
 * up by backdating the start. The score must land in level 1's high score slot, both in memory and
 * in the save record, and a lower score on the retry must leave it in place.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BonusRoundTest {
    @Test
    public void lastsTwoHundredFiftySecondsAndKeepsTheBestScoreSaved() {
        GameDriver.toChapterSelect(2, 0);
        GameDriver.pressWhenStill(GameDriver.LEFT);
        GameDriver.pressWhenStill(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        BattleScreen battle = GameDriver.waitForBattle();
        assertTrue(BattleScreen.bonusMode);
        assertEquals(1, BattleScreen.level);

        GameDriver.press(GameDriver.FIRE);
        BattleScreen.score = 480;
        // 251 seconds into the round: over the bonus limit, well within the 500 of a stage.
        GameDriver.set(battle, "startMillis", new Long(System.currentTimeMillis() - 251000));
        GameDriver.waitFor("time up", () -> battle.state == 4);
        assertEquals(480, BattleScreen.highScores[1]);
        // Chapter and stage come first in the save record, so level 1's best score sits at index
        // 3.
        assertEquals(480, GameDriver.savedRecord()[2 + 1]);
        // The slot of another level stays at 0.
        assertEquals(0, BattleScreen.highScores[2]);

        // A lower score on the retry leaves the best one.
        GameDriver.waitFor("retry offered", () -> battle.finished);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForBattle();
        GameDriver.press(GameDriver.FIRE);
        BattleScreen.score = 100;
        GameDriver.set(battle, "startMillis", new Long(System.currentTimeMillis() - 251000));
        GameDriver.waitFor("time up", () -> battle.state == 4);
        assertEquals(480, BattleScreen.highScores[1]);
    }
}
