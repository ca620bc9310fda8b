/*
 * Abstract screen contract: subclasses implement entry with a parameter Vector, start, dispose,
 * paint, update and press and release handlers; hide and show do nothing here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public abstract void enter(final Vector params);

    public abstract void start();

    public abstract void dispose();

    public abstract void paint(final Graphics g);

    public abstract void update();

    public abstract void onInput(final InputState input);

    public abstract void onRelease(final InputState input);

    public void hide() {
    }

    public void show() {
    }
}
