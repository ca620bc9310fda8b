/*
 * Drives a scene switch in phases: phase 0 paints the old screen until startLoading returns true,
 * then a loader thread disposes it and enters the new one while phase 1 shows progress. The thread
 * ends in phase 3, where the new screen is painted and update calls onFinished whenever isFinished
 * is true, or in phase 2 if cancel was called. init must run before update, since it creates the
 * thread.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class LoadingScreen extends Screen implements Runnable {
    public Screen background, content;
    private Thread loaderThread;
	public volatile int phase;
    private Vector resources;
	private volatile boolean cancelled;

    public void init(Screen background, Screen content, Vector resources) {
		this.background = background;
		this.content = content;
		this.resources = resources;
		this.phase = 0;
		// The thread is only created here; update starts it in phase 0.
		loaderThread = new Thread(this);
    }

	public void cancel(){
		cancelled = true;
	}

    public void paint(Graphics g) {
		switch (phase) {
			case 0:
				background.paint(g);
				renderLoading(g);
				break;
			case 1:
				renderProgress(g);
				break;
			case 2:
				renderDone(g);
				break;
			case 3:
				content.paint(g);
				renderStep(g);
				break;
		}
    }

    public abstract void renderLoading(Graphics g);
    public abstract void renderProgress(Graphics g);
    public abstract void renderDone(Graphics g);

    public abstract void renderStep(Graphics g);

    public void update() {
		switch (phase) {
			case 0:
				if (startLoading()) {
					phase = 1;
					loaderThread.start();
				}
				break;
			case 1:
				updateProgress();
				break;
			case 2:
				loadResources();
				break;
			case 3:
				if (isFinished()) onFinished();
				break;
		}
    }


    public abstract boolean loadResources();
    public abstract boolean startLoading();
    public abstract void updateProgress();
    public abstract boolean isFinished();
    public abstract void onFinished();

    /**
     * Runs on the loader thread. It disposes the old screen and then enters the new one. phase is
     * written here while update and paint read it, so it is volatile.
     */
    public void run() {
		background.dispose();

        content.enter(resources);

		// cancel is checked only after enter has returned.
		if (cancelled) {
			phase = 2;
		} else {
			finishLoad();
			content.start();
		}
    }

	public void finishLoad(){
		dispose();

		phase = 3;
    }

}
