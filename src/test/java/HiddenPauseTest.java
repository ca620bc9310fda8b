/*
 * Hiding the app during a round pauses the engine and opens the pause menu. While paused, the
 * right soft key and DOWN neither resume play nor move the menu. KEY_NUM5 resumes play, and after
 * a second hide FIRE resumes it too.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HiddenPauseTest {
    @Test
    public void hidingPausesAndOnlyFireOrFiveResumes() {
        BattleScreen battle = GameDriver.toBattle(0, 1);
        GameEngine engine = GameDriver.engine;
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, battle.state);
        engine.hideNotify();
        assertTrue(engine.paused);
        GameDriver.waitFor("the pause menu", () -> battle.state == 2);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN);
        assertTrue(engine.paused);
        assertEquals(0, battle.menu.textIndex);
        GameDriver.press(GameEngine.KEY_NUM5);
        assertFalse(engine.paused);
        engine.hideNotify();
        GameDriver.press(GameDriver.FIRE);
        assertFalse(engine.paused);
    }
}
