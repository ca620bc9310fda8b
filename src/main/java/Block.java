/*
 * Models one block on a board of ten 20-pixel rows and converts grid cells to pixel centres. Each
 * frame it eases its drawn position toward its cell. The board owner calls update with the block's
 * current cell. update animates idle sprites and moves the block unless the battle phase is 4.
 * When a moving type 6 or 7 block settles, it adds score and starts a drag. Blocks made with
 * fromTop wait in state 3 above the board until their drop delay passes.
 */
import javax.microedition.lcdui.Graphics;

public class Block {
    public AnimatedSprite sprite;
    private int type;
    private int pixelX;
    private int pixelY;
    private int targetX;
    private int targetY;
    private int gridX;
    private int gridY;
    /**
     * Public so the board can mark a block as moving; update clears it once the block reaches its
     * target, which is when the type 6 and 7 effects fire.
     */
    public boolean moving = false;
    /**
     * Values used here are 0 (normal), 1 (sprite held in animation state 1) and 3 (waiting above
     * the board until dropDelayMs has passed).
     */
    private int state;
    private long dropDelayMs;
    private long startTimeMs;

    public Block(int type, int gridX, int gridY, boolean fromTop, long dropDelayMs) {
        this.gridX = gridX;
        this.gridY = gridY;
        // Type 9 gets no sprite, so draw skips it and the sprite-driven branches of update are
        // guarded by type checks that exclude it.
        if (type != 9) {
            CachedImage image = CachedImage.load("/block" + type + ".png", true);
            this.sprite = new AnimatedSprite("/block" + type + ".sprite", image.getImage());
        }
        this.type = type;
        // Centre of the cell: boardX + gridX*20 + 10, so gridX 2 gives boardX + 50.
        this.pixelX = BattleScreen.getInstance().boardX + gridX * 20 + 10;
        if (!fromTop) {
            // Row 0 is the bottom of the 200-pixel board: gridY 0 gives boardY + 190 and gridY 9
            // gives boardY + 10.
            this.pixelY = BattleScreen.getInstance().boardY + 200 - gridY * 20 - 10;
            setState(0);
        } else {
            // Starts half a cell above the board, where the clip in draw hides it, and stays in
            // state 3 so update leaves its position alone until the delay ends.
            this.pixelY = BattleScreen.getInstance().boardY - 10;
            setState(3);
        }
        this.startTimeMs = System.currentTimeMillis();
        this.dropDelayMs = dropDelayMs;
    }

    public int getGridX() {
        return this.gridX;
    }

    public int getGridY() {
        return this.gridY;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int newType) {
        this.type = newType;
        CachedImage image = CachedImage.load("/block" + newType + ".png", true);
        this.sprite = new AnimatedSprite("/block" + newType + ".sprite", image.getImage());
    }

    public void setState(int newState) {
        this.state = newState;
        // Only a switch to state 0 resets the sprite animation; other states leave the sprite as
        // it is.
        if (this.sprite != null && newState == 0) {
            this.sprite.setState(0);
        }
    }

    // draw at board position
    public void draw(Graphics g) {
        if (this.sprite != null) {
            // Clips to the 200x200 board so blocks above it, such as ones waiting to drop, are not
            // shown.
            g.setClip(BattleScreen.getInstance().boardX, BattleScreen.getInstance().boardY, 200, 200);
            this.sprite.draw(g, pixelX, pixelY);
        }
    }

    public boolean canPlace() {
        // Grid rows count up from the bottom while the tile map counts 16-pixel rows from the top,
        // so gridY 0 maps to tile y 144. An ordinary block fits only over a blocked tile and type
        // 9 only over an unblocked one.
        if ((this.type != 9 && !BattleScreen.getInstance().tileMap.isBlocked(gridX * 16, (10 - gridY - 1) * 16))
                || (this.type == 9 && BattleScreen.getInstance().tileMap.isBlocked(gridX * 16, (10 - gridY - 1) * 16))) {
            return false;
        }
        return true;
    }

    public boolean isAtTarget() {
        if (this.pixelX == this.targetX && this.pixelY == this.targetY && !this.moving) {
            return true;
        }
        return false;
    }

    public void setTarget(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.targetX = BattleScreen.getInstance().boardX + gridX * 20 + 10;
        this.targetY = BattleScreen.getInstance().boardY + 200 - gridY * 20 - 10;
        // Steps the drawn position toward the target through approach with step argument 3 on each
        // call, so repeated update calls animate the slide.
        this.pixelX = DrawUtil.approach(this.pixelX, this.targetX, 3);
        this.pixelY = DrawUtil.approach(this.pixelY, this.targetY, 3);
    }

    public boolean update(int gridX, int gridY) {
        if (this.sprite != null) {
            this.sprite.update();
        }
        // Idle blocks of types below 6 sometimes play sprite state 2, and type 8 plays state 1,
        // when randomInRange returns 1; each goes back to state 0 once that animation finishes.
        if (this.type < 6 && this.state == 0 && this.sprite.getState() == 0 && DrawUtil.randomInRange(1, 1000) == 1) {
            this.sprite.setState(2);
        }
        if (this.type < 6 && this.sprite.isFinished(2)) {
            this.sprite.setState(0);
        }
        if (this.type == 8 && this.state == 0 && this.sprite.getState() == 0 && DrawUtil.randomInRange(1, 1000) == 1) {
            this.sprite.setState(1);
        }
        if (this.type == 8 && this.sprite.isFinished(1)) {
            this.sprite.setState(0);
        }
        // Blocks still waiting to drop are not repositioned, and no block is repositioned during
        // phase 4.
        if (this.state != 3 && BattleScreen.getInstance().phase != 4) {
            setTarget(gridX, gridY);
            // Fires once per move: moving is cleared here, so a settled block does not add score
            // again.
            if (this.moving && this.pixelX == this.targetX && this.pixelY == this.targetY) {
                this.moving = false;
                if (this.type == 6) {
                    BattleScreen.score += 100;
                    BattleScreen.getInstance().startDrag(gridX, gridY);
                    BattleScreen.dragMode = 1;
                }
                if (this.type == 7) {
                    BattleScreen.score += 150;
                    BattleScreen.getInstance().startDrag(gridX, gridY);
                    BattleScreen.dragMode = 2;
                }
            }
        }
        switch (this.state) {
            case 1:
                if (this.type != 9) {
                    this.sprite.setState(1);
                }
                break;
            case 3:
                // Once dropDelayMs has passed since construction, the block switches to state 0
                // and starts easing toward its cell on the next update.
                if (System.currentTimeMillis() - this.startTimeMs >= this.dropDelayMs) {
                    setState(0);
                }
                break;
        }
        return false;
    }
}
