/*
 * Starts the game once: the first startApp builds the canvas, gives it a GameCanvas scene, shows
 * it and runs it on its own thread. pauseApp passes the pause to the canvas, and quitApp ends the
 * MIDlet through the static instance.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameCanvas2;

/**
 * 游戏的 MIDlet：创建画布与游戏，启动主循环
 */
public final class MainLet extends MIDlet {

	public static MainLet instance;

	private GameCanvas2 canvas2;

	public MainLet() {
		instance = this;
	}

	protected final void startApp() {
		// startApp runs again when the app resumes after pauseApp, so this check stops a second
		// canvas and a second loop thread from being made.
		if (canvas2 == null) {
			canvas2 = new GameCanvas2();
			canvas2.setScene(new GameCanvas(canvas2));
			Display.getDisplay(this).setCurrent(canvas2);
			new Thread(canvas2).start();
		}
	}

	/**
	 * 程序被挂起（如窗口最小化）：暂停游戏
	 */
	protected final void pauseApp() {
		canvas2.suspend();
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/**
	 * 主循环结束后退出程序
	 */
	public static void quitApp() {
		instance.notifyDestroyed();
	}
}
