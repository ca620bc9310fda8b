/*
 * Plays a roll of captions, each optionally paired with a sprite: every caption fades from the
 * start colour to the target in eight steps, holds for delay milliseconds, fades back in eight
 * steps, then the next one begins, and finished is set after the last. The captions and sprite
 * list are read once in the constructor through the given ResourceReader. update advances this
 * fade cycle and the current sprite, while fillBackground, drawText and drawFrame paint with the
 * current values. handleKey lets an interactive roll cut the hold short.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RollAnimation {
    private AnimatedSprite[] frames;
    private int currentFrame;
    /**
     * 0 fading in, 1 holding, 2 fading out.
     */
    private int state;
    private int index;
    private Vector texts;
    private Vector frameIds;

    private int currentColor;
    private int targetColor;
    private int startColor;
    private int stepR;
    private int stepG;
    private int stepB;
    /**
     * Counts the eight fade steps; reset to 0 when each fade ends.
     */
    private int stepCount = 0;

    private long startTime;
    private int delay;  // 滚动间隔

    public boolean finished;
    private boolean interactive;
    private boolean hasSprites;
    private boolean paused;

    public RollAnimation(int number, int delay,
            ResourceReader reader, boolean interactive, boolean showCharacter) {
        this.delay = delay;
        state = 0;//fade state
        hasSprites = showCharacter;
        loadRoll(number, reader);
        index = 0;
        // Needs at least one caption, since the first frame id is read at once.
        currentFrame = ((Integer) frameIds.elementAt(index)).intValue();
        finished = false;
        this.interactive = interactive;
        setColors(0x000000, 0xFFFFFF);
        paused = false;
    }

    public void pause() {
        paused = true;
    }
    //设置背景色
    public void setColors(int start, int target) {
        startColor = start;
        currentColor = startColor;
        targetColor = target;
        int r = ((startColor >> 16) & 0xFF);
        int g = ((startColor >> 8) & 0xFF);
        int b = (startColor & 0xFF);
        int tr = ((targetColor >> 16) & 0xFF);
        int tg = ((targetColor >> 8) & 0xFF);
        int tb = ((targetColor) & 0xFF);
        // Each channel steps by an eighth of its difference, rounded toward zero; from 0x000000 to
        // 0xFFFFFF each step is 31, and the eighth step snaps to the exact target.
        stepR = (tr - r) / 8;
        stepG = (tg - g) / 8;
        stepB = (tb - b) / 8;
    }

    private void loadRoll(int index, ResourceReader reader) {
        if (hasSprites) {
            String[] data = reader.readLines("roll" + index + ".sprite");
            // The sprite list holds pairs of lines, sprite file then image file; fewer than two
            // lines leaves frames null, so no sprite is drawn.
            if (data.length > 1) {
                frames = new AnimatedSprite[data.length / 2];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = new AnimatedSprite("/" + data[i * 2],
                            "/" + data[i * 2 + 1], true);
                }
            }
        }
        texts = new Vector();
        frameIds = new Vector();
        int i = 1;
        // Caption files are numbered roll<index>.1, .2 and onward; a one-line file is text with
        // frame -1, a two-line file is frame index then text. The loop runs while the first line
        // is not the "-1" literal.
        String[] data = reader.readLines("roll" + index + "." + i);
        while (data[0] != "-1") {
            if (data.length == 1) {
                frameIds.addElement(new Integer(-1));
                texts.addElement(data[0]);
            } else {
                frameIds.addElement(Integer.valueOf(data[0]));
                texts.addElement(data[1]);
            }
            i++;
            data = reader.readLines("roll" + index + "." + i);
        }
    }

    public void release() {
        if (hasSprites) {
            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                    frames[i] = null;
                }
                frames = null;
            }
        }
        texts = null;
        frameIds = null;
    }

    public void fillBackground(Graphics g, int width, int height) {
        g.setClip(0, 0, width, height);
        // Fills with startColor, so text drawn in currentColor fades in from the background and
        // back into it.
        g.setColor(startColor);
        g.fillRect(0, 0, width, height);
    }

    public void drawFrame(Graphics g, int width, int height, int x, int y) {
        if (hasSprites) {
            if (frames != null && currentFrame != -1) {
                frames[currentFrame].draw(g, x, y);
            }
        }
    }

    public void drawText(Graphics g, int width, int height, Font font, int lineHeight, int margin, int offset) {
        DrawUtil.drawWrappedText(g,
                ((String) (texts.elementAt(index))).toCharArray(), font,
                lineHeight, 0, width - 2 * margin, margin,
                offset, 0, 0, 0, width, height, currentColor, true, false, 0);
    }

    public void update() {
        switch (state) {
            case 0:
                stepFade();
                break;
            case 1:
                waitStep();
                break;
            case 2:
                stepBack();
        }
        if (hasSprites) {
            if (frames != null && currentFrame != -1) {
                // The sprite advances only while its frame index is below frameCount - 2.
                if (frames[currentFrame].getFrame() < frames[currentFrame].getFrameCount() - 2) {
                    frames[currentFrame].update();
                }
            }
        }
    }

    private void stepFade() {
        int r = ((currentColor >> 16) & 0xFF);
        int g = ((currentColor >> 8) & 0xFF);
        int b = (currentColor & 0xFF);
        r += stepR;
        g += stepG;
        b += stepB;
        // Channels are packed back as red, green and blue bytes; since eight steps never pass the
        // target, each stays within 0 to 255.
        currentColor = (r << 16) + (g << 8) + b;
        stepCount++;
        if (stepCount >= 8) {
            currentColor = targetColor;
            startTime = System.currentTimeMillis();
            state = 1;
            stepCount = 0;
        }
    }

    private void waitStep() {
        // startTime is set when the fade-in ends; while paused, the hold lasts until handleKey
        // moves on.
        if (System.currentTimeMillis() >= startTime + delay) {
            if (!paused) {
                state = 2;
            }
        }
    }

    private void stepBack() {
        int r = ((currentColor >> 16) & 0xFF);
        int g = ((currentColor >> 8) & 0xFF);
        int b = (currentColor & 0xFF);
        // Subtracts the same steps to retrace the fade-in; after eight the colour snaps to
        // startColor and the next caption starts, or finished is set on the last one.
        r -= stepR;
        g -= stepG;
        b -= stepB;
        currentColor = (r << 16) + (g << 8) + b;
        stepCount++;
        if (stepCount >= 8) {
            currentColor = startColor;
            state = 0;
            if (index < texts.size() - 1) {
                index++;
                currentFrame = ((Integer) frameIds.elementAt(index)).intValue();
            } else {
                finished = true;
            }
            stepCount = 0;
        }
    }

    public void handleKey(InputState input, int key1, int key2) {
        // Moving startTime back by delay makes the hold count as elapsed; when paused and holding,
        // it also jumps straight to the fade-out, which waitStep would not do.
        if (interactive && (input.isPressed(key1) || input.isPressed(key2))) {
            if (paused) {
                if (state == 1) {
                    startTime = System.currentTimeMillis() - delay;
                    state = 2;
                } else {
                    startTime = System.currentTimeMillis() - delay;
                }
            } else {
                startTime = System.currentTimeMillis() - delay;
            }
        }
    }
}
