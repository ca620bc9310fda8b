/*
 * With no save, the Continue item opens a prompt in state 1, and the right soft key closes it.
 * Once BattleScreen.chapter is set as if a save were loaded, FIRE on Continue opens chapter select
 * at that chapter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void withoutASaveOffersANewGameAndWithOneOpensChapterSelect() {
        GameEngine engine = GameDriver.startToMenu();
        MenuScreen menu = (MenuScreen) MenuScreen.getInstance();
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameDriver.get(menu, "state"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.get(menu, "state"));
        BattleScreen.chapter = 1;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("chapter select", () -> engine.currentScene == ChapterSelectScreen.getInstance());
        assertEquals(1, ChapterSelectScreen.getInstance().chapter);
    }
}
