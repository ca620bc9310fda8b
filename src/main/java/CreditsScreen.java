import javax.microedition.lcdui.Graphics;

/**
 * Credits shown by the battle screen after the last chapter; once the roll has finished, the main
 * menu opens.
 */
public class CreditsScreen {
    private RollAnimation roll;

    public void update() {
        // The roll is made on the first update, so a paint before it draws nothing.
        if (roll == null) {
            roll = new RollAnimation(1, 3000, GameEngine.getInstance().systemInfo, false, false);
        }
        roll.update();
        // Checked right after the step, so the update that ends the roll also switches scenes.
        if (roll.finished) {
            GameEngine.getInstance().switchScene(MenuScreen.getInstance(), null);
        }
    }

    public void paint(Graphics g) {
        if (roll == null) {
            return;
        }
        roll.fillBackground(g, ScreenSize.width, ScreenSize.height);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        roll.drawText(g, ScreenSize.width, ScreenSize.height, GameEngine.getInstance().font, ScreenSize.fontHeight, 6, 160);
    }

    public void dispose() {
        if (roll != null) {
            roll.release();
            roll = null;
        }
    }
}
