/*
 * Plays the lightning animation at a fixed point: update advances it and draw paints it, using an
 * AnimatedSprite built for each instance from one static sprite.
 */
import javax.microedition.lcdui.Graphics;

public class LightningEffect {
    public static AnimatedSprite sharedSprite;
    public AnimatedSprite sprite;
    public int posX;
    public int posY;

    public LightningEffect(int x, int y) {
        // The image and sprite data load only on the first construction and stay in the static
        // field afterwards.
        if (sharedSprite == null) {
            CachedImage image = CachedImage.load("/shandian.png", true);
            sharedSprite = new AnimatedSprite("/shandian.sprite", image.getImage());
        }
        this.sprite = new AnimatedSprite(sharedSprite);
        this.posX = x;
        this.posY = y;
    }

    public void draw(Graphics g) {
        this.sprite.draw(g, this.posX, this.posY);
    }

    public void update() {
        this.sprite.update();
    }
}
