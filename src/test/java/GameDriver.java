import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts gameMIDlet in MicroEmulator's headless host, in this JVM, and drives it with the key
 * codes a phone sends.
 */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static GameEngine engine;

    public static GameEngine start() {
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader",
                "system", "gameMIDlet" });
        engine = GameEngine.getInstance();
        return engine;
    }

    /** Starts the game and answers the sound prompt with the right soft key, up to the main menu. */
    public static GameEngine startToMenu() {
        start();
        waitFor("sound prompt", () -> splashPhase() == 1);
        press(SOFT_RIGHT);
        waitFor("main menu", () -> engine.currentScene == MenuScreen.getInstance());
        return engine;
    }

    public static int splashPhase() {
        return ((Number) get(SplashScreen.getInstance(), "phase")).intValue();
    }

    public static void press(int code) {
        engine.keyPressed(code);
        frames(2);
        engine.keyReleased(code);
        frames(2);
    }

    public static void frames(int n) {
        try {
            Thread.sleep(n * 80L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            frames(1);
        }
    }

    public static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
