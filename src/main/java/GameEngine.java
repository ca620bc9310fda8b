/*
 * Runs the game as a full-screen canvas with its own loop thread and one current Screen. The
 * constructor loads saved progress, fixes font metrics and a 240 by 320 logical screen, enters the
 * splash screen and then starts the thread. Every 70 ms or so, while the canvas is shown, the loop
 * hands the pressed-key state and then the released-key state to the current scene, updates the
 * scene and the cursor, and repaints synchronously. Key callbacks write into the two InputState
 * objects between frames. While paused, paint shows a pause notice instead of the scene. Progress
 * lives in record ID 1 of the "SevenW" record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameEngine extends FullCanvas implements Runnable {
	private static GameEngine instance;
	public Thread gameThread;
	public boolean paused;
	/**
	 * Milliseconds of work in the last loop pass; the loop uses it to decide how long to sleep.
	 */
	public long frameTime;
	public int keyCode;
	public int gameAction;

	public Font font;

	public Screen currentScene;

	public boolean active = true;
	public boolean soundOn;
	public StringBuffer[] messages = new StringBuffer[10];
	public ResourceReader systemInfo;

	public InputState pressedKeys;
	public InputState releasedKeys;

	public GameEngine() {
		super();
		// Assigned first, so any getInstance call made while the constructor is still running
		// returns this object instead of building a second engine.
		instance = this;

		systemInfo = new ResourceReader("/system.info");
		init();
		// Loading here puts saved chapter, stage and high scores into BattleScreen's statics
		// before any screen is entered.
		loadRecords();

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Width of one CJK character, used to centre Chinese text: "游戏暂停" has 4 characters, so it
		// starts unit * 2 left of the centre.
		ScreenSize.unit = font.charWidth('中');
		ScreenSize.fontHeight = font.getHeight();
		ScreenSize.width = 240;
		ScreenSize.height = 320;

		pressedKeys = new InputState();
		releasedKeys = new InputState();

		// 进入开始界面
		currentScene = SplashScreen.getInstance();
		currentScene.enter(null);

		// The thread is started last, so run sees every field above already set.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public static GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}

	private void init() {
	}

	public void pause() {
		// Only the painting changes: the loop keeps calling updateGame while the canvas is shown.
		paused = true;
		repaint();
	}

	public void showNotify() {
	}

	public void hideNotify() {
		pause();
	}

	public void paint(Graphics g) {
		g.setFont(font);
		if (paused) {
			drawPausedScreen(g);
		} else {
			currentScene.paint(g);
		}
	}

	private void drawPausedScreen(Graphics g) {
		int w = ScreenSize.width;
		int h = ScreenSize.height;
		g.setClip(0, 0, w, h);
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		int startY = h / 2 - ScreenSize.fontHeight;
		DrawUtil.drawWrappedText(g, "游戏暂停".toCharArray(), this.font, ScreenSize.fontHeight, 0, 512,
				w / 2 - ScreenSize.unit * 2, h / 2 - 2 - ScreenSize.fontHeight, 0, 0, 0, w, h, 0xffffff, false, false,
				0x000000);
		// "确认键恢复" has 5 characters, so it starts unit * 5 / 2 left of the centre.
		DrawUtil.drawWrappedText(g, "确认键恢复".toCharArray(), this.font, ScreenSize.fontHeight, 0, 512,
				w / 2 - ScreenSize.unit * 5 / 2, h / 2, 0, 0, 0, w, h, 0xffffff, false, false, 0x000000);
	}

	public void resetClip(Graphics g) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	/**
	 * A screen's show() releases its music.
	 */
	public void stopMusic() {
		currentScene.show();
	}

	private void updateGame() {
		// The scene updates before the cursor, so the cursor moves toward any target the scene set
		// in the same frame.
		currentScene.update();
		Cursor.getInstance().update();
	}

	private void resumeGame() {
		paused = false;
		repaint();
		// serviceRepaints makes the scene replace the pause screen at once, without waiting for
		// the next loop pass.
		serviceRepaints();
	}

	public void switchScene(Screen next, Vector payload) {
		Screen prev = currentScene;
		// A SceneTransition becomes the current scene and gets both the outgoing and incoming
		// screens; enter runs before begin.
		currentScene = SceneTransition.create();
		currentScene.enter(payload);
		((SceneTransition) currentScene).begin(prev, next, payload);
	}

	public void keyPressed(int code) {
		keyCode = code;
		gameAction = getGameAction(code);

		// While paused, only FIRE or keypad 5 does anything, and both resume; nothing is recorded
		// for the scene.
		if (paused) {
			switch (gameAction) {
				case FIRE:
					resumeGame();
					break;
			}
			switch (code) {
				case KEY_NUM5:
					resumeGame();
					break;
			}

		}

		else {
			// Slots are 0 left soft, 1 right soft, 2 fire, 3 up, 4 down, 5 left, 6 right. A keypad
			// digit may hit the same slot again in the next switch.
			switch (gameAction) {
				case UP:
					pressedKeys.record(3, 1);
					break;
				case DOWN:
					pressedKeys.record(4, 1);
					break;
				case LEFT:
					pressedKeys.record(5, 1);
					break;
				case RIGHT:
					pressedKeys.record(6, 1);
					break;
				case FIRE:
					pressedKeys.record(2, 1);
					break;

			}
			switch (code) {
				case KEY_NUM2:

					pressedKeys.record(3, 1);
					break;
				case KEY_NUM4:

					pressedKeys.record(5, 1);
					break;
				case KEY_NUM5:
					pressedKeys.record(2, 1);
					break;
				case KEY_NUM6:
					pressedKeys.record(6, 1);
					break;
				case KEY_NUM8:
					pressedKeys.record(4, 1);
					break;
				case -6: // 软键左
					pressedKeys.record(0, 1);
					break;
				case -7: // 软键右
					pressedKeys.record(1, 1);
					break;
			}
		}

	}

	public void keyReleased(int code) {
		keyCode = code;
		gameAction = getGameAction(code);
		// Releases are recorded even while paused, unlike presses.
		switch (gameAction) {
			case UP:
				releasedKeys.record(3, 1);
				break;
			case DOWN:
				releasedKeys.record(4, 1);
				break;
			case LEFT:
				releasedKeys.record(5, 1);
				break;
			case RIGHT:
				releasedKeys.record(6, 1);
				break;
			case FIRE:
				releasedKeys.record(2, 1);
				break;
		}
		switch (code) {
			case KEY_NUM2:
				releasedKeys.record(3, 1);
				break;
			case KEY_NUM4:
				releasedKeys.record(5, 1);
				break;
			case KEY_NUM5:
				releasedKeys.record(2, 1);
				break;
			case KEY_NUM6:
				releasedKeys.record(6, 1);
				break;
			case KEY_NUM8:
				releasedKeys.record(4, 1);
				break;
			case -6: // 软键左
				releasedKeys.record(0, 1);
				break;
			case -7: // 软键右
				releasedKeys.record(1, 1);
				break;
		}
	}

	private void processPress(InputState input) {
		currentScene.onInput(input);
		// The state is wiped only when hasPending is false; otherwise the scene gets the same
		// state again on the next frame.
		if (!input.hasPending()) {
			input.clear();
		}
	}

	private void processRelease(InputState input) {
		currentScene.onRelease(input);
		if (!input.hasPending()) {
			input.clear();
		}
	}

	public void run() {
		// If a platform request has already been made, the loop never starts.
		if (!gameMIDlet.platformRequested) {
			Thread currentThread = Thread.currentThread();
			try {
				// The loop ends once gameThread no longer points at this thread; exitApp sets it
				// to null.
				while (currentThread == gameThread) {
					long startTime = System.currentTimeMillis();
					// While hidden, no input, updates or painting take place, but the 70 ms pacing
					// still runs.
					if (isShown()) {
						processPress(pressedKeys);
						processRelease(releasedKeys);
						updateGame();
						// region 每次更新数据后强制刷新屏幕
						repaint();
						serviceRepaints();
						// endregion
					}

					frameTime = System.currentTimeMillis() - startTime;
					// Pacing example: 30 ms of work waits 40 ms, and 80 ms of work does not wait
					// at all.
					if (frameTime < 70) {
						synchronized (this) {
							wait(70 - frameTime);
						}
					}
					// Called every frame; exitApp only acts after a platform request, so this is
					// where the game shuts down after one.
					gameMIDlet.exitApp();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Record layout: chapter int, stage int, one int per high-score slot, then a boolean true.
	 * loadRecords has to read the fields back in this same order.
	 */
	public void saveRecords() {
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			rs = RecordStore.openRecordStore("SevenW", true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(BattleScreen.chapter);
			dos.writeInt(BattleScreen.stage);
			for (int i = 0; i < BattleScreen.highScores.length; i++) {
				dos.writeInt(BattleScreen.highScores[i]);
			}
			dos.writeBoolean(true);
			byte[] data = baos.toByteArray();
			// A store with no records gets one added; after that, record ID 1 is overwritten.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreNotOpenException e) {
			System.out.println(e);
		} catch (RecordStoreException re) {
			System.out.println(re);
		} catch (IOException ie) {
			System.out.println(ie);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ignored) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ignored) {
				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ignored) {
				}
			}
		}
	}

	public void loadRecords() {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			// Opened without creating, so on a first run the RecordStoreException is printed and
			// BattleScreen keeps its default values.
			rs = RecordStore.openRecordStore("SevenW", false);
			byte[] data = rs.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			BattleScreen.chapter = dis.readInt();
			BattleScreen.stage = dis.readInt();
			for (int i = 0; i < BattleScreen.highScores.length; i++) {
				BattleScreen.highScores[i] = dis.readInt();
			}
			// The trailing flag is read only to consume it; its value is not used.
			dis.readBoolean();

		} catch (IOException ie) {
			System.out.println(ie);
		} catch (RecordStoreException re) {
			System.out.println(re);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ignored) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException ignored) {
				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ignored) {
				}
			}
		}
	}
}
