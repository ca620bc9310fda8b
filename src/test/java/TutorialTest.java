/*
 * Starts New Game from the menu, turns four tutorial pages with the right soft key and then
 * expects chapter select. Each turn first waits for the private roll object to reach state 1 and
 * then three more frames, so the key is pressed only after that point on each page.
 */
import org.junit.Test;

public class TutorialTest {
    @Test
    public void rightSoftTurnsThePagesThenChapterSelectOpens() {
        GameEngine engine = GameDriver.startToMenu();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("tutorial", () -> engine.currentScene == TutorialScreen.getInstance());
        Object roll = GameDriver.get(TutorialScreen.getInstance(), "roll");
        for (int page = 0; page < 4; page++) {
            GameDriver.waitFor("page " + page, () -> ((Integer) GameDriver.get(roll, "state")) == 1);
            GameDriver.frames(3);
            GameDriver.press(GameDriver.SOFT_RIGHT);
        }
        GameDriver.waitFor("chapter select", () -> engine.currentScene == ChapterSelectScreen.getInstance());
    }
}
