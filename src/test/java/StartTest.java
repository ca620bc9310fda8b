/*
 * Starts the engine and checks that splash phase 0 leads to the sound prompt at phase 1, where the
 * left soft key turns sound on before the main menu appears.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenSoundPromptThenSplashAnimationThenMenu() {
        GameEngine engine = GameDriver.start();
        assertEquals(0, GameDriver.splashPhase());
        GameDriver.waitFor("sound prompt", () -> GameDriver.splashPhase() == 1);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(engine.soundOn);
        GameDriver.waitFor("main menu", () -> engine.currentScene == MenuScreen.getInstance());
    }
}
