/*
 * Drives chapter select from a save at chapter 1. It covers scrolling the text by hand, wrapping
 * round the strip, a locked chapter, and each item of the system menu. It then opens the bonus
 * round of chapter 0's card.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterSelectTest {
    private final ChapterSelectScreen select = ChapterSelectScreen.getInstance();

    private int state() {
        return (Integer) GameDriver.get(select, "state");
    }

    @Test
    public void browseWithWrapLockedChaptersSystemMenuAndBonusRound() {
        GameDriver.toChapterSelect(1, 0);
        GameEngine engine = GameDriver.engine;

        // Holding down scrolls the chapter text by hand until the key is released.
        GameDriver.waitFor("strip in place", () -> (Boolean) GameDriver.get(select, "canSelect"));
        int textY = (Integer) GameDriver.get(select, "textY");
        engine.keyPressed(GameDriver.DOWN);
        GameDriver.frames(4);
        // Four frames of DOWN held must move the text up by at least 8 pixels.
        assertTrue((Integer) GameDriver.get(select, "textY") <= textY - 8);
        engine.keyReleased(GameDriver.DOWN);
        GameDriver.frames(2);
        // Releasing the key stops the scroll without starting the scroll back.
        assertFalse((Boolean) GameDriver.get(select, "textScrollingBack"));

        GameDriver.pressWhenStill(GameDriver.LEFT);
        GameDriver.pressWhenStill(GameDriver.LEFT);
        // Two lefts go from 1 to 0, then wrap round to 6.
        assertEquals(6, select.chapter);
        GameDriver.pressWhenStill(GameDriver.FIRE);
        assertEquals("a locked chapter has no card", 0, state());
        GameDriver.pressWhenStill(GameDriver.RIGHT);
        // Right from 6 wraps back to 0.
        assertEquals(0, select.chapter);

        // System menu: resume, help, sound, back to the main menu.
        GameDriver.pressWhenStill(GameDriver.SOFT_RIGHT);
        assertEquals(2, state());
        GameDriver.press(GameDriver.FIRE);
        // FIRE on the first item resumes browsing in state 0.
        assertEquals(0, state());
        GameDriver.pressWhenStill(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The second item opens help, state 4.
        assertEquals(4, state());
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The third item opens the sound setting, state 3.
        assertEquals(3, state());
        GameDriver.press(GameDriver.FIRE);
        // FIRE turns sound on, and the screen's music is then created.
        assertTrue(engine.soundOn);
        assertNotNull(select.music);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The fourth item leaves for the main menu.
        GameDriver.waitFor("main menu", () -> engine.currentScene == MenuScreen.getInstance());

        // Back in: the card of the won chapter 0, then its bonus round.
        GameDriver.press(GameDriver.RIGHT);
        // RIGHT then FIRE picks Continue, the same presses toChapterSelect uses.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("chapter select", () -> engine.currentScene == select);
        GameDriver.pressWhenStill(GameDriver.LEFT);
        GameDriver.pressWhenStill(GameDriver.FIRE);
        // One left from chapter 1 reaches 0, and FIRE shows its card, state 1.
        assertEquals(1, state());
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForBattle();
        assertTrue(BattleScreen.bonusMode);
        // The bonus round runs at level 0 while BattleScreen.chapter keeps the saved 1.
        assertEquals(0, BattleScreen.level);
        assertEquals(1, BattleScreen.chapter);
    }
}
