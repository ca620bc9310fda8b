/*
 * Moves a pair of images up five pixels per update from y 304; once y reaches 95 or less, state
 * becomes 1 and render stops drawing them.
 */
import javax.microedition.lcdui.Graphics;

public class SlidingPanel {
    public CachedImage banziImage;
    public CachedImage suishikuaiImage;

    private int originX;
    private int originY;

    public int state = 0;

    public SlidingPanel() {
        banziImage = CachedImage.load("/banzi.png", true);
        suishikuaiImage = CachedImage.load("/suishikuai.png", true);
        // Centres on a 240-pixel layout: a 360 width gives 60 + 204 = 264.
        originX = (ScreenSize.width - 240) / 2 + 204;
        originY = 304;
    }

    public void render(Graphics g) {
        if (state == 0) {
            g.setClip(0,0,ScreenSize.width,ScreenSize.height);
            banziImage.draw(g,originX, originY, 0);
            suishikuaiImage.draw(g, originX + 5, originY - 5, 0);
        }
    }

    public void update(){
        if ( state == 0 ){
            originY -= 5;
            if ( originY <= 95 ) state = 1;
        }
    }
}
