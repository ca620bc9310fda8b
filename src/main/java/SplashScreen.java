/*
 * Singleton splash screen with three stages held in phase. Phase 0 shows the logo images for 12
 * updates. Phase 1 adds a sound prompt and waits for key 0 or 1. Phase 2 shows a background with
 * an animation, then switches to MenuScreen once the last frame is reached. enter loads the
 * images, the sprite and a preloaded, non-looping MIDI player; dispose releases them, clears the
 * shared image cache and frees the player. Key 0 turns sound on and starts the music, and key 1
 * turns it off.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Screen {
    private static SplashScreen instance;
    private CachedImage[] images;
    private int timer;
    private int centerX;
    private byte phase;
    private CachedImage lineImage;
    private CachedImage iconImage;
    private AnimatedSprite aniSprite;
    private AudioPlayer music;

    private SplashScreen() {
    }

    public static SplashScreen getInstance() {
        if (SplashScreen.instance == null) {
            SplashScreen.instance = new SplashScreen();
        }
        return SplashScreen.instance;
    }

    public void enter(Vector params) {
        this.images = new CachedImage[4];
        this.lineImage = CachedImage.load("/soundLine.png", false);
        this.iconImage = CachedImage.load("/soundIcon.png", false);
        this.images[0] = CachedImage.load("/splashLogo0.png", false);
        this.images[1] = CachedImage.load("/splashBBX.png", false);
        this.images[2] = CachedImage.load("/splashBG.png", false);
        this.images[3] = CachedImage.load("/splashStar.png", false);
        this.aniSprite = new AnimatedSprite("/splashAni.sprite", "/splashAni.png", false);
        this.aniSprite.setPlaying(false);
        this.centerX = ScreenSize.width + this.images[2].getImage().getWidth() / 2;
        this.timer = 0;
        // preload is true, so the MIDI player is created here and play in phase 1 can start it at
        // once.
        this.music = new AudioPlayer("/sound.mid", "audio/midi", true, false);
    }

    public void dispose() {
        this.lineImage = CachedImage.release(this.lineImage);
        this.iconImage = CachedImage.release(this.iconImage);
        for (int i = 0; i < this.images.length; ++i) {
            if (this.images[i] != null) {
                this.images[i] = CachedImage.release(this.images[i]);
            }
        }
        this.images = null;
        // Clears all of CachedImage.cache, not only this screen's entries.
        CachedImage.cache.clear();
        this.aniSprite = null;
        System.out.println("splash Cleaned");
        this.timer = 0;
        // dispose dereferences images and music, so enter must have run first.
        this.music.release();
        this.music = null;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        switch (this.phase) {
            case 0: {
                this.paintLogo(g);
                break;
            }
            case 1: {
                this.paintLogo(g);
                this.paintSoundPrompt(g);
                break;
            }
            case 2: {
                this.paintBackground(g);
                break;
            }
        }
    }

    private void paintSoundPrompt(Graphics g) {
        int y = ScreenSize.height - 1;
        this.drawLeftIcon(g, this.iconImage);
        this.drawRightIcon(g, this.iconImage);
        y -= this.iconImage.getImage().getHeight() + 3;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // Anchored at its bottom centre, so the line sits just above the icons.
        g.drawImage(this.lineImage.getImage(), ScreenSize.width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        y -= 5;
        String title = "\u662f\u5426\u5f00\u542f\u97f3\u6548";
        // Centred by hand from the title's pixel width; the 512 px wrap width keeps it on one row
        // unless it contains '\n' or '$'.
        int x = ScreenSize.width / 2 - GameEngine.getInstance().font.stringWidth(title) / 2;
        DrawUtil.drawWrappedText(g, title.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, 512, x, y - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 16777215, true, false, 0);
    }

    public void drawLeftIcon(Graphics g, CachedImage img) {
        // The icon image holds two halves side by side; this shows the left half with a 1 px
        // margin.
        int w = img.getImage().getWidth() / 2;
        int h = img.getImage().getHeight();
        g.setClip(1, ScreenSize.height - 1 - h, w, h);
        g.drawImage(img.getImage(), 1, ScreenSize.height - 1 - h, 0);
    }

    public void drawRightIcon(Graphics g, CachedImage img) {
        int w = img.getImage().getWidth() / 2;
        int h = img.getImage().getHeight();
        g.setClip(ScreenSize.width - 1 - w, ScreenSize.height - 1 - h, w, h);
        // The image is drawn w px further left so its right half lands in the clip: width 240 and
        // a 40 px image put the image at 199 and show pixels 219 to 238.
        g.drawImage(img.getImage(), ScreenSize.width - 1 - w * 2, ScreenSize.height - 1 - h, 0);
    }

    private void paintLogo(Graphics g) {
        int y = 76;
        g.drawImage(this.images[0].getImage(), ScreenSize.width / 2, y, Graphics.HCENTER | Graphics.TOP);
        // The second image goes 8 px below the bottom of the first and is centred from its own
        // width.
        y += this.images[0].getImage().getHeight() + 8;
        g.drawImage(this.images[1].getImage(), ScreenSize.width / 2 - this.images[1].getImage().getWidth() / 2, y, 0);
    }

    private void paintBackground(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(this.images[2].getImage(), ScreenSize.width / 2, 76, Graphics.HCENTER | Graphics.TOP);
        this.aniSprite.draw(g, ScreenSize.width / 2, 180);
    }

    public void update() {
        ++this.timer;
        // Phase 0 lasts 12 updates; only the sound choice moves phase 1 on.
        if (this.phase == 0 && this.timer >= 12) {
            this.phase = 1;
            this.timer = 0;
        }
        this.aniSprite.update();
        // Hands over to the menu once the animation reaches its last frame; it is checked every
        // update, so switchScene may be called repeatedly.
        if (this.phase == 2 && this.aniSprite.getFrame() >= this.aniSprite.getFrameCount() - 1) {
            GameEngine.getInstance().switchScene(MenuScreen.getInstance(), null);
        }
    }

    public void onInput(InputState input) {
        // Keys are read only in phase 1; the other phases ignore input.
        switch (this.phase) {
            case 1: {
                this.handleSoundChoice(input);
                break;
            }
        }
    }

    private void handleSoundChoice(InputState input) {
        boolean changed = false;
        // Key 0 is tested first, so when both keys report pressed the sound goes on.
        if (input.isPressed(0)) {
            GameEngine.getInstance().soundOn = true;
            this.music.play();
            changed = true;
        } else if (input.isPressed(1)) {
            GameEngine.getInstance().soundOn = false;
            changed = true;
        }
        if (changed) {
            // Leaving phase 1 starts the animation whose last frame update watches for.
            this.phase = 2;
            this.timer = 0;
            this.aniSprite.setPlaying(true);
        }
    }

    public void onRelease(InputState input) {
    }

    public void start() {
    }
}
