/*
 * Serves as the MIDlet entry point that shows the GameEngine canvas and pauses it when the system
 * pauses the application. requestPlatform records a successful platform request. The engine loop
 * calls exitApp each frame, and after such a request exitApp stops the loop by clearing gameThread
 * and destroys the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet {
    public static boolean platformRequested;
    public static Display display;
    public static gameMIDlet instance;

    public gameMIDlet()
    {
        instance = this;
        platformRequested = false;
    }

    public void startApp()
    {
        display = Display.getDisplay(this);
        // Only the first start sets the canvas. On a resume, the current display stays, and the
        // engine stays paused until FIRE or 5 is pressed.
        if(display.getCurrent() == null)
            display.setCurrent(GameEngine.getInstance());
    }

    public void pauseApp()
    {
        display = Display.getDisplay(this);
        if(display.getCurrent() == GameEngine.getInstance())
            GameEngine.getInstance().pause();
    }

    public static void exitApp()
    {
        if(platformRequested)
        {
            GameEngine.getInstance().gameThread = null;
            System.gc();
            instance.notifyDestroyed();
        }
    }

    public void requestPlatform(String s)
    {
        try
        {
            platformRequest(s);
            // The flag is set only if platformRequest did not throw.
            platformRequested = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
