/*
 * Keeps one shared hand cursor that eases toward a target point: each update closes half the
 * remaining distance on each axis, at least one pixel, and render skips drawing while the cursor
 * sits at its home point.
 */
import javax.microedition.lcdui.Graphics;

public class Cursor {
    private static Cursor instance;
    public CachedImage cursorImage;

    public int posX = ScreenSize.width / 2;
    public int posY = ScreenSize.height;
    public int targetX = ScreenSize.width / 2;
    public int targetY = ScreenSize.height;
    public int homeX = ScreenSize.width / 2;
    public int homeY = ScreenSize.height;

    private Cursor() {
        cursorImage = CachedImage.load("cursorHand.png", true);
    }

    public static Cursor getInstance(){
        if ( instance == null ) instance = new Cursor();
        return instance;
    }

    public void render(Graphics g){
        // Nothing is drawn while the cursor sits at the home point, where it starts.
        if ( posX == homeX && posY == homeY) return;
        cursorImage.draw(g, posX, posY, 0, 0, posX, posY, 12, 19);
    }

    public void update(){
        // For example posX 100 heading to 40 goes 70, 55, 48, 44, 42, 41, 40; the one-pixel
        // minimum makes it land exactly.
        int delta = Math.abs(posX - targetX)/2;
        if ( delta < 1 ) delta = 1;
        if ( posX > targetX ){
            posX -= delta;
        } else if ( posX < targetX ) {
            posX += delta;
        }
        
        delta = Math.abs(posY - targetY)/2;
        if ( delta < 1 ) delta = 1;
        if ( posY > targetY ){
            posY -= delta;
        } else if ( posY < targetY ) {
            posY += delta;
        }
    }

    public void setTarget(int x, int y){
        targetX = x;
        targetY = y;
    }
}
