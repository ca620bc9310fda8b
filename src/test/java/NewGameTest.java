/*
 * Checks that New Game asks before overwriting saved progress. The right soft key backs out with
 * chapter 2 kept, and the left soft key resets chapter and stage to 0 and opens the tutorial.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void withASaveAsksBeforeOverwriting() {
        GameEngine engine = GameDriver.startToMenu();
        MenuScreen menu = (MenuScreen) MenuScreen.getInstance();
        // Chapter 2, stage 3 gives the menu progress to protect, so FIRE stops at state 2 before
        // going to the tutorial.
        BattleScreen.chapter = 2;
        BattleScreen.stage = 3;
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameDriver.get(menu, "state"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.get(menu, "state"));
        assertEquals(2, BattleScreen.chapter);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(0, BattleScreen.chapter);
        assertEquals(0, BattleScreen.stage);
        GameDriver.waitFor("tutorial", () -> engine.currentScene == TutorialScreen.getInstance());
    }
}
