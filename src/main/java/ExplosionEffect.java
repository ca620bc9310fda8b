/*
 * Plays a brick explosion sprite centred on one 20-pixel cell of the 200 by 200 battle board,
 * clipped to that board. The owner drives it through stages: stage 0 shows sprite state 0, stage 1
 * shows state 1 until frame 1 and then moves on to stage 2.
 */
import javax.microedition.lcdui.Graphics;

public class ExplosionEffect {
    public AnimatedSprite sprite;
    private int stage;
    private int posX;
    private int posY;

    public ExplosionEffect(int col, int row)
    {
        sprite = new AnimatedSprite("/zhuankuaibaozha.sprite", "/zhuankuaibaozha.png", true);
        // Cell centre: col 0 gives boardX + 10, col 3 gives boardX + 70.
        posX = BattleScreen.getInstance().boardX + (col * 20) + 10;
        // Rows count up from the bottom edge: row 0 gives boardY + 190, row 9 gives boardY + 10.
        posY = BattleScreen.getInstance().boardY + 200 - (row * 20) - 10;
    }

    public void dispose()
    {
        if (sprite != null)
        {
            sprite.dispose();
            sprite = null;
        }
    }

    public void render(Graphics g)
    {
        g.setClip(BattleScreen.getInstance().boardX, BattleScreen.getInstance().boardY, 200, 200);
        if (stage == 0 || stage == 1) sprite.draw(g, posX, posY);
    }

    public void setStage(int i)
    {
        stage = i;
    }

    public int getStage()
    {
        return stage;
    }

    public void update()
    {
        sprite.update();
        switch(stage)
        {
            case 0:
                sprite.setState(0);
                break;
            case 1:
                sprite.setState(1);
                // stage 2 is finished and no longer drawn
                if(sprite.isAtFrame(1))
                    setStage(2);
                break;
        }
    }
}
