/*
 * Opens the fourth main-menu entry, the sound page in state 3, with sound off. FIRE, RIGHT and
 * LEFT each flip soundOn. The menu's bgm exists while sound is on and is null while it is off, and
 * the left soft key returns to state 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundPageTest {
    @Test
    public void fireAndLeftRightFlipSoundAndTheMenuMusic() {
        GameEngine engine = GameDriver.startToMenu();
        MenuScreen menu = (MenuScreen) MenuScreen.getInstance();
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.get(menu, "state"));
        assertFalse(engine.soundOn);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(engine.soundOn);
        assertNotNull(menu.bgm);
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(engine.soundOn);
        assertNull(menu.bgm);
        GameDriver.press(GameDriver.LEFT);
        assertTrue(engine.soundOn);
        assertNotNull(menu.bgm);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(0, GameDriver.get(menu, "state"));
    }
}
