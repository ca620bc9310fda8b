/*
 * Runs one round of a match-three block game on a 10 by 10 board, along with the start, pause,
 * help, sound, time-up and credits screens drawn over it, all selected by the int field state. The
 * board is columns, one Vector of Block per column with index 0 at the bottom; the tile map
 * decides which slots are playable, and the other slots hold type-9 placeholders. Each frame,
 * onInput and onRelease change the cursor, selection and phase; update advances timers, removes
 * runs through resolveMatches, tops columns up with refillColumns and re-sorts placeholders with
 * collapseColumns; paint draws everything back to front. Cleared blocks mark ExplosionEffect
 * cells, and a stage counts as cleared once every cell is marked and the BounceBlock effect
 * reaches state 3. One shared instance serves every stage, so enter must run before update or
 * paint to load the art and reset the per-round fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleScreen extends Screen {
  /**
   * Wall-clock time when the player left the start screen; elapsed play time is measured from
   * here, less pausedTotal.
   */
  private long startMillis;

  /**
   * Round length in milliseconds, set by enter: 500000 in normal rounds and 250000 in bonus
   * rounds.
   */
  private long timeLimit;

  /**
   * Ten values read per stage and used as five x,y pairs, which paint adds to the centring offsets
   * to place the five worker sprites.
   */
  public int[] workerOffsets;

  private AnimatedSprite chartSprite;

  private CachedImage progressBar;

  public CreditsScreen creditsScreen;

  /**
   * Screen mode: 0 start screen, 1 playing, 2 pause menu, 3 sound toggle, 4 time up, 5 credits, 6
   * help; update, paint and onInput each branch on it.
   */
  public int state;

  /**
   * Set when menu item 4 or 5 is chosen, so that the next key 0 leaves the round and key 1
   * cancels; because it is static, it outlives the instance's round.
   */
  public static boolean confirmPending = false;

  private static BattleScreen instance;

  /**
   * In bonus mode, level picks the map, chart and character, the round is half as long, no type-8
   * block is ever added, and update never checks for a cleared stage.
   */
  public static boolean bonusMode;

  public static int level;

  /**
   * Best score per level, indexed by level, so level must stay within 0..6; it is raised when time
   * runs out and then saved through GameEngine.saveRecords.
   */
  public static int[] highScores = {0, 0, 0, 0, 0, 0, 0};

  /**
   * Left edge of the 200 by 200 pixel board, centred for a 240 by 320 layout; on a 240 by 320
   * screen boardX is 0 and boardY is 100.
   */
  public int boardX;

  public int boardY;

  /**
   * Ten columns, each a Vector of Block indexed by row with row 0 at the bottom; refillColumns
   * tops each one back up to ten, and the row-wise scans and cursor code index rows 0 to 9
   * directly.
   */
  public Vector[] columns;

  /**
   * Cursor position in board cells; moveCursor keeps these and the on-screen Cursor in step.
   */
  private int cursorCol;

  private int cursorRow;

  /**
   * Block picked with key 2; swapWith moves it, and flushGroup prefers it as the spot for a new
   * special block.
   */
  private Block selectedGem;

  /**
   * Neighbour that selectedGem was last swapped with, which flushGroup also prefers for a special
   * block.
   */
  private Block swapGem;

  /**
   * Cursor position just before the last swap, which undoSwap swaps back to.
   */
  private int prevCol;

  private int prevRow;

  /**
   * Time of the last auto-repeat cursor step, so that repeats come at least 200 ms apart.
   */
  private long lastMoveTime;

  /**
   * When the current direction key went down; once it has been held for 500 ms, continueSlide
   * switches to auto-repeat.
   */
  private long keyDownTime;

  /**
   * Board phase during play: 0 idle, 1 block selected, 2 swap waiting for its match check, 3
   * waiting for cleared blocks to settle, 4 sweep in progress.
   */
  public int phase;

  /**
   * Sweep shape read by sweepDrag: 1 clears along the row in both directions, 2 also clears up and
   * down the column.
   */
  public static int dragMode;

  /**
   * Time of the last sweep step; sweep steps run at least 200 ms apart.
   */
  private long lastDragTime;

  private int dragCol;

  private int dragRow;

  /**
   * Progress markers indexed [col][row], created only where the tile map marks a cell playable;
   * addDot moves a marker to stage 1, and stage 2 is what countReady counts.
   */
  private ExplosionEffect[][] cells;

  /**
   * BounceBlock created by checkMarker when the type-8 block is taken; its state 3 is one
   * condition of isStageCleared.
   */
  private BounceBlock effect;

  public TileLayer tileMap;

  public CachedImage background;

  public MenuCursor menu;

  private AnimatedSprite characterSprite;

  private CachedImage itemImage;

  /**
   * LightningEffect instances added by sweepDrag and dropped by removeFinishedParticles.
   */
  private Vector particles;

  public static int chapter;

  public static int stage;

  private AnimatedSprite beltSprite;

  private AnimatedSprite gear0Sprite;

  private AnimatedSprite gear1Sprite;

  private AnimatedSprite elevatorSprite;

  private AnimatedSprite[] workerSprites;

  private AnimatedSprite winSprite;

  private AnimatedSprite timeUpSprite;

  private CachedImage timeBar;

  private CachedImage scoreImage;

  public static int score;

  /**
   * One SlidingBlock per addDot call; within a round nothing removes entries, and only enter
   * replaces the Vector.
   */
  private Vector dots;

  public AudioPlayer music;

  private CachedImage menuImage;

  private CachedImage bestImage;

  private CachedImage buttonImage;

  /**
   * Horizontal gap in pixels between the time bar and the score digits.
   */
  private int scoreGap;

  /**
   * SlidingPanel instances, one spawned for each ten marks and removed once its state becomes 1.
   */
  private Vector bubbles;

  /**
   * Number of playable cells counted by enter; half of it is the threshold at which refillColumns
   * adds the type-8 block.
   */
  public int cellCount;

  /**
   * 1 while a direction key is held, reset by onRelease; continueSlide auto-repeats only while it
   * is 1.
   */
  private int swipeState;

  /**
   * Held direction: 0 toward higher rows, 1 toward lower rows, 2 toward lower columns, 3 toward
   * higher columns.
   */
  private int swipeDir;

  /**
   * Number of wrapped help lines; 0 means drawHelp has not measured them yet.
   */
  public int helpHeight = 0;

  /**
   * Vertical offset of the help text, always zero or negative and a whole number of lines.
   */
  public int helpScroll = 0;

  private boolean blinkOn;

  /**
   * Set after the single first step of a key press so that continueSlide does not step again
   * before auto-repeat begins.
   */
  public boolean moved;

  /**
   * When blinkOn last toggled.
   */
  private long blinkTime;

  /**
   * When the pause menu was first shown in the current pause, or 0 when no pause is being timed.
   */
  private long pauseStart = 0;

  private long elapsed = 0;

  /**
   * Total paused milliseconds subtracted from wall-clock time, so that time spent in menus does
   * not use up the round.
   */
  private long pausedTotal = 0;

  private boolean paused = false;

  /**
   * Pixels cut from the right of the time bar, in proportion to elapsed time.
   */
  public int barProgress;

  public int bonusCount;

  /**
   * Marks added since the last SlidingPanel was spawned.
   */
  private int dotCount;

  public boolean finished;

  /**
   * These four counters hold how far sweepDrag has already reached from the start cell in each
   * direction; a value that carries a direction past the board edge means that direction is
   * finished.
   */
  private int dragUpSteps = 0;

  private int dragDownSteps = 0;

  private int dragRightSteps = 0;

  private int dragLeftSteps = 0;

  /**
   * Ensures that refillColumns adds at most one type-8 block per round.
   */
  private boolean extraAdded;

  /**
   * True while effect is being updated and drawn; cleared when the win animation comes round.
   */
  public boolean effectActive;

  /**
   * Set once a type-8 block has been seen, and stays set until enter runs again.
   */
  public boolean markerFound;

  /**
   * Column and scan row of the type-8 block that checkMarker is tracking.
   */
  public int markerCol = 0;

  public int markerRow = 0;

  /**
   * Cursor position saved when the pause menu opens and restored when play resumes.
   */
  public int savedCol;

  public int savedRow;

  /**
   * Releases every sprite and image that enter loaded, and drops the music player through show;
   * the fields are left null, so enter must run again before the next paint or update.
   */
  public void dispose() {
    beltSprite.dispose();
    beltSprite = null;
    gear0Sprite.dispose();
    gear0Sprite = null;
    gear1Sprite.dispose();
    gear1Sprite = null;
    elevatorSprite.dispose();
    elevatorSprite = null;
    characterSprite.dispose();
    characterSprite = null;
    itemImage = CachedImage.release(itemImage);
    for (int i = 0; i < workerSprites.length; i++) {
      workerSprites[i].dispose();
      workerSprites[i] = null;
    }
    buttonImage = CachedImage.release(buttonImage);
    winSprite.dispose();
    winSprite = null;
    timeUpSprite.dispose();
    timeUpSprite = null;
    chartSprite.dispose();
    chartSprite = null;
    dots = null;
    if (effect != null)
      effect.dispose();
    progressBar = CachedImage.release(progressBar);
    if (creditsScreen != null)
      creditsScreen.dispose();
    // cells is 10 by 10, so bounding columns by cells.length and rows by cells[row].length covers
    // the same square.
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++) {
        if (cells[col][row] != null)
          cells[col][row].dispose();
      } 
    } 
    background = CachedImage.release(background);
    menu.releaseImages();
    timeBar = CachedImage.release(timeBar);
    scoreImage = CachedImage.release(scoreImage);
    menuImage = CachedImage.release(menuImage);
    bestImage = CachedImage.release(bestImage);
    show();
  }

  /**
   * Creates the battle music player if none exists and plays it when sound is on, then defers to
   * Screen.hide; enter and the sound toggle call it to start the music.
   */
  public void hide() {
    if (music == null)
      music = new AudioPlayer("/battle.mid", "audio/midi", true, true);
    if (GameEngine.getInstance().soundOn)
      music.play();
    super.hide();
  }

  /**
   * Releases and drops the music player, then defers to Screen.show; dispose and the sound toggle
   * call it to stop the music.
   */
  public void show() {
    if (music != null) {
      music.release();
      music = null;
    }
    super.show();
  }

  /**
   * Creates the single shared instance on first use; passing this same instance to switchScene is
   * how a stage is restarted or advanced.
   */
  public static BattleScreen getInstance() {
    if (instance == null)
      instance = new BattleScreen();
    return instance;
  }

  /**
   * Prepares a round: picks the time limit, resets timers and counters, loads all the art, builds
   * the cell markers from the tile map, fills a board free of runs and centres the cursor. The
   * params argument is not read.
   */
  public void enter(Vector params) {
    if (!bonusMode) {
      timeLimit = 500000L;
    } else {
      timeLimit = 250000L;
      bestImage = CachedImage.load("zuigaofen.png", true);
    }
    cellCount = 0;
    hide();
    markerFound = false;
    state = 0;
    menuImage = CachedImage.load("/caidan.png", true);
    finished = false;
    markerRow = 0;
    elapsed = 0L;
    pauseStart = 0L;
    bonusCount = 0;
    barProgress = 0;
    pausedTotal = 0L;
    startMillis = 0L;
    phase = 0;
    paused = false;
    dotCount = 0;
    progressBar = CachedImage.load("/building_progress.png", true);
    menu = new MenuCursor(0);
    // Worker positions come from a per-stage key, so chapter 2 stage 3 reads e2l3.worker.
    workerOffsets = GameEngine.getInstance().systemInfo.readIntArray(
        new StringBuffer().append("e").append(chapter).append("l").append(stage).append(".worker")
            .toString());
    String[] chapterAnimations = GameEngine.getInstance().systemInfo.readStringArray("aniChapter");
    // Normal rounds play the chapter's character animation to stage; bonus rounds pick the
    // animation by level and play it to 4.
    if (!bonusMode) {
      characterSprite = new AnimatedSprite(
          new StringBuffer().append("/").append(chapterAnimations[chapter]).append(".sprite")
              .toString(),
          new StringBuffer().append("/").append(chapterAnimations[chapter]).append(".png")
              .toString(),
          true);
      characterSprite.playTo(stage);
    } else {
      characterSprite = new AnimatedSprite(
          new StringBuffer().append("/").append(chapterAnimations[level])
              .append(".sprite").toString(),
          new StringBuffer().append("/").append(chapterAnimations[level])
              .append(".png").toString(),
          true);
      characterSprite.playTo(4);
    }
    beltSprite = new AnimatedSprite("/ani_battle_belt.sprite", "ani_battle_belt.png", true);
    gear0Sprite = new AnimatedSprite("/ani_battle_gear0.sprite", "ani_battle_gear0.png", true);
    gear0Sprite.setSpeed(120);
    gear1Sprite = new AnimatedSprite("/ani_battle_gear1.sprite", "ani_battle_gear1.png", true);
    gear1Sprite.setSpeed(110);
    elevatorSprite = new AnimatedSprite("/ani_battle_elevator.sprite", "ani_battle_elevator-.png",
        true);
    itemImage = CachedImage.load("/shiwu.png", true);
    buttonImage = CachedImage.load("/anniu.png", true);
    workerSprites = new AnimatedSprite[5];
    for (int i = 0; i < workerSprites.length; i++) {
      workerSprites[i] = new AnimatedSprite(
          new StringBuffer().append("/worker_").append(i).append(".sprite").toString(),
          new StringBuffer().append("worker_").append(i).append(".png").toString(), true);
    }
    // The chart animation is chosen by level in bonus rounds and by chapter otherwise.
    chartSprite = new AnimatedSprite(
        new StringBuffer().append("/chart_").append(bonusMode ? level : chapter).append(".sprite").toString(),
        new StringBuffer().append("chart_").append(bonusMode ? level : chapter).append(".png").toString(), true);
    winSprite = new AnimatedSprite("/shengli.sprite", "shengli.png", true);
    timeUpSprite = new AnimatedSprite("/shijianhaojin.sprite", "shijianhaojin.png", true);
    scoreGap = 5;
    timeBar = CachedImage.load("/time_bar.png", true);
    scoreImage = CachedImage.load("/num_score.png", true);
    particles = new Vector();
    dots = new Vector();
    bubbles = new Vector();
    background = CachedImage.load("/bg_battle.png", true);
    loadTileMap();
    extraAdded = false;
    effect = null;
    effectActive = false;
    boardX = (ScreenSize.width - 240) / 2;
    boardY = 100 + (ScreenSize.height - 320) / 2;
    // The row is flipped for the map lookup because map y grows downward while row 0 is the
    // bottom: row 0 reads y 144 and row 9 reads y 0.
    this.cells = new ExplosionEffect[10][10];
    for (int row = 0; row < this.cells.length; row++) {
      for (int col = 0; col < this.cells[row].length; col++) {
        if (this.tileMap.isBlocked(col * 16, (10 - row - 1) * 16)) {
          this.cells[col][row] = new ExplosionEffect(col, row);
          cellCount++;
        }
      }
    }
    // fillBoard needs tileMap and cells in place; moveCursor(5, 5) puts the cursor at pixel boardX
    // + 110, boardY + 90.
    fillBoard();
    moveCursor(5, 5);
    // Reset after fillBoard because the startup passes of resolveMatches still add to score.
    score = 0;
    finished = false;
  }

  /**
   * Loads the layout map with 16-pixel tiles: normal rounds use e<chapter>l<stage>.map, so chapter
   * 1 stage 4 loads e1l4.map, and bonus rounds use e<level>l0.map.
   */
  private void loadTileMap() {
    if (!bonusMode) {
      tileMap = new TileLayer(
          new String[] {new StringBuffer().append("e").append(chapter).append("l").append(stage)
              .append(".map").toString()},
          "tile.map", "tile.png", 16, 8, false);
    } else {
      tileMap = new TileLayer(
          new String[] {new StringBuffer().append("e").append(level).append("l").append("0")
              .append(".map").toString()},
          "tile.map", "tile.png", 16, 8, false);
    }
  }

  /**
   * Builds the starting board, giving playable slots a type from DrawUtil.randomInRange(0, 5) and
   * every other slot a type-9 placeholder, then keeps removing runs in startup mode, refilling and
   * collapsing until resolveMatches(true) reports nothing removed.
   */
  private void fillBoard() {
    this.columns = new Vector[10];
    for (int col = 0; col < this.columns.length; col++) {
      this.columns[col] = new Vector(10);
      for (int row = 0; row < 10; row++) {
        int tileType;
        if (this.tileMap.isBlocked(col * 16, (10 - row - 1) * 16)) {
          tileType = DrawUtil.randomInRange(0, 5);
        } else {
          tileType = 9;
        }
        this.columns[col].addElement(new Block(tileType, col, row, false, 0L));
      }
    }
    while (resolveMatches(true)) {
      // No drop delay at startup, since nothing is shown yet.
      refillColumns(false);
      // Reapplies each block's index as its target until isSettled holds, so the loop ends only
      // once every Block reports isAtTarget.
      while (!isSettled()) {
        for (int colIdx = 0; colIdx < this.columns.length; colIdx++) {
          for (int rowIdx = 0; rowIdx < this.columns[colIdx].size(); rowIdx++) {
            ((Block) this.columns[colIdx].elementAt(rowIdx)).setTarget(colIdx, rowIdx);
          }
        }
      }
      collapseColumns();
      while (!isSettled()) {
        for (int colIdx = 0; colIdx < this.columns.length; colIdx++) {
          for (int rowIdx = 0; rowIdx < this.columns[colIdx].size(); rowIdx++) {
            ((Block) this.columns[colIdx].elementAt(rowIdx)).setTarget(colIdx, rowIdx);
          }
        }
      }
    }
  }

  /**
   * Converts a board cell to the pixel centre of its 20-pixel square, flipping the row: column 2
   * row 0 maps to boardX + 50, boardY + 190.
   */
  private void moveCursor(int col, int row) {
    cursorCol = col;
    cursorRow = row;
    Cursor.getInstance().setTarget(
        boardX + cursorCol * 20 + 10,
        boardY + 200 - cursorRow * 20 - 10);
  }

  /**
   * Draws back to front: background and machinery, cell markers (normal rounds only), blocks,
   * lightning, marks and panels, the active effect, gears, score, cursor, workers and the time
   * bar, then whichever overlay state selects; later layers cover earlier ones.
   */
  public void paint(Graphics g) {
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.setColor(0);
    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    background.draw(g, 0, 0, 0);
    elevatorSprite.draw(g, 230 + (ScreenSize.width - 240) / 2,
        245 + (ScreenSize.height - 320) / 2);
    beltSprite.draw(g, 115 + (ScreenSize.width - 240) / 2,
        310 + (ScreenSize.height - 320) / 2);
    characterSprite.draw(g, 120 + (ScreenSize.width - 240) / 2,
        89 + (ScreenSize.height - 320) / 2);
    itemImage.draw(g, 196 + (ScreenSize.width - 240) / 2,
        54 + (ScreenSize.height - 320) / 2, 0);
    if (!bonusMode) {
      for (int row = 0; row < this.cells.length; row++) {
        for (int col = 0; col < this.cells[row].length; col++) {
          if (this.cells[col][row] != null)
            this.cells[col][row].render(g);
        }
      }
    }
    for (int col = 0; col < this.columns.length; col++) {
      for (int row = 0; row < this.columns[col].size(); row++)
        ((Block) this.columns[col].elementAt(row)).draw(g);
    }
    if (this.particles != null) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      for (int i = 0; i < this.particles.size(); i++)
        ((LightningEffect) this.particles.elementAt(i)).draw(g);
    }
    if (!bonusMode) {
      if (this.dots != null)
        for (int i = 0; i < this.dots.size(); i++)
          ((SlidingBlock) this.dots.elementAt(i)).draw(g);
      if (this.bubbles != null)
        for (int i = 0; i < this.bubbles.size(); i++)
          ((SlidingPanel) this.bubbles.elementAt(i)).render(g);
    }
    if (effectActive) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      effect.draw(g);
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    this.gear0Sprite.draw(g, 14 + (ScreenSize.width - 240) / 2,
        310 + (ScreenSize.height - 320) / 2);
    this.gear1Sprite.draw(g, 220 + (ScreenSize.width - 240) / 2,
        298 + (ScreenSize.height - 320) / 2);
    // The score sits just right of the time bar, separated by scoreGap.
    DrawUtil.drawNumber(g, this.scoreImage.getImage(), score, 0,
        4 + this.timeBar.getImage().getWidth() + this.scoreGap, -2, -2, 1, 0,
        false, null, 4);
    Cursor.getInstance().render(g);
    if (!bonusMode) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      this.workerSprites[0].draw(g, workerOffsets[0] + (ScreenSize.width - 240) / 2,
          workerOffsets[1] + (ScreenSize.height - 320) / 2);
      this.workerSprites[2].draw(g, workerOffsets[2] + (ScreenSize.width - 240) / 2,
          workerOffsets[3] + (ScreenSize.height - 320) / 2);
      this.workerSprites[1].draw(g, workerOffsets[4] + (ScreenSize.width - 240) / 2,
          workerOffsets[5] + (ScreenSize.height - 320) / 2);
      this.workerSprites[3].draw(g, workerOffsets[6] + (ScreenSize.width - 240) / 2,
          workerOffsets[7] + (ScreenSize.height - 320) / 2);
      this.workerSprites[4].draw(g, workerOffsets[8] + (ScreenSize.width - 240) / 2,
          workerOffsets[9] + (ScreenSize.height - 320) / 2);
    }
    // The clip trims barProgress pixels off the right of the time bar, so the bar shrinks as time
    // runs out; the full-screen clips set before later draws lift this limit again.
    g.setClip(4, 3, this.timeBar.getImage().getWidth() - this.barProgress, this.timeBar
        .getImage().getHeight());
    this.timeBar.draw(g, 4, 3, 0);
    // The corner menu icon appears in every state except the start screen.
    if (this.state != 0) {
      g.setClip(ScreenSize.width - this.menuImage.getImage().getWidth(),
          ScreenSize.height - this.menuImage.getImage().getHeight(), this.menuImage
              .getImage().getWidth(),
          this.menuImage.getImage().getHeight());
      this.menuImage.draw(g,
          ScreenSize.width - this.menuImage.getImage().getWidth(),
          ScreenSize.height - this.menuImage.getImage().getHeight(), 0);
    }
    if (this.state == 0) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      chartSprite.draw(g, ScreenSize.width / 2, ScreenSize.height / 2);
      if (!bonusMode) {
        // progressBar holds six equal frames side by side; the clip shows one frame width and the
        // image is shifted left by stage frames, so a 300-pixel strip at stage 2 is drawn 100
        // pixels to the left.
        g.setClip(ScreenSize.width / 4 - 10, ScreenSize.height / 2 + 10,
            progressBar.getImage().getWidth() / 6, progressBar.getImage().getHeight());
        progressBar.draw(g, ScreenSize.width / 4 - 10 - stage
            * progressBar.getImage().getWidth() / 6, ScreenSize.height / 2 + 10, 0);
      } else {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        bestImage.draw(g, ScreenSize.width / 4, ScreenSize.height / 5 * 3, 0);
        DrawUtil.drawNumber(g, scoreImage.getImage(), highScores[level], 0, ScreenSize.width
            / 2 + 2, ScreenSize.height / 5 * 3, -2, 1, 0, false, null, 4);
      }
      String prompt = "按下确认键开始";
      DrawUtil.drawWrappedText(g, prompt.toCharArray(), GameEngine.getInstance().font,
          ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width / 2
              - GameEngine.getInstance().font.stringWidth(prompt) / 2,
          ScreenSize.height - ScreenSize.fontHeight - 3, 0, 0, 0, ScreenSize.width,
          ScreenSize.height, 15324080, true, true, 4728856);
      // While blinkOn is set, the prompt is drawn a second time over the first in other colours,
      // so it flashes as update toggles blinkOn every 500 ms.
      if (blinkOn)
        DrawUtil.drawWrappedText(g, prompt.toCharArray(), GameEngine.getInstance().font,
            ScreenSize.fontHeight, 0, ScreenSize.width, ScreenSize.width / 2
                - GameEngine.getInstance().font.stringWidth(prompt) / 2,
            ScreenSize.height - ScreenSize.fontHeight - 3, 0, 0, 0, ScreenSize.width,
            ScreenSize.height, 13060104, true, true, 9385224);
    }
    if (this.state == 2)
      menu.render(g);
    if (this.state == 6)
      drawHelp(g);
    // Sound screen: the current setting, on or off, between arrows over a solid fill, with the
    // left half of the button strip.
    if (this.state == 3) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      g.setColor(1447446);
      g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      StringBuffer soundState = new StringBuffer("声音:< ");
      if (GameEngine.getInstance().soundOn)
        soundState.append("开");
      else
        soundState.append("关");
      soundState.append(" >");
      int textWidth = GameEngine.getInstance().font.stringWidth(soundState.toString());
      DrawUtil.drawWrappedText(g, soundState.toString().toCharArray(),
          GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width - 8,
          ScreenSize.width / 2 - textWidth / 2, ScreenSize.height / 2 - ScreenSize.fontHeight / 2, 0, 0, 0,
          ScreenSize.width, ScreenSize.height, 16777215, true, false, 0);
      g.setClip(0, ScreenSize.height - this.buttonImage.getImage().getHeight(),
          this.buttonImage.getImage().getWidth() / 2, this.buttonImage.getImage().getHeight());
      this.buttonImage.draw(g, 0, ScreenSize.height - this.buttonImage.getImage().getHeight(), 0);
    }
    if (isStageCleared()) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      winSprite.draw(g, ScreenSize.width / 2, 120);
    }
    // After time runs out, the time-up animation shows until finished is set; then the restart
    // prompt appears, with the best score in bonus rounds and the button strip split between the
    // two bottom corners.
    if (this.state == 4) {
      if (!finished) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        timeUpSprite.draw(g, ScreenSize.width / 2, 120);
      } else {
        if (bonusMode) {
          g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          bestImage.draw(g, ScreenSize.width / 2 - 50, ScreenSize.height / 2 + 38, 0);
          DrawUtil.drawNumber(g, scoreImage.getImage(), highScores[level], 0,
              ScreenSize.width / 2, ScreenSize.height / 2 + 35, -2, 1, 0, false, null,
              4);
        }
        String retryPrompt = "是否重新开始";
        DrawUtil.drawWrappedText(g, retryPrompt.toCharArray(),
            GameEngine.getInstance().font, ScreenSize.fontHeight, 0, ScreenSize.width,
            ScreenSize.width / 2 - GameEngine.getInstance().font.stringWidth(retryPrompt) / 2,
            ScreenSize.height / 2, 0, 0, 0, ScreenSize.width, ScreenSize.height, 15324080,
            true, true, 4728856);
        // Only the left half of the button strip shows at the left corner; the next clip shows
        // only its right half at the right corner.
        g.setClip(0, ScreenSize.height - this.buttonImage.getImage().getHeight(), this.buttonImage
            .getImage().getWidth() / 2, this.buttonImage.getImage().getHeight());
        this.buttonImage.draw(g, 0, ScreenSize.height - this.buttonImage.getImage().getHeight(), 0);
        g.setClip(ScreenSize.width - this.buttonImage.getImage().getWidth() / 2,
            ScreenSize.height - this.buttonImage.getImage().getHeight(), this.buttonImage
                .getImage().getWidth(), this.buttonImage.getImage().getHeight());
        this.buttonImage.draw(g, ScreenSize.width - this.buttonImage.getImage().getWidth(),
            ScreenSize.height - this.buttonImage.getImage().getHeight(), 0);
      }
    }
    if (this.state == 5 && this.creditsScreen != null)
      this.creditsScreen.paint(g);
  }

  /**
   * Fills the screen and draws help.txt wrapped to the screen width less one unit on each side,
   * shifted by helpScroll and clipped to a window 24 pixels in from the top and bottom, with the
   * left half of the button strip.
   */
  private void drawHelp(Graphics g) {
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.setColor(16777215);
    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    int x = ScreenSize.unit;
    int y = 24;
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    String helpText = GameEngine.getInstance().systemInfo.readText("help.txt");
    // The line count is measured once and reused by scrollHelp.
    if (helpHeight == 0)
      helpHeight = DrawUtil.countLines(helpText.toCharArray(),
          GameEngine.getInstance().font, 0, ScreenSize.width - ScreenSize.unit * 2);
    DrawUtil.drawWrappedText(g, helpText.toCharArray(), GameEngine.getInstance().font,
        ScreenSize.fontHeight, 0, ScreenSize.width - x * 2, x, y + this.helpScroll, 0, x,
        y, ScreenSize.width - x * 2, ScreenSize.height - y * 2, 0, false, false, 0);
    g.setClip(0, ScreenSize.height - this.buttonImage.getImage().getHeight(), this.buttonImage
        .getImage().getWidth() / 2, this.buttonImage.getImage().getHeight());
    this.buttonImage.draw(g, 0, ScreenSize.height - this.buttonImage.getImage().getHeight(), 0);
  }

  /**
   * Pages through help by whole lines, where a page is (height - 48) / fontHeight * fontHeight;
   * height 320 with font height 14 gives 19 lines, or 266 pixels. Key 3 pages back, key 4 pages
   * on, key 0 returns to the menu.
   */
  public void scrollHelp(InputState input) {
    int y = 24;
    if (input.isPressed(0)) {
      this.state = 2;
    } else if (input.isPressed(3)) {
      // Paging back clamps at the top: a scroll of -266 plus 266 is not below 0, so the scroll
      // becomes 0.
      if (this.helpScroll + (ScreenSize.height - y * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight < 0) {
        this.helpScroll += (ScreenSize.height - y * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight;
      } else {
        this.helpScroll = 0;
      }
    } else if (input.isPressed(4)) {
      // Paging down is allowed only while text remains below the current page.
      if (this.helpHeight * ScreenSize.fontHeight + this.helpScroll - (ScreenSize.height - y * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight > 0) {
        this.helpScroll -= (ScreenSize.height - y * 2) / ScreenSize.fontHeight * ScreenSize.fontHeight;
      }
    } else if (input.isPressed(2)) {}
  }

  public void start() {}

  /**
   * Marks a cell only if it has a marker that has not reached stage 2: it sets stage 1, adds a
   * SlidingBlock and counts toward the next SlidingPanel. A cell already at stage 1 is marked
   * again and gets another SlidingBlock.
   */
  private void addDot(int col, int row) {
    if (this.cells[col][row] != null && this.cells[col][row].getStage() != 2) {
      this.cells[col][row].setStage(1);
      this.dots.addElement(new SlidingBlock(col, row));
      this.dotCount++;
    }
  }

  /**
   * Closes the current run. A run of three or more ordinary blocks (any type but 9, 6 and 7)
   * scores 10, 20 or 30 for lengths 3, 4 and 5, and nothing more for longer runs; each of its
   * blocks is then filed under its own column for resolveMatches to remove. Shorter runs are
   * dropped, and both buffers are emptied either way.
   */
  private void flushGroup(int fillType, Vector matchGroup, Vector positionStack,
      Vector[] affectedColumns, boolean isStartup) {
    if (matchGroup.size() >= 3 && fillType != 9 && fillType != 6 && fillType != 7) {
      switch (matchGroup.size()) {
        case 3:
          score += 10;
          break;
        case 4:
          score += 20;
          break;
        case 5:
          score += 30;
          break;
      }
      // Outside startup, a run of four or more leaves a special block: type 7 for exactly five,
      // type 6 otherwise. The swapped blocks in the run become it, or the middle block if neither
      // is in the run (index 2 of a five-run); resolveMatches skips types 6 and 7, so it stays.
      if (!isStartup && matchGroup.size() > 3) {
        int specialType = 6;
        if (matchGroup.size() == 5)
          specialType = 7;
        boolean hasMatch = false;
        for (int k = 0; k < matchGroup.size(); k++) {
          Block cell = (Block) matchGroup.elementAt(k);
          if (cell == selectedGem || cell == swapGem) {
            cell.setType(specialType);
            addDot(cell.getGridX(), cell.getGridY());
            hasMatch = true;
          }
        }
        if (!hasMatch) {
          Block sourceCell = (Block) matchGroup.elementAt(matchGroup.size() / 2);
          sourceCell.setType(specialType);
          addDot(sourceCell.getGridX(), sourceCell.getGridY());
        }
      }
      for (int i = 0; i < matchGroup.size(); i++) {
        int groupIdx = ((Integer) positionStack.elementAt(i)).intValue();
        affectedColumns[groupIdx].addElement(matchGroup.elementAt(i));
      }
    }
    matchGroup.removeAllElements();
    positionStack.removeAllElements();
  }

  /**
   * Adds one block to the run being tracked: a block of a different type first closes the previous
   * run through flushGroup and then starts a new one. Its column is pushed in step so that
   * flushGroup can file it. Returns the type now being tracked.
   */
  private int collectCell(int col, int row, int type, Vector matchGroup,
      Vector positionStack, Vector[] affectedColumns, boolean isStartup) {
    Block c = (Block) this.columns[col].elementAt(row);
    if (c.getType() != type) {
      flushGroup(type, matchGroup, positionStack, affectedColumns, isStartup);
      matchGroup.addElement(c);
      positionStack.addElement(new Integer(col));
      type = c.getType();
    } else {
      matchGroup.addElement(c);
      positionStack.addElement(new Integer(col));
    }
    return type;
  }

  /**
   * Finds runs in two passes, first up each column and then along each row, then removes matched
   * blocks except types 6 and 7; outside startup each removed block also marks its cell. A block
   * in both a row run and a column run is listed twice, and the second removeElement finds
   * nothing. Returns true if any matched block was processed.
   */
  private boolean resolveMatches(boolean isStartup) {
    Vector[] affectedColumns = new Vector[10];
    for (int j = 0; j < affectedColumns.length; j++)
      affectedColumns[j] = new Vector();
    Vector matchGroup = new Vector();
    Vector positionStack = new Vector();
    // Starting at -1 makes each column's first block open a new run; flushing at -1 only clears
    // the empty buffers.
    int lastType = -1;
    for (int col = 0; col < 10; col++) {
      for (int row = 0; row < this.columns[col].size(); row++)
        lastType = collectCell(col, row, lastType, matchGroup, positionStack, affectedColumns,
            isStartup);
      // Flushing at the end of each column keeps runs from carrying over into the next column.
      flushGroup(lastType, matchGroup, positionStack, affectedColumns, isStartup);
      lastType = -1;
    }
    int prevType = -1;
    // The second pass walks along each row across the 10 columns and finds horizontal runs.
    for (int row = 0; row < 10; row++) {
      for (int col = 0; col < 10; col++)
        prevType = collectCell(col, row, prevType, matchGroup, positionStack, affectedColumns,
            isStartup);
      flushGroup(prevType, matchGroup, positionStack, affectedColumns, isStartup);
      prevType = -1;
    }
    boolean eliminated = false;
    for (int col = 0; col < affectedColumns.length; col++) {
      for (int k = 0; k < affectedColumns[col].size(); k++) {
        Block matched = (Block) affectedColumns[col].elementAt(k);
        // Specials made by flushGroup during this call stay on the board.
        if (matched.getType() != 6 && matched.getType() != 7) {
          if (isStartup) {
            this.columns[col].removeElement(matched);
          } else {
            this.columns[col].removeElement(matched);
            addDot(matched.getGridX(), matched.getGridY());
          }
          eliminated = true;
        }
      }
    }
    return eliminated;
  }

  /**
   * True only when every block reports isAtTarget; this gates the match check, the end of phase 3,
   * the fillBoard loops and checkMarker.
   */
  private boolean isSettled() {
    for (int col = 0; col < this.columns.length; col++) {
      for (int row = 0; row < this.columns[col].size(); row++) {
        if (!((Block) this.columns[col].elementAt(row)).isAtTarget())
          return false;
      }
    }
    return true;
  }

  /**
   * Same test using canPlace; update requires both this and isSettled before it looks for matches.
   */
  private boolean allStill() {
    for (int col = 0; col < this.columns.length; col++) {
      for (int row = 0; row < this.columns[col].size(); row++) {
        if (!((Block) this.columns[col].elementAt(row)).canPlace())
          return false;
      }
    }
    return true;
  }

  /**
   * Moves the cursor in the held direction, skipping type-9 placeholders: it counts past
   * consecutive placeholders and moves only if a block remains before the edge. With the cursor on
   * row 3, rows 4 and 5 placeholders and row 6 a block, direction 0 moves to row 6; if only
   * placeholders lay above, the cursor stays.
   */
  public void continueSlide() {
    int distance = 1;
    // Once the key has been held for 500 ms, the cursor repeats one step every 200 ms while
    // swipeState is 1.
    if (System.currentTimeMillis() - this.keyDownTime >= 500L) {
      if (this.swipeState == 1
          && System.currentTimeMillis() - this.lastMoveTime >= 200L) {
        switch (this.swipeDir) {
          case 0:
            while (this.cursorRow + distance < 10
                && ((Block) this.columns[this.cursorCol].elementAt(this.cursorRow
                    + distance)).getType() == 9)
              distance++;
            if (this.cursorRow + distance < 10)
              moveCursor(this.cursorCol, this.cursorRow + distance);
            break;
          case 1:
            while (this.cursorRow - distance >= 0
                && ((Block) this.columns[this.cursorCol].elementAt(this.cursorRow
                    - distance)).getType() == 9)
              distance++;
            if (this.cursorRow - distance >= 0)
              moveCursor(this.cursorCol, this.cursorRow - distance);
            break;
          case 2:
            while (this.cursorCol - distance >= 0
                && ((Block) this.columns[this.cursorCol - distance]
                    .elementAt(this.cursorRow)).getType() == 9)
              distance++;
            if (this.cursorCol - distance >= 0)
              moveCursor(this.cursorCol - distance, this.cursorRow);
            break;
          case 3:
            while (this.cursorCol + distance < 10
                && ((Block) this.columns[this.cursorCol + distance]
                    .elementAt(this.cursorRow)).getType() == 9)
              distance++;
            if (this.cursorCol + distance < 10)
              moveCursor(this.cursorCol + distance, this.cursorRow);
            break;
        }
        this.lastMoveTime = System.currentTimeMillis();
      }
    } else if (!this.moved) {
      // First step of a press, taken at most once because moved is set below.
      switch (this.swipeDir) {
        case 0:
          while (this.cursorRow + distance < 10
              && ((Block) this.columns[this.cursorCol].elementAt(this.cursorRow + distance))
                  .getType() == 9)
            distance++;
          if (this.cursorRow + distance < 10)
            moveCursor(this.cursorCol, this.cursorRow + distance);
          break;
        case 1:
          while (this.cursorRow - distance >= 0
              && ((Block) this.columns[this.cursorCol].elementAt(this.cursorRow - distance))
                  .getType() == 9)
            distance++;
          if (this.cursorRow - distance >= 0)
            moveCursor(this.cursorCol, this.cursorRow - distance);
          break;
        case 2:
          while (this.cursorCol - distance >= 0
              && ((Block) this.columns[this.cursorCol - distance].elementAt(this.cursorRow))
                  .getType() == 9)
            distance++;
          if (this.cursorCol - distance >= 0)
            moveCursor(this.cursorCol - distance, this.cursorRow);
          break;
        case 3:
          while (this.cursorCol + distance < 10
              && ((Block) this.columns[this.cursorCol + distance].elementAt(this.cursorRow))
                  .getType() == 9)
            distance++;
          if (this.cursorCol + distance < 10)
            moveCursor(this.cursorCol + distance, this.cursorRow);
          break;
      }
      this.moved = true;
    }
  }

  /**
   * Advances one frame according to state. In play it measures elapsed time net of pauses, ends
   * the round at timeLimit, checks for matches once the board is still, animates everything,
   * refills and re-sorts columns, runs sweeps and, on a cleared stage, moves on after the win
   * animation.
   */
  public void update() {
    if (this.state == 0) {
      // The start prompt's blink flips every 500 ms.
      if (System.currentTimeMillis() - this.blinkTime > 500L) {
        this.blinkOn = !this.blinkOn;
        this.blinkTime = System.currentTimeMillis();
      }
      if (!bonusMode) {
        this.chartSprite.playTo(stage);
      } else {
        this.chartSprite.playTo(5);
      }
    }
    if (this.state == 2) {
      this.paused = true;
      this.menu.moveCursor();
      // pauseStart is recorded only on the first menu frame, so everything from opening the menu
      // until play resumes, including help and sound reached from it, is later subtracted.
      if (this.pauseStart == 0L)
        this.pauseStart = System.currentTimeMillis();
    }
    if (this.state == 1) {
      // An engine pause switches to the menu, but the rest of this frame still runs.
      if (GameEngine.getInstance().paused)
        this.state = 2;
      // The pause is added once, on the first play frame after the menu, because pauseStart and
      // paused are cleared a few lines below.
      if (this.paused)
        this.pausedTotal += System.currentTimeMillis() - this.pauseStart;
      this.elapsed = System.currentTimeMillis() - this.startMillis - this.pausedTotal;
      if (this.elapsed >= this.timeLimit) {
        if (score > highScores[level]) {
          highScores[level] = score;
          GameEngine.getInstance().saveRecords();
        }
        this.state = 4;
      }
      // Example: 250000 ms elapsed of 500000 with a 200-pixel bar gives 100 pixels cut.
      this.barProgress = (int) this.elapsed * this.timeBar.getImage().getWidth()
          / (int) this.timeLimit;
      this.pauseStart = 0L;
      this.paused = false;
      continueSlide();
      // After a swap (phase 2) that makes no run, the swap is reversed; undoSwap sets phase 2, but
      // the line after it sets 0, so the reverse swap is not undone in turn. Any run moves the
      // board to phase 3.
      if ((this.phase == 0 || this.phase == 2) && isSettled() && allStill()) {
        boolean foundGem = resolveMatches(false);
        if (this.phase == 2) {
          if (!foundGem)
            undoSwap();
          this.phase = 0;
        }
        if (foundGem)
          this.phase = 3;
      }
      for (int row = 0; row < this.cells.length; row++) {
        for (int col = 0; col < this.cells[row].length; col++) {
          if (this.cells[col][row] != null)
            this.cells[col][row].update();
        }
      }
      this.beltSprite.update();
      this.gear0Sprite.update();
      this.gear1Sprite.update();
      for (int i = 0; i < this.workerSprites.length; i++)
        this.workerSprites[i].update();
      if (this.dots != null) {
        for (int i = 0; i < this.dots.size(); i++) {
          ((SlidingBlock) this.dots.elementAt(i)).update();
        }
      }
      // Once ten marks have been counted and the SlidingBlock at index 9 of dots reaches state 2,
      // a SlidingPanel starts and the count restarts.
      if (this.dots != null && this.dotCount >= 10
          && ((SlidingBlock) this.dots.elementAt(9)).state == 2) {
        this.bubbles.addElement(new SlidingPanel());
        this.dotCount = 0;
      }
      if (this.bubbles != null) {
        for (int i = 0; i < this.bubbles.size(); i++) {
          ((SlidingPanel) this.bubbles.elementAt(i)).update();
          if (((SlidingPanel) this.bubbles.elementAt(i)).state == 1)
            this.bubbles.removeElementAt(i);
        }
      }
      for (int i = 0; i < this.particles.size(); i++)
        ((LightningEffect) this.particles.elementAt(i)).update();
      removeFinishedParticles();
      // While the effect is active it animates; otherwise checkMarker looks for the type-8 block
      // that starts it.
      if (effectActive) {
        effect.update();
      } else {
        checkMarker();
      }
      // Columns are topped up first, then each block moves toward its index, then placeholders are
      // re-sorted.
      refillColumns(true);
      for (int col = 0; col < this.columns.length; col++) {
        for (int row = 0; row < this.columns[col].size(); row++)
          ((Block) this.columns[col].elementAt(row)).update(col, row);
      }
      collapseColumns();
      // Phase 3 ends once blocks settle; phase 4 advances the sweep by one step.
      switch (this.phase) {
        case 3:
          if (isSettled())
            this.phase = 0;
          break;
        case 4:
          sweepDrag();
          break;
      }
      // Stages run 0 to 4 within a chapter, for chapters up to 6. Chapter 3 stage 4 becomes
      // chapter 4 stage 0 and opens chapter select; chapter 6 stage 4 becomes chapter 7 and shows
      // credits; chapter 3 stage 2 becomes stage 3 and reloads this screen. Records are saved
      // before each switch.
      if (!bonusMode && isStageCleared()) {
        winSprite.update();
        if (winSprite.isAtFrame(0)) {
          effectActive = false;
          if (chapter <= 6) {
            if (stage >= 4) {
              chapter++;
              stage = 0;
              GameEngine.getInstance().saveRecords();
              if (chapter > 6)
                this.state = 5;
              else
                GameEngine.getInstance().switchScene(ChapterSelectScreen.getInstance(), null);
            } else {
              stage++;
              GameEngine.getInstance().saveRecords();
              GameEngine.getInstance().switchScene(BattleScreen.getInstance(), null);
            }
          }
        }
      }
    }
    // finished is set once the time-up animation reports frame 0, which enables the restart prompt
    // and its keys.
    if (this.state == 4) {
      timeUpSprite.update();
      if (timeUpSprite.isAtFrame(0))
        this.finished = true;
    }
    // The credits screen is created on first use and then updated each frame.
    if (this.state == 5) {
      if (this.creditsScreen == null)
        this.creditsScreen = new CreditsScreen();
      this.creditsScreen.update();
    }
  }

  /**
   * True only once the BounceBlock effect exists and has reached state 3 and every cell marker is
   * at stage 2; with 40 markers, 39 ready keeps it false. Bonus rounds never add a type-8 block,
   * so there effect stays null and this stays false.
   */
  public boolean isStageCleared() {
    int totalCells = 0;
    for (int row = 0; row < this.cells.length; row++) {
      for (int col = 0; col < this.cells[row].length; col++) {
        if (this.cells[col][row] != null)
          totalCells++;
      }
    }
    if (this.effect == null || this.effect.state != 3
        || countReady() < totalCells)
      return false;
    return true;
  }

  /**
   * Puts placeholders back on unplayable slots after removals shift indices. Per column it finds
   * the first block that is not a placeholder at an unplayable index and the first placeholder at
   * a playable index; when both are in this column it moves the placeholder to just above that
   * block, removes the entry at the placeholder's grid row and retargets the column. Skipped
   * during a sweep.
   */
  private void collapseColumns() {
    if (this.phase != 4) {
      Block movableGem = null;
      Block deadGem = null;
      boolean repeat = false;
      int col = 0;
      while (col < this.columns.length) {
        while (true) {
          for (int row = 0; row < this.columns[col].size(); row++) {
            if (movableGem == null
                && ((Block) this.columns[col].elementAt(row)).getType() != 9
                && !this.tileMap.isBlocked(col * 16, (10 - row - 1) * 16))
              movableGem = (Block) this.columns[col].elementAt(row);
            if (deadGem == null
                && ((Block) this.columns[col].elementAt(row)).getType() == 9
                && this.tileMap.isBlocked(col * 16, (10 - row - 1) * 16))
              deadGem = (Block) this.columns[col].elementAt(row);
            if (movableGem != null
                && deadGem != null
                && movableGem.getGridX() == deadGem.getGridX()) {
              repeat = true;
              int targetRow = movableGem.getGridY() + 1;
              // When that block is at the top of the column, the placeholder is appended instead
              // of inserted.
              if (targetRow >= this.columns[col].size()) {
                this.columns[col].addElement(deadGem);
              } else {
                this.columns[col].insertElementAt(deadGem, targetRow);
              }
              this.columns[col].removeElementAt(deadGem.getGridY());
              for (int k = 0; k < this.columns[col].size(); k++)
                ((Block) this.columns[col].elementAt(k)).setTarget(col, k);
              movableGem = null;
              deadGem = null;
              break;
            }
            // repeat is cleared on every unmatched row, so the same column is scanned again only
            // straight after a move, and the column advances once a full scan makes no move.
            repeat = false;
          }
          if (!repeat) {
            col++;
            break;
          }
        }
      }
    }
  }

  /**
   * Removes lightning effects whose sprite reports true from playTo(0); stepping i back keeps the
   * element that slides into the freed index from being skipped.
   */
  public void removeFinishedParticles() {
    for (int i = 0; i < this.particles.size(); i++) {
      if (((LightningEffect) this.particles.elementAt(i)).sprite.playTo(0)) {
        this.particles.removeElementAt(i);
        i--;
      }
    }
  }

  /**
   * Clears outward from (dragCol, dragRow), one step every 200 ms: the first step removes the
   * start block, and each later step removes the next block in every direction still open, adding
   * a LightningEffect at its pixel centre and marking its cell. A direction ends at the edge or at
   * a type-8 or type-9 block, which survives. When every direction has passed the edge, the
   * counters reset and phase returns to 0.
   */
  private void sweepDrag() {
    if (dragMode == 1
        && System.currentTimeMillis() - lastDragTime >= 200L) {
      // Example in mode 1 from column 3: step 1 takes columns 4 and 2, step 2 columns 5 and 1,
      // step 3 columns 6 and 0; the right side goes on to column 9, and the sweep ends on the next
      // tick, when the right counter reaches 7.
      if (dragCol + dragRightSteps >= 10 && dragCol - dragLeftSteps < 0) {
        dragRightSteps = 0;
        dragLeftSteps = 0;
        phase = 0;
      } else {
        if (dragRightSteps == 0 && dragLeftSteps == 0) {
          columns[dragCol].removeElementAt(dragRow);
          particles.addElement(new LightningEffect(boardX + dragCol * 20 + 10, boardY
              + 200 - dragRow * 20 - 10));
          addDot(dragCol, dragRow);
        } else {
          if (dragCol + dragRightSteps < 10) {
            if (((Block) columns[dragCol + dragRightSteps]
                .elementAt(dragRow)).getType() != 8
                && ((Block) columns[dragCol + dragRightSteps]
                    .elementAt(dragRow)).getType() != 9) {
              columns[dragCol + dragRightSteps].removeElementAt(dragRow);
              particles.addElement(new LightningEffect(boardX
                  + (dragCol + dragRightSteps) * 20 + 10, boardY + 200 - dragRow * 20
                  - 10));
              addDot(dragCol + dragRightSteps, dragRow);
            } else {
              // After the increment below, this makes dragCol + dragRightSteps equal 10 or more, so
              // that direction is finished.
              dragRightSteps = 10 - dragCol;
            }
          }
          if (dragCol - dragLeftSteps >= 0) {
            if (((Block) columns[dragCol - dragLeftSteps]
                .elementAt(dragRow)).getType() != 8
                && ((Block) columns[dragCol - dragLeftSteps]
                    .elementAt(dragRow)).getType() != 9) {
              columns[dragCol - dragLeftSteps].removeElementAt(dragRow);
              particles.addElement(new LightningEffect(boardX
                  + (dragCol - dragLeftSteps) * 20 + 10, boardY + 200 - dragRow * 20
                  - 10));
              addDot(dragCol - dragLeftSteps, dragRow);
            } else {
              // After the increment below, this makes dragCol - dragLeftSteps negative, so that
              // direction is finished.
              dragLeftSteps = dragCol + 1;
            }
          }
        }
        dragRightSteps++;
        dragLeftSteps++;
        lastDragTime = System.currentTimeMillis();
      }
    }
    if (dragMode == 2
        && System.currentTimeMillis() - lastDragTime >= 200L) {
      // Mode 2 adds the up and down directions and ends only when all four have passed the edge.
      if (dragCol + dragRightSteps >= 10
          && dragCol - dragLeftSteps < 0
          && dragRow + dragUpSteps >= 10
          && dragRow - dragDownSteps < 0) {
        dragRightSteps = 0;
        dragLeftSteps = 0;
        dragUpSteps = 0;
        dragDownSteps = 0;
        phase = 0;
      } else {
        if (dragRightSteps == 0 && dragUpSteps == 0 && dragLeftSteps == 0) {
          columns[dragCol].removeElementAt(dragRow);
          particles.addElement(new LightningEffect(boardX + dragCol * 20 + 10, boardY
              + 200 - dragRow * 20 - 10));
          addDot(dragCol, dragRow);
        } else {
          if (dragCol + dragRightSteps < 10) {
            if (((Block) columns[dragCol + dragRightSteps]
                .elementAt(dragRow)).getType() != 8
                && ((Block) columns[dragCol + dragRightSteps]
                    .elementAt(dragRow)).getType() != 9) {
              columns[dragCol + dragRightSteps].removeElementAt(dragRow);
              particles.addElement(new LightningEffect(boardX
                  + (dragCol + dragRightSteps) * 20 + 10, boardY + 200 - dragRow * 20
                  - 10));
              addDot(dragCol + dragRightSteps, dragRow);
            } else {
              dragRightSteps = 10 - dragCol;
            }
          }
          if (dragCol - dragLeftSteps >= 0) {
            if (((Block) columns[dragCol - dragLeftSteps]
                .elementAt(dragRow)).getType() != 8
                && ((Block) columns[dragCol - dragLeftSteps]
                    .elementAt(dragRow)).getType() != 9) {
              columns[dragCol - dragLeftSteps].removeElementAt(dragRow);
              particles.addElement(new LightningEffect(boardX
                  + (dragCol - dragLeftSteps) * 20 + 10, boardY + 200 - dragRow * 20
                  - 10));
              addDot(dragCol - dragLeftSteps, dragRow);
            } else {
              dragLeftSteps = dragCol + 1;
            }
          }
          // Upward: it stops if the bottom entry of the column, or the entry at dragRow -
          // (dragUpSteps - 1) clamped to 0, is type 8 or 9; otherwise it removes that entry (index
          // 0 once the clamp applies), and the mark and lightning go at row dragRow + dragUpSteps.
          if (dragRow + dragUpSteps < 10) {
            if (((Block) columns[dragCol].elementAt(0)).getType() == 8
                || ((Block) columns[dragCol]
                    .elementAt((dragRow - (dragUpSteps - 1)) < 0 ? 0 : dragRow
                        - (dragUpSteps - 1))).getType() == 8
                || ((Block) columns[dragCol].elementAt(0)).getType() == 9
                || ((Block) columns[dragCol]
                    .elementAt((dragRow - (dragUpSteps - 1)) < 0 ? 0 : dragRow
                        - (dragUpSteps - 1))).getType() == 9) {
              dragUpSteps = 10 - dragRow;
            } else {
              if (dragRow - (dragUpSteps - 1) < 0) {
                columns[dragCol].removeElementAt(0);
                particles.addElement(new LightningEffect(boardX
                    + (dragCol - dragLeftSteps) * 20 + 10, boardY + 200 - 10));
              } else {
                columns[dragCol].removeElementAt(dragRow - (dragUpSteps - 1));
              }
              addDot(dragCol, dragRow + dragUpSteps);
              particles.addElement(new LightningEffect(boardX + dragCol * 20 + 10, boardY
                  + 200 - (dragRow + dragUpSteps) * 20 - 10));
            }
          }
          // Downward: the entry at dragRow - dragDownSteps is removed unless it is type 8 or 9,
          // which ends that direction.
          if (dragRow - dragDownSteps >= 0) {
            if (((Block) columns[dragCol].elementAt(dragRow - dragDownSteps))
                .getType() != 8
                && ((Block) columns[dragCol].elementAt(dragRow - dragDownSteps))
                    .getType() != 9) {
              columns[dragCol].removeElementAt(dragRow - dragDownSteps);
              particles.addElement(new LightningEffect(boardX + dragCol * 20 + 10, boardY
                  + 200 - (dragRow - dragDownSteps) * 20 - 10));
              addDot(dragCol, dragRow - dragDownSteps);
            } else {
              dragDownSteps = dragRow + 1;
            }
          }
        }
        lastDragTime = System.currentTimeMillis();
        dragRightSteps++;
        dragLeftSteps++;
        dragUpSteps++;
        dragDownSteps++;
      }
    }
  }

  /**
   * Starts a sweep from the given cell by entering phase 4, which blocks input and collapseColumns
   * until it ends; the shape comes from dragMode, and the step counters are expected at zero, as
   * they start and as sweepDrag leaves them.
   */
  public void startDrag(int col, int row) {
    dragCol = col;
    dragRow = row;
    phase = 4;
  }

  /**
   * This counts cells in state 2, which refillColumns and isStageCleared compare against the cell
   * totals.
   */
  private int countReady() {
    int count = 0;
    for (int row = 0; row < this.cells.length; row++) {
      for (int col = 0; col < this.cells[row].length; col++) {
        if (this.cells[col][row] != null && this.cells[col][row].getStage() == 2)
          count++;
      }
    }
    return count;
  }

  /**
   * Tops each column up to ten blocks, each new block taking the column's current size as its row;
   * with withDelay, the new blocks in one column get delays of 0, 200, 400 ms and so on. In normal
   * rounds, once countReady reaches cellCount / 2 (20 for 40 or 41 cells), the next block added is
   * type 8, once per round.
   */
  private void refillColumns(boolean withDelay) {
    for (int col = 0; col < this.columns.length; col++) {
      long delay = 0L;
      while (this.columns[col].size() < 10) {
        Block newCell;
        if (!bonusMode && !extraAdded && countReady() >= cellCount / 2) {
          newCell = new Block(8, col, this.columns[col].size(), withDelay, delay);
          extraAdded = true;
        } else {
          int rndType = DrawUtil.randomInRange(0, 5);
          newCell = new Block(rndType, col, this.columns[col].size(), withDelay, delay);
        }
        delay += 200L;
        this.columns[col].addElement(newCell);
      }
    }
  }

  /**
   * Returns the block at the given column and index; callers keep both within 0 to 9.
   */
  public Block gemAt(int col, int row) {
    return (Block) this.columns[col].elementAt(row);
  }

  /**
   * Exchanges the block under the cursor, which must be selectedGem, with the one at the target,
   * moves the cursor along with it, marks both blocks as moving and enters phase 2 so that update
   * checks the swap. A type-8 target is refused after prevCol and prevRow have been set.
   */
  private void swapWith(int targetCol, int targetRow) {
    this.prevCol = this.cursorCol;
    this.prevRow = this.cursorRow;
    Block targetGem = gemAt(targetCol, targetRow);
    if (targetGem.getType() == 8)
      return;
    this.swapGem = targetGem;
    Vector srcColumn = this.columns[this.cursorCol];
    Vector dstColumn = this.columns[targetCol];
    srcColumn.setElementAt(this.swapGem, this.cursorRow);
    dstColumn.setElementAt(this.selectedGem, targetRow);
    moveCursor(targetCol, targetRow);
    this.selectedGem.setState(0);
    this.selectedGem.moving = true;
    this.swapGem.moving = true;
    this.phase = 2;
  }

  /**
   * Swapping toward the previous position puts the same pair back, because selectedGem now sits
   * under the cursor and swapGem sits at prevCol, prevRow.
   */
  private void undoSwap() {
    swapWith(this.prevCol, this.prevRow);
  }

  /**
   * Acts only in phase 0 on a settled board: it notes the column of any type-8 block, then walks
   * markerRow up from 0 past placeholders; when the block at markerRow is the type-8 block, it is
   * removed and a BounceBlock effect starts at that cell.
   */
  private void checkMarker() {
    if (this.phase == 0 && isSettled()) {
      for (int col = 0; col < this.columns.length; col++) {
        for (int row = 0; row < this.columns[col].size(); row++) {
          if (((Block) this.columns[col].elementAt(row)).getType() == 8) {
            this.markerCol = col;
            this.markerFound = true;
          }
        }
      }
      if (this.markerFound) {
        // At most one placeholder is skipped per call, and the new row is tested straight away
        // below.
        if (((Block) this.columns[this.markerCol].elementAt(this.markerRow)).getType() == 9)
          this.markerRow++;
        if (((Block) this.columns[this.markerCol].elementAt(this.markerRow)).getType() == 8) {
          this.columns[this.markerCol].removeElementAt(this.markerRow);
          effect = new BounceBlock(this.markerCol, this.markerRow);
          effect.state = 0;
          effectActive = true;
          this.markerRow = 0;
        }
      }
    }
  }

  /**
   * Routes key presses by state. During play, phase 1 goes to handleGemKey and phases 0 and 3 go
   * to handleIdleKey; phases 2 and 4 ignore keys until they end.
   */
  public void onInput(InputState input) {
    if (this.state == 1) {
      switch (this.phase) {
        case 1:
          handleGemKey(input);
          break;
        case 0:
        case 3:
          handleIdleKey(input);
          break;
      }
    } else if (this.state == 2) {
      // The pause menu has six items, 0 to 5, and wraps at both ends: resume, restart, help,
      // sound, and two exits, to ChapterSelectScreen and MenuScreen, which first set
      // confirmPending.
      if (input.isPressed(3)) {
        menu.textIndex--;
        if (menu.textIndex < 0)
          menu.textIndex = 5;
      } else if (input.isPressed(4)) {
        menu.textIndex++;
        if (menu.textIndex > 5)
          menu.textIndex = 0;
      } else if (input.isPressed(5) || input.isPressed(6)) {} else if (input.isPressed(1)) {
        if (confirmPending && menu.textIndex == 4) {
          confirmPending = false;
        } else if (confirmPending && menu.textIndex == 5) {
          confirmPending = false;
        } else {
          moveCursor(this.savedCol, this.savedRow);
          this.state = 1;
        }
      } else if (input.isPressed(0)) {
        if (confirmPending && menu.textIndex == 4) {
          GameEngine.getInstance().switchScene(ChapterSelectScreen.getInstance(), null);
          GameEngine.getInstance().saveRecords();
          confirmPending = false;
        } else if (confirmPending && menu.textIndex == 5) {
          GameEngine.getInstance().switchScene(MenuScreen.getInstance(), null);
          GameEngine.getInstance().saveRecords();
          confirmPending = false;
        }
      } else if (input.isPressed(2)) {
        if (menu.textIndex == 0) {
          moveCursor(this.savedCol, this.savedRow);
          this.state = 1;
        } else if (menu.textIndex == 1) {
          GameEngine.getInstance().switchScene(BattleScreen.getInstance(), null);
        } else if (menu.textIndex == 2) {
          this.state = 6;
        } else if (menu.textIndex == 3) {
          this.state = 3;
        } else if (menu.textIndex == 4) {
          confirmPending = true;
        } else if (menu.textIndex == 5) {
          confirmPending = true;
        }
      }
    } else if (this.state == 3) {
      // Toggles sound: switching it on calls hide, which starts the music, and switching it off
      // calls show, which releases it.
      if (input.isPressed(5) || input.isPressed(6) || input.isPressed(2)) {
        GameEngine.getInstance().soundOn = !GameEngine.getInstance().soundOn;
        if (GameEngine.getInstance().soundOn) {
          hide();
        } else {
          show();
        }
      } else if (input.isPressed(0)) {
        this.state = 2;
      }
    } else if (this.state == 6) {
      scrollHelp(input);
    } else if (this.state == 0) {
      // Play starts only when key 2 is pressed without any other listed key; startMillis set here
      // is the round timer's origin.
      if (!(input.isPressed(3) || (input.isPressed(4) || input.isPressed(5) || input.isPressed(6) || input.isPressed(1)
          || input.isPressed(0)))
          && input.isPressed(2)) {
        this.state = 1;
        this.startMillis = System.currentTimeMillis();
      }
    } else if (this.state == 4 && this.finished) {
      // After time runs out, key 1 goes to chapter select and key 0 restarts this screen.
      if (input.isPressed(3) || (input.isPressed(4) || input.isPressed(5) || input.isPressed(6))) {} else if (input.isPressed(1)) {
        GameEngine.getInstance().switchScene(ChapterSelectScreen.getInstance(), null);
      } else if (input.isPressed(0)) {
        GameEngine.getInstance().switchScene(BattleScreen.getInstance(), null);
      } else if (input.isPressed(2)) {}
    }
  }

  /**
   * With a block selected, a direction key swaps it with the neighbour in that direction if the
   * neighbour is on the board and is not a placeholder; key 1 opens the menu, saving the cursor;
   * key 2 deselects and returns to phase 0.
   */
  private void handleGemKey(InputState input) {
    if (input.isPressed(3)) {
      if (this.cursorRow + 1 < 10
          && ((Block) this.columns[this.cursorCol].elementAt(this.cursorRow + 1)).getType() != 9)
        swapWith(this.cursorCol, this.cursorRow + 1);
    } else if (input.isPressed(4)) {
      if (this.cursorRow > 0
          && ((Block) this.columns[this.cursorCol].elementAt(this.cursorRow - 1)).getType() != 9)
        swapWith(this.cursorCol, this.cursorRow - 1);
    } else if (input.isPressed(5)) {
      if (this.cursorCol > 0
          && ((Block) this.columns[this.cursorCol - 1].elementAt(this.cursorRow)).getType() != 9)
        swapWith(this.cursorCol - 1, this.cursorRow);
    } else if (input.isPressed(6)) {
      if (this.cursorCol + 1 < 10
          && ((Block) this.columns[this.cursorCol + 1].elementAt(this.cursorRow)).getType() != 9)
        swapWith(this.cursorCol + 1, this.cursorRow);
    } else if (input.isPressed(1)) {
      this.savedCol = this.cursorCol;
      this.savedRow = this.cursorRow;
      this.state = 2;
    } else if (input.isPressed(2)) {
      this.selectedGem = gemAt(this.cursorCol, this.cursorRow);
      this.selectedGem.setState(0);
      this.phase = 0;
    }
  }

  /**
   * Direction keys only start a slide, and continueSlide makes the move on the next update; key 2
   * selects the block under the cursor in phase 0 unless it is type 8, and is ignored in phase 3.
   */
  private void handleIdleKey(InputState input) {
    if (input.isPressed(3)) {
      this.keyDownTime = System.currentTimeMillis();
      this.swipeState = 1;
      this.swipeDir = 0;
      this.moved = false;
    } else if (input.isPressed(4)) {
      this.keyDownTime = System.currentTimeMillis();
      this.swipeState = 1;
      this.swipeDir = 1;
      this.moved = false;
    } else if (input.isPressed(5)) {
      this.keyDownTime = System.currentTimeMillis();
      this.swipeState = 1;
      this.swipeDir = 2;
      this.moved = false;
    } else if (input.isPressed(6)) {
      this.keyDownTime = System.currentTimeMillis();
      this.swipeState = 1;
      this.swipeDir = 3;
      this.moved = false;
    } else if (input.isPressed(1)) {
      this.savedCol = this.cursorCol;
      this.savedRow = this.cursorRow;
      this.state = 2;
    } else if (input.isPressed(0)) {} else if (input.isPressed(2)) {
      if (this.phase != 0)
        return;
      Block gem = gemAt(this.cursorCol, this.cursorRow);
      if (gem.getType() == 8)
        return;
      this.selectedGem = gem;
      this.selectedGem.setState(1);
      this.phase = 1;
    }
  }

  /**
   * Releasing a direction key stops auto-repeat only if that is the direction being held, so
   * releasing an earlier key does not stop a newer one.
   */
  public void onRelease(InputState input) {
    if (input.isPressed(3)) {
      if (this.swipeState == 1 && this.swipeDir == 0)
        this.swipeState = 0;
    } else if (input.isPressed(4)) {
      if (this.swipeState == 1 && this.swipeDir == 1)
        this.swipeState = 0;
    } else if (input.isPressed(5)) {
      if (this.swipeState == 1 && this.swipeDir == 2)
        this.swipeState = 0;
    } else if (input.isPressed(6)) {
      if (this.swipeState == 1 && this.swipeDir == 3)
        this.swipeState = 0;
    } else if (input.isPressed(1) || input.isPressed(0) || input.isPressed(2)) {}
  }
}
