/*
 * Walks a battle's pause menu through resume, restart, help, sound and the two exits, each exit
 * asking for confirmation first. openMenuAt opens the menu and steps down to an entry, so each
 * step depends on the one before it having left the battle playable. Leaving for chapter select
 * saves the stage, and leaving for the main menu saves the chapter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {
    private final BattleScreen battle = BattleScreen.getInstance();

    /**
     * The right soft key must give state 2, the open menu, before DOWN steps move textIndex to the
     * wanted entry.
     */
    private void openMenuAt(int index) {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, battle.state);
        while (battle.menu.textIndex != index) {
            GameDriver.press(GameDriver.DOWN);
        }
    }

    @Test
    public void resumeRestartHelpSoundAndBackEachAfterConfirmSaving() {
        GameDriver.toBattle(1, 2);
        GameEngine engine = GameDriver.engine;
        GameDriver.press(GameDriver.FIRE);

        openMenuAt(0);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, battle.state);

        // The score is set to 70 so that restart can be seen to clear it to 0.
        BattleScreen.score = 70;
        openMenuAt(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForBattle();
        assertEquals(0, BattleScreen.score);
        GameDriver.press(GameDriver.FIRE);

        openMenuAt(2);
        GameDriver.press(GameDriver.FIRE);
        // Help is state 6, and the left soft key goes back to the menu. One step down from there
        // opens the sound page, state 3, where FIRE turns sound on and starts the battle music.
        assertEquals(6, battle.state);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(2, battle.state);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, battle.state);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(engine.soundOn);
        assertNotNull(battle.music);
        GameDriver.press(GameDriver.SOFT_LEFT);

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Entry 4 asks first: the right soft key cancels with the menu still open, and the left
        // soft key confirms.
        assertTrue(BattleScreen.confirmPending);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertFalse(BattleScreen.confirmPending);
        assertEquals(2, battle.state);
        // The stage is set to 3 so the record's second field can be seen to take the stage.
        BattleScreen.stage = 3;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("chapter select", () -> GameDriver.engine.currentScene == ChapterSelectScreen.getInstance());
        assertEquals(3, GameDriver.savedRecord()[1]);

        GameDriver.pressWhenStill(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForBattle();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // UP from the first entry wraps to 5, the last one, which after its own confirm goes to
        // the main menu and leaves chapter 1 in the record's first field.
        GameDriver.press(GameDriver.UP);
        assertEquals(5, battle.menu.textIndex);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("main menu", () -> GameDriver.engine.currentScene == MenuScreen.getInstance());
        assertEquals(1, GameDriver.savedRecord()[0]);
    }
}
