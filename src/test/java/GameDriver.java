import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts gameMIDlet in MicroEmulator's headless host, in this JVM, and drives it with the key
 * codes a phone sends.
 */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Set by start and used by every helper below.
     */
    public static GameEngine engine;

    public static GameEngine start() {
        // Runs the game on the system class loader in this JVM, so the test reads and writes the
        // very objects the game uses.
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader",
                "system", "gameMIDlet" });
        engine = GameEngine.getInstance();
        return engine;
    }

    /** Starts the game and answers the sound prompt with the right soft key, up to the main menu. */
    public static GameEngine startToMenu() {
        start();
        // Splash phase 1 is the sound prompt.
        waitFor("sound prompt", () -> splashPhase() == 1);
        press(SOFT_RIGHT);
        waitFor("main menu", () -> engine.currentScene == MenuScreen.getInstance());
        return engine;
    }

    /** As a loaded save at chapter, stage: Continue from the main menu into chapter select. */
    public static ChapterSelectScreen toChapterSelect(int chapter, int stage) {
        startToMenu();
        // Set before Continue as if loaded from a save.
        BattleScreen.chapter = chapter;
        BattleScreen.stage = stage;
        press(RIGHT);
        press(FIRE);
        ChapterSelectScreen select = ChapterSelectScreen.getInstance();
        waitFor("chapter select", () -> engine.currentScene == select);
        return select;
    }

    /** Presses key once the chapter strip has stopped, as chapter select takes keys only then. */
    public static void pressWhenStill(int key) {
        waitFor("strip in place", () -> (Boolean) get(ChapterSelectScreen.getInstance(), "canSelect"));
        press(key);
    }

    /** Through chapter select into the battle of the saved chapter. */
    public static BattleScreen toBattle(int chapter, int stage) {
        toChapterSelect(chapter, stage);
        pressWhenStill(FIRE);
        press(SOFT_LEFT);
        return waitForBattle();
    }

    public static BattleScreen waitForBattle() {
        BattleScreen battle = BattleScreen.getInstance();
        // A non-null columns means the board has been built.
        waitFor("battle card", () -> engine.currentScene == battle && battle.state == 0 && battle.columns != null);
        return battle;
    }

    /** Sets the board, while the start card holds it still, to types 0-3 with no run anywhere. */
    public static void plainBoard(BattleScreen battle) {
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                Block b = battle.gemAt(col, row);
                // Type 9 cells are left as they are. Neighbours differ by 1 along a row and by 2
                // along a column, so no three match: row 0 reads 0,1,2,3,0…, column 0 reads
                // 0,2,0,2….
                if (b.getType() != 9) {
                    b.setType((col + 2 * row) % 4);
                }
            }
        }
    }

    /** Moves the cursor, rows first, to col, row. */
    public static void cursorTo(BattleScreen battle, int col, int row) {
        while ((Integer) get(battle, "cursorRow") != row) {
            // UP raises the row number; row 0 is the bottom.
            press((Integer) get(battle, "cursorRow") < row ? UP : DOWN);
        }
        while ((Integer) get(battle, "cursorCol") != col) {
            press((Integer) get(battle, "cursorCol") < col ? RIGHT : LEFT);
        }
    }

    /** Every brick cleared, and the marker block at the bottom of column col. */
    public static void nearlyWon(BattleScreen battle, int col) {
        ExplosionEffect[][] cells = (ExplosionEffect[][]) get(battle, "cells");
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (cells[x][y] != null) {
                    cells[x][y].setStage(2);
                }
            }
        }
        battle.gemAt(col, 0).setType(8);
    }

    /** The save record: chapter, stage, then the seven high scores. */
    public static int[] savedRecord() {
        try {
            // Record 1 holds 9 ints: chapter, stage, then the seven high scores, the one for level
            // c at index 2 + c.
            RecordStore rs = RecordStore.openRecordStore("SevenW", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            int[] values = new int[9];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (Exception e) {
            // A missing store or a short record fails the test.
            throw new AssertionError("no save record: " + e);
        }
    }

    public static int splashPhase() {
        // Read through Number so the value works whatever its numeric type.
        return ((Number) get(SplashScreen.getInstance(), "phase")).intValue();
    }

    public static void press(int code) {
        engine.keyPressed(code);
        // Each press holds for 2 frames and then waits 2 more, about 320 ms in all.
        frames(2);
        engine.keyReleased(code);
        frames(2);
    }

    public static void frames(int n) {
        try {
            // One frame is taken as 80 ms.
            Thread.sleep(n * 80L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition c) {
        // Polls every 15 ms and gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Object get(Object target, String name) {
        try {
            Field f = field(target.getClass(), name);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks up the superclasses so inherited private fields are found too; it fails only after
     * Object has been searched.
     */
    private static Field field(Class c, String name) throws NoSuchFieldException {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            if (c.getSuperclass() == null) {
                throw e;
            }
            return field(c.getSuperclass(), name);
        }
    }
}
