import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame animation cut from one image. The .sprite file is UTF-8 text: the first line holds the
 * frame width and height, each further line one action, as the list of its frame numbers. Frame k
 * is the k-th frame-sized cell of the image, left to right, then top to bottom.
 */
public class AnimatedSprite {
    private int frameWidth;
    private int frameHeight;
    /**
     * Row a holds the frame numbers of action a, in play order; state picks the row.
     */
    private int[][] actions;
    private CachedImage source;
    private Image image;

    private int state;
    private int frame;
    // Percent of a frame added per update; 100 steps one frame each update.
    private int speed = 100;
    private int progress;
    private boolean playing = true;

    public AnimatedSprite(String spritePath, String imagePath, boolean preload) {
        loadDefinition(spritePath);
        source = CachedImage.load(imagePath, preload);
    }

    public AnimatedSprite(String spritePath, Image image) {
        loadDefinition(spritePath);
        this.image = image;
    }

    /**
     * Shares the definition and image of other, with a play state of its own.
     */
    public AnimatedSprite(AnimatedSprite other) {
        frameWidth = other.frameWidth;
        frameHeight = other.frameHeight;
        // The arrays are shared, not copied, so both sprites use one set of frame lists; this
        // one's play state starts fresh at action 0, frame 0, speed 100, playing.
        actions = other.actions;
        source = other.source;
        image = other.image;
    }

    private void loadDefinition(String spritePath) {
        Vector lines = ResourceReader.readAllLines(spritePath);
        String[] size = ResourceReader.splitValues((String) lines.elementAt(0));
        frameWidth = Integer.parseInt(size[0]);
        frameHeight = Integer.parseInt(size[1]);
        // The first line must exist and hold the size; every further line becomes one action.
        actions = new int[lines.size() - 1][];
        for (int a = 0; a < actions.length; a++) {
            String[] frames = ResourceReader.splitValues((String) lines.elementAt(a + 1));
            actions[a] = new int[frames.length];
            for (int i = 0; i < frames.length; i++) {
                actions[a][i] = Integer.parseInt(frames[i]);
            }
        }
    }

    /**
     * Picks action a from its first frame; picking the current action again does not restart it.
     */
    public void setState(int a) {
        if (a != state) {
            state = a;
            frame = 0;
            progress = 0;
        }
    }

    public int getState() {
        return state;
    }

    public void setSpeed(int percent) {
        speed = percent;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void update() {
        if (playing) {
            progress += speed;
            // A speed over 100 can step several frames in one update: speed 250 from progress 0
            // steps two frames and keeps 50. A speed of 0 or below never steps.
            while (progress >= 100) {
                progress -= 100;
                frame++;
                // Actions loop: after the last frame comes frame 0 again.
                if (frame >= actions[state].length) {
                    frame = 0;
                }
            }
        }
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return actions[state].length;
    }

    public boolean isAtFrame(int n) {
        return frame == n;
    }

    /**
     * True while action a is on its last frame.
     */
    public boolean isFinished(int a) {
        // Since update wraps, this holds only for the updates spent on that last frame.
        return state == a && frame == actions[a].length - 1;
    }

    /**
     * Picks a unless it is already current, steps it once, and reports whether it has reached its
     * last frame.
     */
    public boolean playTo(int a) {
        setState(a);
        update();
        return isFinished(a);
    }

    /**
     * Draws the current frame centred on x, y inside the caller's clip.
     */
    public void draw(Graphics g, int x, int y) {
        // An image passed to the constructor takes precedence over the cached one.
        Image img = image != null ? image : source.getImage();
        int k = actions[state][frame];
        // For a 96-pixel-wide image and 32-pixel frames, perRow is 3, so frame 4 is cut from x 32,
        // y frameHeight.
        int perRow = img.getWidth() / frameWidth;
        g.drawRegion(img, k % perRow * frameWidth, k / perRow * frameHeight, frameWidth, frameHeight, 0, x, y,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    public void dispose() {
        source = CachedImage.release(source);
        image = null;
    }
}
