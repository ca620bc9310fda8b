import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen lifecycle: enter with params, start, then update, paint and input each frame, and dispose
 * when leaving.
 */
public abstract class Screen {
    public abstract void enter(final Vector p0);

    public abstract void start();

    public abstract void dispose();

    public abstract void paint(final Graphics p0);

    public abstract void update();

    public abstract void onInput(final InputState p0);

    public abstract void onRelease(final InputState p0);

    /**
     * Optional hooks; the default does nothing.
     */
    public void hide() {
    }

    public void show() {
    }
}
