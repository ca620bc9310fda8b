/*
 * Checks that quitting from the last main-menu entry takes two steps. FIRE opens state 6, the
 * first right soft key leaves the game thread running, and the second one ends the loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {
    @Test
    public void twoStepsThenTheMidletEnds() {
        GameEngine engine = GameDriver.startToMenu();
        MenuScreen menu = (MenuScreen) MenuScreen.getInstance();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(6, GameDriver.get(menu, "state"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertNotNull(engine.gameThread);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the loop to end", () -> engine.gameThread == null);
    }
}
