/*
 * Moves a block from the centre of board cell (col,row): it falls 6 px per update until y reaches
 * targetY, then moves right 5 px per update until x reaches targetX, and is not drawn once in
 * state 2. Before each update the sprite state is set to action, which is picked once at random
 * from 0 to 2.
 */
import javax.microedition.lcdui.Graphics;

public class SlidingBlock {
    public int x;
    public int y;
    public AnimatedSprite sprite;
    public int state;
    public int action;
    public int targetX = 220;
    public int targetY = 304;

    public SlidingBlock(int col, int row) {
        this.state = 0;
        this.sprite = new AnimatedSprite("/shitousuikuai.sprite", "shitousuikuai.png", true);
        this.x = BattleScreen.getInstance().boardX + col * 20 + 10;
        this.y = BattleScreen.getInstance().boardY + 200 - row * 20 - 10;
        this.action = DrawUtil.randomInRange(0, 2);
    }

    public void draw(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (this.state != 2) {
            this.sprite.draw(g, this.x, this.y);
        }
    }

    public void update() {
        this.sprite.setState(this.action);
        this.sprite.update();
        switch (this.state) {
            case 0: {
                this.y += 6;
                // Steps can overshoot: y 300 becomes 306, and the block enters state 1 there.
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
        }
    }
}
