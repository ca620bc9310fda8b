/*
 * Scrolls the city map background left under a fixed frame and moves on to the menu once the
 * scroll ends. Each update moves the background 5 pixels, so the switch comes after 92 updates.
 */
import javax.microedition.lcdui.Graphics;

public class MapScene {
    public CachedImage background;
    public CachedImage frame;
    private int sx;

    public MapScene() {
        sx = 0;
        background = CachedImage.load("/bg_map.png", true);
        frame = CachedImage.load("/frame_city.png", true);
    }

    public void releaseImages() {
        background = CachedImage.release(background);
        frame = CachedImage.release(frame);
    }

    public void render(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        background.draw(g, sx, 25, 0);

        frame.draw(g, 0, 0, 0);
    }

    public void update() {
        sx -= 5;
        // The check is <= because the switch is requested on every later update too, until the
        // scene changes.
        if (sx <= -460) {
            GameEngine.getInstance().switchScene(MenuScreen.getInstance(), null);
        }
    }
}
