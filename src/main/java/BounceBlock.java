/*
 * Moves a block off the board in stages held in state. From a cell centre it falls 3 px per update
 * to targetY, moves right 5 px per update to targetX, then rises 5 px per update until y is 87 or
 * less, after which it is no longer drawn. During stage 2 the banzi image is also drawn at x 204
 * and the block's y.
 */
import javax.microedition.lcdui.Graphics;

public class BounceBlock {
    public int x;
    public int y;
    public int state;
    public AnimatedSprite sprite;
    public CachedImage image;
    public int targetX = 220;
    public int targetY = 290;

    public BounceBlock(int col, int row) {
        this.sprite = new AnimatedSprite("/block8.sprite", "block8.png", true);
        this.image = CachedImage.load("/banzi.png", true);
        // Cell centre on a 20 px grid, with rows counted up from boardY+200: col 2, row 0 gives
        // boardX+50, boardY+190.
        this.x = BattleScreen.getInstance().boardX + col * 20 + 10;
        this.y = BattleScreen.getInstance().boardY + 200 - row * 20 - 10;
        this.sprite.setState(0);
    }

    public void dispose() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }
        this.image = CachedImage.release(this.image);
    }

    public void draw(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (this.state == 2) {
            this.image.draw(g, 204, this.y, 0);
        }
        if (this.state != 3) {
            this.sprite.draw(g, this.x, this.y);
        }
    }

    public void update() {
        this.sprite.update();
        switch (this.state) {
            case 0: {
                this.y += 3;
                // Steps can overshoot: y 288 becomes 291, which passes 290, so the block enters
                // state 1 at 291.
                if (this.y >= this.targetY) {
                    this.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                this.x += 5;
                if (this.x >= this.targetX) {
                    this.state = 2;
                    break;
                }
                break;
            }
            case 2: {
                this.y -= 5;
                if (this.y <= 87) {
                    this.state = 3;
                    break;
                }
                break;
            }
        }
    }
}
