/*
 * Runs the main menu as a singleton screen whose state field picks the page: 0 is the seven-item
 * menu, 1 and 2 are new-game prompts, 3 is the sound toggle, 4 is help, 5 is about and 6 is the
 * quit prompt. enter must run first, because it loads the images and builds the offset arrays that
 * paint and update read. onInput moves between pages and starts other screens, update slides menu
 * items toward their targets, and paint draws the current page. Menu music starts through hide and
 * stops through show, which dispose also calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen {
    private static MenuScreen instance;
    private int selectedIndex;
    private int itemHeight;
    /**
     * Page selector read by paint and onInput and changed by onInput and the key handlers.
     */
    private int state;
    /**
     * Static, so the quit prompt's step survives re-entry: 0 asks for confirmation and 1 shows the
     * quit picture. Nothing here sets it back to 0, so once at step 1 the quit page stays there.
     */
    private static byte quitState;
    /**
     * Filled lazily by drawQuitDialog: entries 0 and 1 are the corner icons of the two steps, 2 is
     * a line image and 3 is the quit picture.
     */
    private static CachedImage[] quitIcons;
    private CachedImage backgroundImage;
    private CachedImage menuImage;
    /**
     * Current top edge of each item's slice; at height - 5 only a 5-pixel strip of the item shows.
     */
    public int[] itemOffsetsY;
    private int itemWidth;
    /**
     * For each item, index 0 is the raised y used when it is selected and index 1 is the lowered y
     * used otherwise.
     */
    private int[][] itemTargetsY;
    private int itemBaseY;
    public AudioPlayer bgm;
    public boolean loaded = false;
    private CachedImage arrowImage;
    /**
     * Wrapped-line count of about.txt, computed on the first draw while it is 0 and used to limit
     * scrolling down.
     */
    public int aboutPages;
    public int helpPages = 0;
    /**
     * Vertical shift of the help and about text, 0 or negative, reset to 0 when leaving those
     * pages.
     */
    public int scrollOffset = 0;

    public static Screen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    /**
     * Releases the two large images and then calls show, which releases the menu music player.
     */
    public void dispose() {
        backgroundImage = CachedImage.release(backgroundImage);
        menuImage = CachedImage.release(menuImage);
        show();
    }

    public void hide() {
        // The player is created once and reused; it plays only when sound is on, so turning sound
        // on later goes through hide again.
        if (bgm == null) {
            bgm = new AudioPlayer("/menu.mid", "audio/midi", true, true);
        }
        if (GameEngine.getInstance().soundOn) {
            bgm.play();
        }
        super.hide();
    }

    public void show() {
        // Dropping the player here means the next hide builds a fresh one.
        if (bgm != null) {
            bgm.release();
            bgm = null;
        }
        super.show();
    }

    public void enter(Vector params) {
        arrowImage = CachedImage.load("/anniu.png", true);
        backgroundImage = CachedImage.load("/bg_menu.png", true);
        menuImage = CachedImage.load("/menuLarge.png", true);
        // The menu strip holds seven item images side by side, so each item is one seventh of its
        // width.
        itemWidth = menuImage.getImage().getWidth() / 7;
        itemHeight = menuImage.getImage().getHeight();
        selectedIndex = 0;
        itemOffsetsY = new int[7];
        for (int i = 0; i < itemOffsetsY.length; i++) {
            // Every item starts 5 pixels above the bottom edge, almost off screen, and update
            // slides them to their targets.
            itemOffsetsY[i] = ScreenSize.height - 5;
        }
        // In the raised position the whole item is visible, with its top at the screen height
        // minus the strip height.
        itemBaseY = ScreenSize.height - itemHeight;
        // Starts the menu music if sound is on.
        hide();
        itemTargetsY = new int[][] { { itemBaseY, ScreenSize.height - 5 }, { itemBaseY, ScreenSize.height - 5 }, { itemBaseY, ScreenSize.height - 5 }, { itemBaseY, ScreenSize.height - 5 }, { itemBaseY, ScreenSize.height - 5 }, { itemBaseY, ScreenSize.height - 5 }, { itemBaseY, ScreenSize.height - 5 } };
    }

    public void paint(Graphics g) {
        switch (state) {
        case 0:
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            backgroundImage.draw(g, 0, 0, 0);
            for (int i = 0; i < 7; i++) {
                // Each item clips to its own column and draws the whole strip at that item's y, so
                // only its slice appears, at its own height; the strip is centred horizontally.
                g.setClip((ScreenSize.width - menuImage.getImage().getWidth()) / 2 + i * itemWidth, itemOffsetsY[i], itemWidth, menuImage.getImage().getHeight());
                menuImage.draw(g, (ScreenSize.width - menuImage.getImage().getWidth()) / 2, itemOffsetsY[i], 0);
            }
            break;
        case 1:
            drawNoSaveDialog(g);
            break;
        case 2:
            drawSaveConflict(g);
            break;
        case 3:
            drawSoundToggle(g);
            break;
        case 4:
            drawHelp(g);
            break;
        case 5:
            drawAbout(g);
            break;
        case 6:
            drawQuitDialog(g);
            break;
        }
    }

    private void drawSaveConflict(Graphics g) {
        // Shown when a new game is chosen while progress exists; it asks whether to overwrite the
        // save, with the confirm label at bottom left for key 0 and cancel at bottom right for key
        // 1.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        String line1 = "已有存档";
        String line2 = "覆盖原存档?";
        String confirm = "确认";
        String cancel = "取消";
        DrawUtil.drawWrappedText(g, line1.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width / 2 - ScreenSize.unit * 2, ScreenSize.height / 2 - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 16777215, true, true, 4728856);
        DrawUtil.drawWrappedText(g, line2.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width / 2 - ScreenSize.unit * 3, ScreenSize.height / 2, 0, 0, 0, ScreenSize.width, ScreenSize.height, 16777215, true, true, 4728856);
        DrawUtil.drawWrappedText(g, confirm.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, 2, ScreenSize.height - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 65280, true, true, 4728856);
        DrawUtil.drawWrappedText(g, cancel.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width - ScreenSize.unit * 2, ScreenSize.height - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 65280, true, true, 4728856);
    }

    private void drawNoSaveDialog(Graphics g) {
        // Shown when continue is chosen while chapter and stage are both 0; it offers a new game
        // and uses the same layout as drawSaveConflict.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        String line1 = "没有存档";
        String line2 = "开启新游戏?";
        String confirm = "确认";
        String cancel = "取消";
        DrawUtil.drawWrappedText(g, line1.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width / 2 - ScreenSize.unit * 2, ScreenSize.height / 2 - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 16777215, true, true, 4728856);
        DrawUtil.drawWrappedText(g, line2.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width / 2 - ScreenSize.unit * 3, ScreenSize.height / 2, 0, 0, 0, ScreenSize.width, ScreenSize.height, 16777215, true, true, 4728856);
        DrawUtil.drawWrappedText(g, confirm.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, 2, ScreenSize.height - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 65280, true, true, 4728856);
        DrawUtil.drawWrappedText(g, cancel.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width - ScreenSize.unit * 2, ScreenSize.height - ScreenSize.fontHeight, 0, 0, 0, ScreenSize.width, ScreenSize.height, 65280, true, true, 4728856);
    }

    private void drawQuitDialog(Graphics g) {
        // Each icon loads on first use and is kept in the static array for later calls.
        if (quitIcons == null) {
            quitIcons = new CachedImage[4];
        }
        if (quitIcons[0] == null) {
            quitIcons[0] = CachedImage.load("/quitIcon0.png", false);
        }
        if (quitIcons[1] == null) {
            quitIcons[1] = CachedImage.load("/quitIcon.png", false);
        }
        if (quitIcons[2] == null) {
            quitIcons[2] = CachedImage.load("/soundLine.png", false);
        }
        if (quitIcons[3] == null) {
            quitIcons[3] = CachedImage.load("/quit.png", false);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // Step 0 shows the centred confirm text and step 1 shows the quit picture at top centre;
        // both steps draw that step's icon in the two corners.
        switch (quitState) {
        case 0:
            String s = "确认退出";
            int x = ScreenSize.width / 2 - GameEngine.getInstance().font.stringWidth(s) / 2;
            DrawUtil.drawText(g, s, GameEngine.getInstance().font, ScreenSize.fontHeight, x, ScreenSize.height / 2 - ScreenSize.fontHeight / 2, 16777215);
            SplashScreen.getInstance().drawLeftIcon(g, quitIcons[0]);
            SplashScreen.getInstance().drawRightIcon(g, quitIcons[0]);
            break;
        case 1:
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.drawImage(quitIcons[3].getImage(), ScreenSize.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            SplashScreen.getInstance().drawLeftIcon(g, quitIcons[1]);
            SplashScreen.getInstance().drawRightIcon(g, quitIcons[1]);
            break;
        }
        // Places the bottom of the line image 3 pixels above the corner icons, measured from the
        // height of icon 0.
        int y = ScreenSize.height - 1 - quitIcons[0].getImage().getHeight() - 3;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(quitIcons[2].getImage(), ScreenSize.width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public void start() {
    }

    public void update() {
        if (state == 0) {
            // Runs only on the menu page. Each item steps toward its raised target if it is
            // selected and toward its lowered target otherwise, using approach with step argument
            // 3. So a change of selection slides one item up and the previous one down over
            // several frames.
            for (int i = 0; i < itemTargetsY.length; i++) {
                if (i == selectedIndex) {
                    itemOffsetsY[i] = DrawUtil.approach(itemOffsetsY[i], itemTargetsY[i][0], 3);
                } else {
                    itemOffsetsY[i] = DrawUtil.approach(itemOffsetsY[i], itemTargetsY[i][1], 3);
                }
            }
        }
    }

    private void drawSoundToggle(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(1447446);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // Builds a line such as 声音:< 开 > when sound is on or 声音:< 关 > when it is off, then centres
        // it using the font's string width.
        StringBuffer sb = new StringBuffer("声音:< ");
        if (GameEngine.getInstance().soundOn) {
            sb.append("开");
        } else {
            sb.append("关");
        }
        sb.append(" >");
        int textWidth = GameEngine.getInstance().font.stringWidth(sb.toString());
        DrawUtil.drawWrappedText(g, sb.toString().toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width - 8, ScreenSize.width / 2 - textWidth / 2, ScreenSize.height / 2 - ScreenSize.fontHeight / 2, 0, 0, 0, ScreenSize.width, ScreenSize.height, 16777215, true, false, 0);
        // Clips to the left half of the arrow image so only that half is drawn, at the bottom-left
        // corner.
        g.setClip(0, ScreenSize.height - arrowImage.getImage().getHeight(), arrowImage.getImage().getWidth() / 2, arrowImage.getImage().getHeight());
        arrowImage.draw(g, 0, ScreenSize.height - arrowImage.getImage().getHeight(), 0);
    }

    private void drawAbout(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        int xPadding = ScreenSize.unit;
        int yPadding = 24;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // about.txt is read on every paint; only its line count is cached.
        String aboutText = GameEngine.getInstance().systemInfo.readText("about.txt");
        if (aboutPages == 0) {
            // The count is taken against the width less two units of padding. A text that wraps to
            // zero lines is counted again on every paint.
            aboutPages = DrawUtil.countLines(aboutText.toCharArray(), GameEngine.getInstance().font, 0, ScreenSize.width - ScreenSize.unit * 2);
        }
        // The text starts 24 pixels down, shifted by scrollOffset, and is clipped to the area
        // between the 24-pixel top and bottom margins.
        DrawUtil.drawWrappedText(g, aboutText.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width - xPadding * 2, xPadding, yPadding + scrollOffset, 0, xPadding, yPadding, ScreenSize.width - xPadding * 2, ScreenSize.height - yPadding * 2, 16777215, false, false, 0);
        GameEngine.getInstance().resetClip(g);
        g.setClip(0, ScreenSize.height - arrowImage.getImage().getHeight(), arrowImage.getImage().getWidth() / 2, arrowImage.getImage().getHeight());
        arrowImage.draw(g, 0, ScreenSize.height - arrowImage.getImage().getHeight(), 0);
    }

    private void drawHelp(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        int xPadding = ScreenSize.unit;
        int yPadding = 24;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // Same layout as drawAbout, using help.txt and helpPages.
        String helpText = GameEngine.getInstance().systemInfo.readText("help.txt");
        if (helpPages == 0) {
            helpPages = DrawUtil.countLines(helpText.toCharArray(), GameEngine.getInstance().font, 0, ScreenSize.width - ScreenSize.unit * 2);
        }
        DrawUtil.drawWrappedText(g, helpText.toCharArray(), GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width - xPadding * 2, xPadding, yPadding + scrollOffset, 0, xPadding, yPadding, ScreenSize.width - xPadding * 2, ScreenSize.height - yPadding * 2, 16777215, false, false, 0);
        GameEngine.getInstance().resetClip(g);
        g.setClip(0, ScreenSize.height - arrowImage.getImage().getHeight(), arrowImage.getImage().getWidth() / 2, arrowImage.getImage().getHeight());
        arrowImage.draw(g, 0, ScreenSize.height - arrowImage.getImage().getHeight(), 0);
    }

    public void handleHelpKeys(InputState input) {
        int yPadding = 24;
        // Key 0 returns to the menu and resets the scroll for the next visit.
        if (input.isPressed(0)) {
            state = 0;
            scrollOffset = 0;
        } else if (input.isPressed(3)) {
            // One page is the text-area height rounded down to whole lines: with height 320 and
            // fontHeight 16, (320 - 48) / 16 * 16 = 272. Scrolling up adds a page while the result
            // stays below 0 and otherwise snaps to 0, so -544 becomes -272 and -100 becomes 0.
            if (scrollOffset + (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight < 0) {
                scrollOffset += (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight;
            } else {
                scrollOffset = 0;
            }
        } else if (input.isPressed(4)) {
            // Scrolling down subtracts a page while text remains below the visible area. For 40
            // lines of 16 pixels (640), it goes from 0 to -272, then to -544, then stops because
            // 640 - 544 - 272 is not above 0.
            if (helpPages * ScreenSize.fontHeight + scrollOffset - (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight > 0) {
                scrollOffset -= (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight;
            }
        } else if (input.isPressed(2)) {
        }
    }

    public void handleAboutKeys(InputState input) {
        // Same paging as handleHelpKeys, bounded by aboutPages instead of helpPages.
        int yPadding = 24;
        if (input.isPressed(0)) {
            state = 0;
            scrollOffset = 0;
        } else if (input.isPressed(3)) {
            if (scrollOffset + (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight < 0) {
                scrollOffset += (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight;
            } else {
                scrollOffset = 0;
            }
        } else if (input.isPressed(4)) {
            if (aboutPages * ScreenSize.fontHeight + scrollOffset - (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight > 0) {
                scrollOffset -= (ScreenSize.height - yPadding * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight;
            }
        } else if (input.isPressed(2)) {
        }
    }

    public void onInput(InputState input) {
        switch (state) {
        case 0:
            // Keys 3 and 4 do nothing on the menu page.
            if (input.isPressed(3)) {
                break;
            }
            if (input.isPressed(4)) {
                break;
            }
            if (input.isPressed(5)) {
                // Keys 5 and 6 move the selection with wraparound: up from 0 goes to 6 and down
                // from 6 goes to 0.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 6;
                }
            } else if (input.isPressed(6)) {
                selectedIndex++;
                if (selectedIndex > 6) {
                    selectedIndex = 0;
                }
            } else if (input.isPressed(2)) {
                // Item 0 starts a new game and stops the music in both cases. With chapter and
                // stage both 0 it goes straight to the tutorial with parameter 0; otherwise it
                // asks before overwriting, through state 2.
                if (selectedIndex == 0) {
                    GameEngine.getInstance().stopMusic();
                    if (BattleScreen.chapter == 0 && BattleScreen.stage == 0) {
                        BattleScreen.chapter = 0;
                        BattleScreen.stage = 0;
                        Vector params = new Vector();
                        params.addElement(new Integer(0));
                        GameEngine.getInstance().switchScene(TutorialScreen.getInstance(), params);
                        // Returns right after switching scenes so nothing else in this screen acts
                        // on the same key.
                        return;
                    } else {
                        state = 2;
                    }
                } else if (selectedIndex == 1) {
                    // Item 1 continues: it opens chapter select when progress exists and the
                    // no-save prompt (state 1) otherwise.
                    GameEngine.getInstance().stopMusic();
                    if (BattleScreen.chapter == 0 && BattleScreen.stage == 0) {
                        state = 1;
                    } else {
                        GameEngine.getInstance().switchScene(ChapterSelectScreen.getInstance(), null);
                    }
                } else if (selectedIndex == 2) {
                    // Item 2 passes a string to requestPlatform on the MIDlet instance and stays
                    // on the menu.
                    gameMIDlet.instance.requestPlatform("  ");
                } else if (selectedIndex == 3) {
                    // Items 3 to 6 open the sound, help, about and quit pages in that order.
                    state = 3;
                } else if (selectedIndex == 4) {
                    state = 4;
                } else if (selectedIndex == 5) {
                    state = 5;
                } else if (selectedIndex == 6) {
                    state = 6;
                }
            }
            break;
        case 1:
            // Key 1 cancels back to the menu. Key 0 resets chapter and stage to 0 and starts the
            // tutorial, so both prompts begin the same fresh game.
            if (input.isPressed(1)) {
                state = 0;
            } else if (input.isPressed(0)) {
                BattleScreen.chapter = 0;
                BattleScreen.stage = 0;
                Vector params = new Vector();
                params.addElement(new Integer(0));
                GameEngine.getInstance().switchScene(TutorialScreen.getInstance(), params);
                return;
            }
            break;
        case 2:
            if (input.isPressed(1)) {
                state = 0;
            } else if (input.isPressed(0)) {
                BattleScreen.chapter = 0;
                BattleScreen.stage = 0;
                Vector params = new Vector();
                params.addElement(new Integer(0));
                GameEngine.getInstance().switchScene(TutorialScreen.getInstance(), params);
                return;
            }
            break;
        case 3:
            if (input.isPressed(5)) {
                // Keys 5, 6 and 2 all flip the sound setting; turning it on starts the music
                // through hide, and turning it off releases the player through show.
                GameEngine.getInstance().soundOn = !GameEngine.getInstance().soundOn;
                if (GameEngine.getInstance().soundOn) {
                    hide();
                } else {
                    show();
                }
            } else if (input.isPressed(6)) {
                GameEngine.getInstance().soundOn = !GameEngine.getInstance().soundOn;
                if (GameEngine.getInstance().soundOn) {
                    hide();
                } else {
                    show();
                }
            } else if (input.isPressed(2)) {
                GameEngine.getInstance().soundOn = !GameEngine.getInstance().soundOn;
                if (GameEngine.getInstance().soundOn) {
                    hide();
                } else {
                    show();
                }
            } else if (input.isPressed(0)) {
                state = 0;
            }
            break;
        case 4:
            handleHelpKeys(input);
            break;
        case 5:
            handleAboutKeys(input);
            break;
        case 6:
            handleQuitKeys(input);
            break;
        }
    }

    private void handleQuitKeys(InputState input) {
        // At step 0, key 0 returns to the menu and key 1 moves to step 1. At step 1, key 1 sets
        // platformRequested, and key 0 first passes a string to requestPlatform and then sets the
        // same flag.
        switch (quitState) {
        case 0:
            if (input.isPressed(0)) {
                state = 0;
                break;
            }
            if (input.isPressed(1)) {
                quitState = 1;
            }
            break;
        case 1:
            if (input.isPressed(1)) {
                gameMIDlet.platformRequested = true;
            } else if (input.isPressed(0)) {
                gameMIDlet.instance.requestPlatform("  ");
                gameMIDlet.platformRequested = true;
                break;
            }
            break;
        }
    }

    public void onRelease(InputState input) {
    }
}
