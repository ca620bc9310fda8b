/*
 * Plays the last chapter from a save at chapter 6, stage 4. Winning it shows credits, raises the
 * chapter to 7 and stores 7 in the saved record before the main menu returns. Chapter select then
 * opens on chapter 6 with seven backgrounds, and a battle started from there runs in bonus mode at
 * level 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LastChapterTest {
    @Test
    public void creditsThenMainMenuThenEveryChapterOpen() {
        // A save at stage 4 of the last chapter: Continue opens that chapter at that stage.
        BattleScreen battle = GameDriver.toBattle(6, 4);
        GameEngine engine = GameDriver.engine;
        assertFalse(BattleScreen.bonusMode);
        assertEquals(6, BattleScreen.chapter);
        assertEquals(4, BattleScreen.stage);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.nearlyWon(battle, 5);
        // Credits are battle state 5 while the battle scene is still current, so they run inside
        // the battle and not as a scene of their own.
        GameDriver.waitFor("credits", () -> battle.state == 5);
        assertSame(battle, engine.currentScene);
        assertEquals(7, BattleScreen.chapter);
        assertEquals(7, GameDriver.savedRecord()[0]);
        GameDriver.waitFor("main menu", () -> engine.currentScene == MenuScreen.getInstance());

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        ChapterSelectScreen select = ChapterSelectScreen.getInstance();
        GameDriver.waitFor("chapter select", () -> engine.currentScene == select);
        assertEquals(6, select.chapter);
        assertEquals(7, select.bgSprites.length);
        GameDriver.pressWhenStill(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForBattle();
        assertTrue(BattleScreen.bonusMode);
        assertEquals(6, BattleScreen.level);
    }
}
