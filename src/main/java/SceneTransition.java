/*
 * Supplies a LoadingScreen whose own hooks add no work: all three render stages fill the screen
 * black, and startLoading, loadResources and isFinished all return true at once. The base class
 * therefore sets the pace, and onFinished hands the new scene to the engine.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Switches scenes: the screen stays black while the loader thread disposes the old scene and
 * enters the new one, which then becomes the engine's current scene.
 */
public class SceneTransition extends LoadingScreen {

    public static SceneTransition create() {
        return new SceneTransition();
    }

    /**
     * Passes the old scene, the new scene and the payload straight to init.
     */
    public void begin(Screen prev, Screen next, Vector payload) {
        init(prev, next, payload);
    }

    public void enter(Vector payload) {
    }

    public void start() {
    }

    public void dispose() {
    }

    public void onInput(InputState input) {
    }

    public void onRelease(InputState input) {
    }

    /**
     * Resets the clip to the full screen, so a clip left by earlier drawing cannot leave part of
     * the screen unfilled.
     */
    private void fillBlack(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    public void renderLoading(Graphics g) {
        fillBlack(g);
    }

    public void renderProgress(Graphics g) {
        fillBlack(g);
    }

    public void renderDone(Graphics g) {
        fillBlack(g);
    }

    public void renderStep(Graphics g) {
    }

    public boolean startLoading() {
        return true;
    }

    public void updateProgress() {
    }

    public boolean loadResources() {
        return true;
    }

    public boolean isFinished() {
        return true;
    }

    /**
     * Makes content the engine's current scene.
     */
    public void onFinished() {
        GameEngine.getInstance().currentScene = content;
    }
}
