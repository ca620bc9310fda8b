/*
 * Runs the third main-menu entry and checks that it makes a platform request and then ends the
 * game loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void makesThePlatformRequestAndEnds() {
        GameEngine engine = GameDriver.startToMenu();
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(gameMIDlet.platformRequested);
        GameDriver.waitFor("the loop to end", () -> engine.gameThread == null);
    }
}
