/*
 * Runs the game as a fixed-rate loop on a full-screen Canvas: run() updates and repaints the
 * current Scene2 each frame until stop() sets the static gameOver flag, then quits the app.
 * hideNotify pauses the scene, and while paused, paint shows only a resume prompt until the next
 * key event resumes it. setScene must be called first, since painting, key handling and the loop
 * all use scene directly.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements FrameListener, Runnable {

	/**
	 * 是否被暂停
	 */
	private boolean pause;
	
	private Scene2 scene; //场景
	
	/**
	 * 逝去的时间
	 */
	private static long timeElapsed = 0;
	
	/**
	 * 游戏结束
	 */
	private static boolean gameOver;

	public GameCanvas2() {
		setFullScreenMode(true);
	}
	

	/**
	 * 被虚拟机挂起时，暂停游戏
	 */
	protected final void hideNotify() {
		super.hideNotify();
		suspend();
	}

	/**
	 * 暂停游戏，按任意键继续（程序被挂起时 MainLet 也调用）
	 */
	public final void suspend() {
		scene.pause();
		pause = true;
	}

	/**
	 * 被虚拟机恢复时调用
	 */
	protected final void showNotify() {
		super.showNotify();
	}
	
	/**
	 * 绘制游戏界面
	 */
	public final void paint(Graphics g) {
		if (pause) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0xffffff);
			g.drawString("按任意键继续", GameConfig.screenWidth>>1, GameConfig.screenHeight>>1, Graphics.HCENTER | Graphics.BASELINE);
			return;
		}
		scene.paint(g);
	}
	
	/**
	 * 游戏场景切换
	 * 
	 * @param scene
	 *            要切换到的场景
	 */
	public final void setScene(Scene2 scene) {
		this.scene = scene;
	}
	
	/**
	 * 手机按键时的处理
	 * 
	 * @param keyCode
	 *            按下的键
	 */
	protected final void keyPressed(int keyCode) {
		// The key press that ends a pause is used only to resume and is not passed to the scene.
		if (pause) {
			scene.resume();
			pause = false;
			return;
		}
		scene.keyPressed(keyCode);
	}

	/**
	 * 手机按键复位时的处理
	 * 
	 * @param keyCode
	 *            抬起的键
	 */
	protected final void keyReleased(int keyCode) {
		if (pause) {
			scene.resume();
			pause = false;
			// 暂停中松开的键也要放开，否则一直按着
			scene.keyReleased(keyCode);
			return;
		}
		scene.keyReleased(keyCode);
	}

	/**
	 * 游戏主循环线程
	 * 
	 */
	public final void run() {
		long time1;
		long time2;
		
		while (!gameOver) {
	        // 逝去的时间
	        GameCanvas2.timeElapsed +=  1000;

	        // 记录开始计时时间
	        time1 = System.currentTimeMillis();
	        time1 -=  1;

			//按帧更新游戏场景
			scene.update();
			
			//重绘所有场景
            repaint();
            // serviceRepaints blocks until paint has run, so the measured frame time includes
            // drawing.
            serviceRepaints();
            
            time2 = System.currentTimeMillis();
            if (time2 - time1 >= DebugFlags.frameTime) {
            	//当超时时，让渡线程；
                Thread.yield();
            } else {
            	//当没超时时，休眠一段时间；
                try {
                    // Sleeps for the rest of the frame: with a frame time of 50 and 20 ms of work,
                    // the extra millisecond taken off time1 makes the wait 29 ms.
                    Thread.sleep(DebugFlags.frameTime - (time2 - time1));
                } catch (InterruptedException e) {}
            }
        }
		MainLet.quitApp();
	}
	
	/**
	 * 结束游戏循环
	 */
	public final void stop() {
		gameOver = true;
	}
}
