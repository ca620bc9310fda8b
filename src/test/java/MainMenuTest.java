/*
 * Checks that left and right wrap the main menu selection, read from the private field
 * selectedIndex, over seven entries.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void leftAndRightMoveOverTheSevenItemsWrapping() {
        GameDriver.startToMenu();
        MenuScreen menu = (MenuScreen) MenuScreen.getInstance();
        GameDriver.press(GameDriver.LEFT);
        assertEquals(6, GameDriver.get(menu, "selectedIndex"));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(5, GameDriver.get(menu, "selectedIndex"));
        // From 5, two right steps go to 6 and wrap to 0, matching the left wrap from 0 to 6.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, GameDriver.get(menu, "selectedIndex"));
    }
}
