/*
 * Runs the chapter-select scene as a small state machine: state 0 browses the seven chapters, 1
 * shows the picked chapter's progress or best score, 2 is the system menu, 3 toggles sound and 4
 * pages through help text. enter loads every image and sprite and must run before update or paint,
 * and dispose releases them again. In state 0 each update slides the background, the tile strip
 * and the hand cursor toward the chosen chapter, and onInput acts only once the strip has settled.
 * The static BattleScreen.chapter is the furthest chapter reached; any chapter past it draws as
 * locked and cannot be entered.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ChapterSelectScreen extends Screen {

    /**
     * Scene state: 0 browse, 1 chapter confirm, 2 system menu, 3 sound setting, 4 help; onInput,
     * update and paint all branch on it.
     */
    private int state;

    //显示用的，在实际那一个关里
    public int chapter;
    //音乐
    public AudioPlayer music;

    private CachedImage buttonImage;
    /**
     * One sprite per chapter, shown centred in state 1; update gives it animation state 5 for a
     * chapter already passed, or BattleScreen.stage for the furthest one.
     */
    private AnimatedSprite[] chartSprites;
    private CachedImage progressImage;
    private CachedImage systemButtonImage;
    //菜单
    public MenuCursor menu;
    private static ChapterSelectScreen instance;
    //矩形BG动画
    public AnimatedSprite[] bgSprites;
    private CachedImage bgCityImage;
    private CachedImage frameCityImage;
    /**
     * Seven tiles laid side by side from originX; paint clips to half a tile's height, so the
     * selected tile shows its upper half and the others their lower half.
     */
    private CachedImage[] movieFrames;

    /**
     * Left edge of the tile strip; update slides it to homeX or to scrollMax depending on the
     * chapter.
     */
    private int originX;
    /**
     * Chapter count; enter caps both chapter and the bgSprites length with it.
     */
    private final int columns = 7;
    /**
     * Horizontal offset shared by the city background and the building sprites; update moves it
     * toward the third value of the chapter's chapterLayout row.
     */
    private int bgScrollX;

    private CachedImage bestImage;
    private CachedImage scoreImage;

    private String chapterText; // 要显示的文字
    /**
     * Wrapped line count of chapterText at width ScreenSize.width - 80, the width renderText wraps
     * at; it sets the lowest value textY may reach.
     */
    private int textLines;
    /**
     * Kept between 65 - (textLines - 1) * ScreenSize.fontHeight, where the last line sits at the
     * top of the text window, and 69.
     */
    private int textY; // 文字当前的Y坐标
    private boolean textScrolling; // 是否正在滚动文字
    /**
     * Milliseconds between one-pixel steps of the automatic text scroll; the constructor sets it
     * to 200.
     */
    private long scrollInterval;
    private long lastScrollTime;
    /**
     * Set by key 3 being held and cleared on release; while set, each update lowers textY by 4
     * toward its floor, bringing later lines into view.
     */
    private boolean textScrollingBack;
    /**
     * Set by key 4 being held and cleared on release; while set, each update raises textY by 4, up
     * to 69.
     */
    private boolean textScrollingUp;
    private CachedImage lockImage;
    /**
     * Shared y for the hand cursor across all chapters; only the x comes from chapterOffsets.
     */
    public int cursorY = 40;
    /**
     * Strip position for every chapter other than 5 and 6; enter sets it to 32.
     */
    private int homeX;
    /**
     * True only once originX has reached its target for the current chapter; every state 0 key is
     * ignored until then, so no chapter change or confirm starts mid-slide.
     */
    private boolean canSelect;
    /**
     * One row per chapter: x and y of its building sprite relative to bgScrollX, then the
     * bgScrollX target. For chapter 3 the background settles at -230, so building 3 is drawn at x
     * = -230 + 350 = 120, y = 270.
     */
    private int[][] chapterLayout = {
        {131,225,0}, {112, 275, -50}, {290, 275, -140}, {350, 270, -230},
        {225, 305, -120}, {525, 280, -400}, {650,245,-470}
    };

    /**
     * Cursor x for each chapter; all chapters share cursorY.
     */
    private int[] chapterOffsets = {50, 80, 115, 146, 177, 163, 195};

    /**
     * Creates one shared screen lazily on the first call and returns that same instance
     * afterwards.
     */
    public static ChapterSelectScreen getInstance() {
        if (instance == null) {
            instance = new ChapterSelectScreen();
        }
        return instance;
    }

    /**
     * Sets only scroll timing and help paging; every image and sprite waits for enter.
     */
    public ChapterSelectScreen() {
        scrollInterval = 200;
        helpPageCount = 0;
        helpScrollY = 0;
    }

    /**
     * Frees the resources.
     */
    public void dispose() {
        // Needs enter to have run, since the sprite and image arrays are walked without null
        // checks; each release result is stored back into its field.
        bestImage = CachedImage.release(bestImage);
        scoreImage = CachedImage.release(scoreImage);
        for (int i = 0; i < chartSprites.length; i++) {
            chartSprites[i].dispose();
            chartSprites[i] = null;
        }
        buttonImage = CachedImage.release(buttonImage);
        for (int i = 0; i < bgSprites.length; i++) {
            bgSprites[i].dispose();
            bgSprites[i] = null;
        }
        bgCityImage = CachedImage.release(bgCityImage);
        frameCityImage = CachedImage.release(frameCityImage);
        for (int i = 0; i < movieFrames.length; i++) {
            movieFrames[i] = CachedImage.release(movieFrames[i]);
        }
        progressImage = CachedImage.release(progressImage);
        systemButtonImage = CachedImage.release(systemButtonImage);

        menu.releaseImages();
        lockImage = CachedImage.release(lockImage);
        // show releases the background music, so disposing also silences the scene.
        show();
    }

    /**
     * Plays the background music.
     */
    public void hide() {
        // The player is built once and kept until show releases it; it is started only when sound
        // is switched on.
        if (music == null) {
            music = new AudioPlayer("/choosechapter.mid", "audio/midi", true, true);
        }
        if (GameEngine.getInstance().soundOn) music.play();
        super.hide();
    }

    /**
     * Stops the background music.
     */
    public void show() {
        if (music != null) {
            music.release();
            music = null;
        }
        super.show();
    }

    /**
     * Initializes the screen instance.
     */
    public void enter(Vector data) {
        // hide starts this scene's chapter music.
        hide();
        // BattleScreen.chapter can pass the last index; for example 9 becomes 6, so the starting
        // selection always has a tile.
        chapter = Math.min(BattleScreen.chapter, columns - 1);
        state = 0;

        progressImage = CachedImage.load("/building_progress.png", true);
        //四方形选关动画
        chartSprites = new AnimatedSprite[7];
        for (int i = 0; i < 7; i++) {
            chartSprites[i] = new AnimatedSprite("/chart_" + i + ".sprite"
                    , "chart_" + i + ".png", true);
        }
        //矩形BG动画
        bgCityImage = CachedImage.load("/bg_city.png", true);
        frameCityImage = CachedImage.load("/frame_city.png", true);
        //BattleScreen.chapter表示目前公司在第几关 chapter+1就是公司个数

        bgSprites = new AnimatedSprite[Math.min(BattleScreen.chapter + 1, columns)];
        for (int i = 0; i < bgSprites.length; i++) {
            bgSprites[i] = new AnimatedSprite("/bg_" + i + ".sprite"
                    , "/bg_" + i + ".png", true);

        }

        //四方形阴影
        buttonImage = CachedImage.load("/anniu.png", true);
        systemButtonImage = CachedImage.load("/xitonganniu.png", true);

        lockImage = CachedImage.load("/suotou.png", true);

        bestImage = CachedImage.load("zuigaofen.png", true);
        scoreImage = CachedImage.load("/num_score.png", true);


        movieFrames = new CachedImage[7];
        for (int i = 0; i < 7; i++) {
            movieFrames[i] = CachedImage.load("movie_" + i + ".png", true);
        }

        originX = 32; // 起始位置X坐标
        homeX = 32;
        // Shifts the strip left by two tile widths less 20 so chapters 5 and 6 come into the clip;
        // with 100-pixel tiles it is 32 - 200 + 20 = -148.
        scrollMax = originX 
                - movieFrames[1].getImage().getWidth() * 2 + 20;
        
        bgScrollX = 0;
        // 创建选项光标对象
        menu = new MenuCursor(1);

        // Text starts at 65, the top of the text window used by renderText, and scrolls by itself.
        textY = 65;
        textScrolling = true;
    }

    /**
     * Clearing chapterText makes the next state 0 update read and count the new chapter's text,
     * while textY restarts at the top.
     */
    private void resetChapter() {
        textY = 65;
        textScrolling = true;
        chapterText = null;
    }

    public void onInput(InputState input) {
        // State 0 acts only while canSelect is set: keys 3 and 4 switch from automatic to manual
        // text scrolling until onRelease, keys 5 and 6 change chapter with wraparound, key 1 opens
        // the system menu and key 2 confirms.
        if (state == 0) {
            if (canSelect) {
                //向上翻文字
                if (input.isPressed(3)) {
                    textScrollingUp = true;
                    textScrolling = false;
                } // 向下翻文字
                else if (input.isPressed(4)) {
                    textScrollingBack = true;
                    textScrolling = false;
                } // 向左移动
                else if (input.isPressed(5)) {
                    resetChapter();
                    // Moving left from chapter 0 wraps to 6, the last of the seven; moving right
                    // from 6 wraps to 0.
                    chapter--;
                    if (chapter < 0) {
                        chapter = 6;
                    }
                } // 向右移动
                else if (input.isPressed(6)) {
                    resetChapter();
                    chapter++;
                    if (chapter > 6) {
                        chapter = 0;
                    }
                } else if (input.isPressed(1)) {
                    state = 2;
                } else if (!input.isPressed(0) && input.isPressed(2)) {
                    if (chapter <= BattleScreen.chapter) {
                        state = 1;
                    }
                }
            }

        } else if (state == 1) {
            // Direction keys do nothing here; they are matched first so they cannot fall through
            // to the later branches.
            if (input.isPressed(3) || input.isPressed(4) || input.isPressed(5) || input.isPressed(6)) {
            } else if (input.isPressed(1)) {
                state = 0;
            } else if (input.isPressed(0)) {
                //判断这个关是未完成还是已经完成
                if (chapter == BattleScreen.chapter) {
                    // A chapter equal to the furthest one starts normal play; the else branch
                    // replays an earlier chapter in bonus mode, with BattleScreen.level naming it.
                    BattleScreen.chapter = chapter;
                    BattleScreen.bonusMode = false;
                } else {
                    BattleScreen.bonusMode = true;
                    BattleScreen.level = chapter;
                }
                //进入游戏
                GameEngine.getInstance().switchScene(
                        BattleScreen.getInstance(), null);
            } else if (input.isPressed(2)) {
            }
        } else if (state == 2) {
            // The menu index wraps over 0 to 3; key 2 on 0 resumes browsing, on 1 opens help, on 2
            // the sound setting, and on 3 stops the music and returns to the main menu.
            if (input.isPressed(3)) {
                menu.mapIndex--;
                if (menu.mapIndex < 0) {
                    menu.mapIndex = 3;
                }
            } else if (input.isPressed(4)) {
                menu.mapIndex++;
                if (menu.mapIndex > 3) {
                    menu.mapIndex = 0;
                }
            } else if (!input.isPressed(5) && !input.isPressed(6)) {
                if (input.isPressed(1)) {
                    state = 0;
                } else if (!input.isPressed(0) && input.isPressed(2)) {
                    if (menu.mapIndex == 0) {
                        state = 0;
                    } else if (menu.mapIndex == 1) {
                        state = 4;
                    } else if (menu.mapIndex == 2) {
                        state = 3;
                    } else if (menu.mapIndex == 3) {
                        //退出游戏，返回到主界面
                        GameEngine.getInstance().stopMusic();
                        GameEngine.getInstance().switchScene(MenuScreen.getInstance()
                                , null);
                    }
                }
            }
        } else if (state == 3) {
            // Keys 5, 6 and 2 all flip sound; hide restarts the music when it turns on and show
            // releases it when it turns off, while key 0 returns to the menu.
            if (input.isPressed(5) || input.isPressed(6) || input.isPressed(2)) {
                GameEngine.getInstance().soundOn = !GameEngine.getInstance().soundOn;
                if (GameEngine.getInstance().soundOn) {
                    hide();
                } else {
                    show();
                }
            } else if (input.isPressed(0)) {
                state = 2;
            }

        } else if (state == 4) {
            handleHelpInput(input);
        }

    }

    /**
     * When a key is released, manual scrolling stops and the automatic scroll resumes.
     */
    public void onRelease(InputState input) {
        if (state == 0) {
            if (input.isAnyPressed()) {
                textScrollingUp = false;
                textScrollingBack = false;
                textScrolling = true;
            }
        }
    }

    public void paint(Graphics g) {
        // Layers are painted back to front: city frame, scrolled background, buildings or lock,
        // tile strip, cursor, then the overlay for the current state.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        frameCityImage.draw(g, 0, 0, 0);
        //全局选关界面的BG动画

        g.setClip(30, 20, ScreenSize.width - 60, ScreenSize.height - 30);
        bgCityImage.draw(g, bgScrollX, 15, 0);

        // Only a reached chapter shows its buildings; a locked one gets the lock image with a
        // caption centred on screen.
        if (chapter <= BattleScreen.chapter) {
            g.setClip(30, 20, 180, 286);
            for (int i = 0; i < bgSprites.length; i++) {
                bgSprites[i].draw(g, bgScrollX + chapterLayout[i][0], chapterLayout[i][1]);
            }
        } else {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            lockImage.draw(g, ScreenSize.width / 2, ScreenSize.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            String string = "未解锁";
            DrawUtil.drawWrappedText(g, string.toCharArray(),
                    GameEngine.getInstance().font, ScreenSize.fontHeight, 0, 
                    ScreenSize.width, ScreenSize.width / 2 - GameEngine.getInstance().font.stringWidth(string) / 2,
                    ScreenSize.height / 2 + 25, 0, 0, 0, ScreenSize.width, ScreenSize.height, 0xE9D3B0, true, true, 0x482818);
        }

        //前景
        if (ScreenSize.width <= 240) {
            // Screens 240 pixels wide or less start the strip clip at x 30, wider ones at 60; the
            // height of half a tile lets only one half of each tile show.
            g.setClip(30, 22, ScreenSize.width - 64, movieFrames[0].getImage().getHeight() / 2);
        } else {
            g.setClip(60, 22, ScreenSize.width - 64, movieFrames[0].getImage().getHeight() / 2);
        }
        for (int i = 0; i < 7; i++) {
            if (i == chapter) {
                movieFrames[i].draw(g, originX + i * movieFrames[i].getImage().getWidth(), 22, 0);
            } else {
                // Unselected tiles are raised by half their height, so the clip shows their lower
                // half while the selected tile shows its upper half.
                movieFrames[i].draw(g, originX + i * movieFrames[i].getImage().getWidth(), 22 - movieFrames[0].getImage().getHeight() / 2, 0);
            }
        }
        Cursor.getInstance().render(g);

        if (state == 0) {
            // Chapter text and the confirm hint appear only for reached chapters; the system
            // button is drawn in every case.
            if (chapter <= BattleScreen.chapter) {
                renderText(g);
            }
            g.setClip(ScreenSize.width - systemButtonImage.getImage().getWidth(),
                    ScreenSize.height - systemButtonImage.getImage().getHeight(),
                    systemButtonImage.getImage().getWidth(), systemButtonImage.getImage().getHeight());

            systemButtonImage.draw(g, ScreenSize.width - systemButtonImage.getImage().getWidth(),
                    ScreenSize.height - systemButtonImage.getImage().getHeight(), 0);

            if (chapter <= BattleScreen.chapter) {
                String string = "确认键选择关卡";
                DrawUtil.drawWrappedText(g, string.toCharArray(),
                        GameEngine.getInstance().font, ScreenSize.fontHeight, 0, 
                        ScreenSize.width, ScreenSize.width / 2 - GameEngine.getInstance().font.stringWidth(string) / 2,
                        ScreenSize.height - ScreenSize.fontHeight - 5, 0, 0, 0, ScreenSize.width, ScreenSize.height, 0x1FF303, true, true, 0x482818);
            }
        }
        if (state == 2) {
            menu.render(g);
        }

        if (state == 1) {//表示确认键已选中本BG场景
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            chartSprites[chapter].draw(g, ScreenSize.width / 2, ScreenSize.height / 2);
            // progressImage holds six equal columns, one per stage; the clip fits one column and
            // the image is shifted left by stage columns. With a 360-pixel-wide image and stage 2
            // it moves 120 pixels, so the third column shows.
            if (chapter == BattleScreen.chapter) {
                g.setClip(ScreenSize.width / 4 - 10, ScreenSize.height / 2 + 10,
                        progressImage.getImage().getWidth() / 6, progressImage.getImage().getHeight());
                progressImage.draw(g, ScreenSize.width / 4 - 10 - BattleScreen.stage * progressImage.getImage().getWidth() / 6,
                        ScreenSize.height / 2 + 10, 0);
            } else if (chapter < BattleScreen.chapter) {
                // A passed chapter shows its best score from BattleScreen.highScores instead of
                // progress.
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                bestImage.draw(g, ScreenSize.width / 4, ScreenSize.height / 5 * 3, 0);
                DrawUtil.drawNumber(g, scoreImage.getImage(), BattleScreen.highScores[chapter], 0,
                        ScreenSize.width / 2 + 2, ScreenSize.height / 5 * 3, -2, 1, 0, false, null, 4);
            }

            // The button image holds two halves: its left half is clipped in at the bottom left,
            // and drawing the whole image against the right edge puts its right half into the
            // second clip.
            g.setClip(0, ScreenSize.height - buttonImage.getImage().getHeight(),
                    buttonImage.getImage().getWidth() / 2, buttonImage.getImage().getHeight());
            buttonImage.draw(g, 0, ScreenSize.height - buttonImage.getImage().getHeight(), 0);

            g.setClip(ScreenSize.width - buttonImage.getImage().getWidth() / 2, ScreenSize.height - buttonImage.getImage().getHeight(),
                    buttonImage.getImage().getWidth(), buttonImage.getImage().getHeight());
            buttonImage.draw(g, ScreenSize.width - buttonImage.getImage().getWidth(), ScreenSize.height - buttonImage.getImage().getHeight(), 0);
        }

        if (state == 4) {
            renderHelp(g);
        }
        if(state == 3){
            g.setClip(0,0,ScreenSize.width,ScreenSize.height);
            g.setColor(0x161616);
            g.fillRect(0,0,ScreenSize.width,ScreenSize.height);
            // Builds a label such as 声音:< 开 > and centres it by its measured width.
            StringBuffer stringBuffer = new StringBuffer("声音:< ");
            if (GameEngine.getInstance().soundOn) {
                stringBuffer.append("开");
            } else {
                stringBuffer.append("关");
            }
            stringBuffer.append(" >");
            int stringWidth = GameEngine.getInstance().font.stringWidth(stringBuffer.toString());
            DrawUtil.drawWrappedText(g, stringBuffer.toString().toCharArray(),
                    GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width - 8,
                    ScreenSize.width / 2 - stringWidth / 2, ScreenSize.height / 2 - ScreenSize.fontHeight / 2,
                    0, 0, 0, ScreenSize.width, ScreenSize.height, 0xffffff, true, false, 0);
            // Only the left half of the button image is drawn in this state.
            g.setClip(0,ScreenSize.height-buttonImage.getImage().getHeight(),buttonImage.getImage().getWidth()/2,buttonImage.getImage().getHeight());
            buttonImage.draw(g,0,ScreenSize.height-buttonImage.getImage().getHeight(),0);
        }
    }

    /**
     * Holds the wrapped line count of help.txt; 0 means not yet counted, and renderHelp fills it
     * on its first paint.
     */
    public int helpPageCount;
    /**
     * Vertical offset of the help text: 0 at the top, growing negative as pages move down.
     */
    public int helpScrollY;

    private void renderHelp(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        int margin = 24;
        int margin2 = ScreenSize.unit;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // help.txt is read again on every paint; only its line count is cached.
        String text = GameEngine.getInstance().systemInfo.readText("help.txt");
        if (helpPageCount == 0) {
            helpPageCount = DrawUtil.countLines(text.toCharArray(),
                    GameEngine.getInstance().font, 0, 
                    ScreenSize.width - ScreenSize.unit * 2);
        }
        // Text is clipped to a window inset by ScreenSize.unit at the sides and 24 at top and
        // bottom, and helpScrollY shifts where it starts.
        DrawUtil.drawWrappedText(g, text.toCharArray(), 
                GameEngine.getInstance().font,
                ScreenSize.fontHeight, 0, ScreenSize.width - margin2 * 2,
                margin2, margin + helpScrollY, 0, margin2, margin,
                ScreenSize.width - margin2 * 2, ScreenSize.height - margin * 2, 
                0x000000, false, false, 0);
        GameEngine.getInstance().resetClip(g);

        g.setClip(0, ScreenSize.height - buttonImage.getImage().getHeight(),
                buttonImage.getImage().getWidth() / 2, buttonImage.getImage().getHeight());
        buttonImage.draw(g, 0, ScreenSize.height - buttonImage.getImage().getHeight(), 0);
    }

    /**
     * One page is the number of whole lines that fit the height less two 24-pixel margins; with a
     * 320 height and a 16-pixel font that is 272 / 16 = 17 lines, or 272 pixels. Key 3 scrolls up
     * a page, key 4 scrolls down while text remains, and key 0 returns to the menu.
     */
    public void handleHelpInput(InputState input) {
        int margin = 24;
        if (input.isPressed(0)) {
            state = 2;
        } else if (input.isPressed(3)) {
            // When a page up would pass the top, the offset snaps to 0 instead.
            if (helpScrollY + ((ScreenSize.height - margin * 2)
                    / ScreenSize.fontHeight) * ScreenSize.fontHeight < 0) {
                helpScrollY += ((ScreenSize.height - margin * 2)
                        / ScreenSize.fontHeight) * ScreenSize.fontHeight;
            } else {
                helpScrollY = 0;
            }
        } else if (input.isPressed(4)) {
            // Scrolls down one page only while text remains below the current page.
            if (helpPageCount * ScreenSize.fontHeight + helpScrollY
                    - ((ScreenSize.height - margin * 2)
                    / ScreenSize.fontHeight) * ScreenSize.fontHeight > 0) {
                helpScrollY -= ((ScreenSize.height - margin * 2)
                        / ScreenSize.fontHeight) * ScreenSize.fontHeight;
            }
        } else if (input.isPressed(2)) {
        }
    }

    public void start() {
    }

    /**
     * Strip position that brings chapters 5 and 6 into view; enter computes it from the tile
     * width.
     */
    private int scrollMax;

    //将关卡总目录中的当前关卡坐标和公司秀坐标进行联合
    public void update() {
        // In state 0 each update loads the chapter text when needed, aims the hand cursor, moves
        // the background and strip, drives the building sprites and scrolls the text.
        if (state == 0) {
            if (chapterText == null) {
                // The text comes from chapterN.txt, N being the shown chapter, and is counted at
                // the same width renderText wraps at.
                chapterText = GameEngine.getInstance().systemInfo.readText("chapter" + chapter + ".txt");
                textLines = DrawUtil.countLines(chapterText.toCharArray()
                        , GameEngine.getInstance().font, 0, ScreenSize.width - 80);
            }
            // Only the cursor's target is stored here; its movement comes from Cursor.update.
            Cursor.getInstance().setTarget(chapterOffsets[chapter], cursorY);
            // Moves bgScrollX toward the chapter's third chapterLayout value through
            // DrawUtil.approach with 3.
            bgScrollX = DrawUtil.approach(bgScrollX, chapterLayout[chapter][2], 3);
            // Chapters 5 and 6 sit off the right edge, so the strip slides to scrollMax. All
            // others slide back to homeX, which is 32.
            if (chapter != 5 && chapter != 6) {
                originX = DrawUtil.approach(originX, homeX, 3);
                if (originX == homeX) {
                    canSelect = true;
                } else {
                    canSelect = false;
                }
            } else {
                originX = DrawUtil.approach(originX, scrollMax, 3);
                if (originX == scrollMax) {
                    canSelect = true;
                } else {
                    canSelect = false;
                }
            }
            if (chapter == 0){
                originX = DrawUtil.approach(originX, homeX, 3);
                if (originX == homeX) {
                    canSelect = true;
                } else {
                    canSelect = false;
                }
            }
            // Every reached chapter's building is updated each frame; only the selected one is in
            // state 1.
            for (int i = 0; i < bgSprites.length; i++) {
                if (i == chapter) {
                    bgSprites[i].setState(1);
                } else {
                    bgSprites[i].setState(0);
                }
                bgSprites[i].update();
            }
            updateTextScroll();
        }
        if (state == 1) {
            // A passed chapter is set to state 5 and not updated; the furthest chapter shows the
            // state for BattleScreen.stage and keeps animating.
            if (chapter < BattleScreen.chapter) {
                chartSprites[chapter].setState(5);
            } else {
                chartSprites[chapter].setState(BattleScreen.stage);
                chartSprites[chapter].update();
            }
        }

        if (state == 2) {
            menu.moveCursor();
        }
    }

    private void renderText(Graphics g) {
        // Text is clipped to a window 124 pixels tall from y 65 and inset 40 pixels on each side,
        // and textY moves the text inside it.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (chapterText != null) {
            DrawUtil.drawWrappedText(g, chapterText.toCharArray(),
                    GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width - 80, 40, textY, 0,
                    40, 65, ScreenSize.width - 80, 124, 0xFFFFFF, true, false, 0);
        }
    }

    /**
     * 更新文字滚动
     */
    private void updateTextScroll() {
        // The automatic scroll moves up one pixel per scrollInterval until the last line reaches
        // the window top. With 5 lines and a 16-pixel font the floor is 65 - 4 * 16 = 1, so at 200
        // ms a step it takes about 13 seconds.
        if (textScrolling) {
            if (textY > 65 - (textLines - 1) * ScreenSize.fontHeight
                    && System.currentTimeMillis() - lastScrollTime >= scrollInterval) {
                textY--;
                lastScrollTime = System.currentTimeMillis();
            }
        }
        if (textScrollingUp) {
            // Manual scrolling back moves 4 pixels per update and is clamped at 69, four pixels
            // below the starting 65.
            if (textY <= 69) {
                textY += 4;
                if (textY > 69) {
                    textY = 69;
                }
            }
        }
        if (textScrollingBack) {
            // Manual scrolling forward moves 4 pixels per update and is clamped to the same floor
            // as the automatic scroll.
            if (textY > 65 - (textLines - 1) * ScreenSize.fontHeight) {
                textY -= 4;
                if (textY < 65 - (textLines - 1) * ScreenSize.fontHeight) {
                    textY = 65 - (textLines - 1) * ScreenSize.fontHeight;
                }
            }
        }
    }
}
