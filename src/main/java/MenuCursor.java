/*
 * Draws either the system menu (mode 0) or the map menu (mode 1) as a centred frame with rows of
 * text cut from one strip image. It then draws the shared Cursor on top, and a quit-confirmation
 * dialog when BattleScreen.confirmPending is set. moveCursor turns the selected row index into a
 * Cursor target. releaseImages drops the bitmaps; the cached wrappers reload them on the next draw
 * or getImage call.
 */
import javax.microedition.lcdui.Graphics;

public class MenuCursor {
    public CachedImage menuFrame;
    public CachedImage menuText;
    /**
     * Selected row in mode 0; moveCursor places rows 18 pixels apart.
     */
    public int textIndex;
    /**
     * Selected row in mode 1; moveCursor places rows 25 pixels apart.
     */
    public int mapIndex;
    public int mode;//0为菜单 1为选关
    public CachedImage mapMenu;

    public MenuCursor(int i) {
        textIndex = 0;
        mode = i;
        if(menuFrame == null)
        {
            menuFrame = CachedImage.load("/xitongcaidan.png", true);
        }
        if(menuText == null)
        {
            menuText = CachedImage.load("/xitongcaidanwenzi.png", true);
        }
        if (mapMenu == null)
        {
            mapMenu = CachedImage.load("/ditucaidan.png", true);
        }
    }

    public void releaseImages()
    {
        menuFrame = CachedImage.release(menuFrame);
        menuText = CachedImage.release(menuText);
        mapMenu = CachedImage.release(mapMenu);
    }

    public void render(Graphics g) {
        if (mode == 0) {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            // The frame is centred: a 200-pixel-wide frame on the 240-pixel screen starts at x =
            // 20.
            menuFrame.draw(g, (ScreenSize.width / 2) - (menuFrame.getImage().getWidth() / 2), (ScreenSize.height / 2) - (menuFrame.getImage().getHeight() / 2), 0);

            for (int i = 0; i < 6; i++) {
                // The clip is one sixth of the strip's height tall and moves down 17 pixels per
                // row, so each pass shows a different window of the text strip.
                g.setClip((ScreenSize.width / 2) - (menuFrame.getImage().getWidth() / 2) + 5, (ScreenSize.height / 2) - (menuFrame.getImage().getHeight() / 2) + 3 + (i * 17), menuText.getImage().getWidth(), menuText.getImage().getHeight() / 6);
                menuText.draw(g, (ScreenSize.width / 2) - (menuFrame.getImage().getWidth() / 2) + 5, (ScreenSize.height / 2) - (menuFrame.getImage().getHeight() / 2) + 3 + (i * 2), 0);

            }
        }
        else if (mode == 1)
        {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            menuFrame.draw(g, (ScreenSize.width / 2) - (menuFrame.getImage().getWidth() / 2), (ScreenSize.height / 2) - (menuFrame.getImage().getHeight() / 2), 0);
            
            for(int i = 0;i < 6;i++)
            {
                // In mode 1 each clip window is a quarter of the map menu strip's height and steps
                // 25 pixels per row.
                g.setClip((ScreenSize.width / 2) - (menuFrame.getImage().getWidth() / 2) + 5, (ScreenSize.height / 2) - (menuFrame.getImage().getHeight() / 2) + 8 + (i * 25), mapMenu.getImage().getWidth(), mapMenu.getImage().getHeight() / 4);
                mapMenu.draw(g, (ScreenSize.width / 2) - (menuFrame.getImage().getWidth() / 2) + 5, (ScreenSize.height / 2) - (menuFrame.getImage().getHeight() / 2) + 8 + (i * 10), 0);
            }
        }
        // The cursor is drawn after the menu so it sits on top.
        Cursor.getInstance().render(g);

        if(BattleScreen.confirmPending)//绘制返回选项对话框。
        {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(0x000000);
            // The black fill covers the menu and the cursor drawn above, leaving only the dialog.
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            // The prompt has 8 characters, so it starts unit * 4 left of the centre, one line
            // above the middle.
            DrawUtil.drawText(g, "是否退出当前界面", GameEngine.getInstance().font, ScreenSize.fontHeight, (ScreenSize.width / 2) - (ScreenSize.unit * 4), (ScreenSize.height / 2) - ScreenSize.fontHeight, 0xffffff);

            String okString = "确认";
            String backString = "取消";

            DrawUtil.drawWrappedText(g, okString.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, 2, (ScreenSize.height - ScreenSize.fontHeight), 0, 0, 0, ScreenSize.width, ScreenSize.height, 0x00ff00, true, true, 0x482818);
            // "确认" sits at the bottom-left at x = 2; "取消" sits two font heights in from the right
            // edge.
            DrawUtil.drawWrappedText(g, backString.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width - (ScreenSize.fontHeight * 2), (ScreenSize.height - ScreenSize.fontHeight), 0, 0, 0, ScreenSize.width, ScreenSize.height, 0x00ff00, true, true, 0x482818);
        }
    }

    public void moveCursor() {
        if (mode == 0) {
            // x is 10 pixels inside the frame's right edge. y steps 18 pixels per textIndex from a
            // base set by the text strip's height.
            Cursor.getInstance().setTarget((ScreenSize.width / 2) + (menuFrame.getImage().getWidth() / 2) - 10, (ScreenSize.height / 2) - (menuText.getImage().getHeight() / 2) - 7 + (18 * textIndex));
        }
        else if (mode == 1)
        {
            Cursor.getInstance().setTarget((ScreenSize.width / 2) + (menuFrame.getImage().getWidth() / 2) - 10, (ScreenSize.height / 2) - (mapMenu.getImage().getHeight() / 2) - 7 + (25 * mapIndex));
        }
    }
}
