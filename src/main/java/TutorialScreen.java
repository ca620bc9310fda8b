/*
 * Singleton wrapping a RollAnimation built from the stage id passed as the first entry of enter's
 * Vector. enter creates and pauses the roll; start sets active, and only after that does update
 * advance it. paint draws the roll's background, frame and text, then a shadowed label
 * right-aligned at the bottom. Both update and onInput switch to ChapterSelectScreen once
 * roll.finished is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tutorial roll shown before chapter selection; it leaves on its own once the roll finishes,
 * or on key 1 after that.
 */
public class TutorialScreen extends Screen {
    private static TutorialScreen instance;
    private int stageId;
    private RollAnimation roll;
    private boolean active;

    public static TutorialScreen getInstance() {
        if (TutorialScreen.instance == null) {
            TutorialScreen.instance = new TutorialScreen();
        }
        return TutorialScreen.instance;
    }

    public void dispose() {
        // enter must have run first, since roll is dereferenced.
        this.roll.release();
        this.roll = null;
    }

    public void enter(Vector params) {
        this.active = false;
        // params must hold an Integer at index 0, or the cast and unboxing throw.
        this.stageId = (Integer)params.elementAt(0);
        this.roll = new RollAnimation(this.stageId, 4000, GameEngine.getInstance().systemInfo, true, true);
        // Paused: each page waits for the next-step key (handleKey) instead of the delay.
        this.roll.pause();
    }

    public void onInput(InputState input) {
        this.roll.handleKey(input, 1, 1);
        // finished is read after handleKey, so if that call sets it, the same key-1 press
        // advances.
        if (this.roll.finished && input.isPressed(1)) {
            this.advance();
        }
    }

    private void advance() {
        GameEngine.getInstance().switchScene(ChapterSelectScreen.getInstance(), null);
    }

    public void onRelease(InputState input) {
    }

    public void paint(Graphics g) {
        this.roll.fillBackground(g, ScreenSize.width, ScreenSize.height);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        this.roll.drawFrame(g, ScreenSize.width, ScreenSize.height, ScreenSize.width / 2, 80);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        this.roll.drawText(g, ScreenSize.width, ScreenSize.height, GameEngine.getInstance().font, ScreenSize.fontHeight, 6, 160);
        String btnText = "\u4e0b\u4e00\u6b65";
        DrawUtil.drawWrappedText(g, btnText.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width - GameEngine.getInstance().font.stringWidth(btnText), ScreenSize.height - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 15324080, true, true, 4728856);
    }

    public void start() {
        this.active = true;
    }

    public void update() {
        if (this.active) {
            this.roll.update();
            if (this.roll.finished) {
                // Runs on every active update while finished holds, so switchScene may be called
                // more than once.
                this.advance();
            }
        }
    }
}
