/*
 * From the main menu, two lefts and FIRE open state 5, and the left soft key goes back. One left
 * and FIRE then open the text in state 4. DOWN and UP move it by one page, and leaving resets the
 * offset to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void upAndDownPageTheTextAndLeftSoftReturns() {
        GameDriver.startToMenu();
        MenuScreen menu = (MenuScreen) MenuScreen.getInstance();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(5, GameDriver.get(menu, "state"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(4, GameDriver.get(menu, "state"));
        // A page is the most whole text lines that fit in 320 minus 48 pixels; with a 16-pixel
        // font that is 17 lines, or 272 pixels.
        int page = (320 - 48) / ScreenSize.fontHeight * ScreenSize.fontHeight;
        GameDriver.press(GameDriver.DOWN);
        assertEquals(-page, menu.scrollOffset);
        GameDriver.press(GameDriver.UP);
        assertEquals(0, menu.scrollOffset);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(0, GameDriver.get(menu, "state"));
        assertEquals(0, menu.scrollOffset);
    }
}
