/*
 * Owns the three scenes, the save manager and the music, and takes every frame and key. update
 * runs the current scene and then releases keys in GameConfig. paint draws the scene, then
 * DialogBox, then the newest toast. Lines queued by say hold scripts and monsters until
 * updateOverlay has paged through all of them, and then the waiting script resumes. pause stops
 * the music, and the next key press resumes the game.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 游戏：持有三个场景与当前场景、存档与音乐，把按键交给 GameConfig，
 * 并在当前场景之上绘制对话、提示与消息
 */
public final class GameCanvas implements Scene2 {

	public static GameCanvas instance;

	private GameCanvas2 canvas2;

	public MenuScreen titleScene;

	public WorldController mapScene;

	public GameMenu gameMenu;

	/** 当前场景 */
	public Scene scene;

	public SaveManager saveManager;

	/** 有对话正在显示 */
	public boolean overlayActive;

	/** 按键已抬起（停止数量的连续变化） */
	public boolean sceneChanged;

	/** 被挂起 */
	private boolean paused;

	/** 对话的各行 */
	private Vector overlayLines = new Vector();

	private Player player;

	public GameCanvas(GameCanvas2 canvas2) {
		// instance is set first so that static helpers and scripts can reach the game.
		instance = this;
		this.canvas2 = canvas2;
		this.saveManager = new SaveManager(this);
		this.titleScene = new MenuScreen(this);
		this.mapScene = new WorldController(this);
		this.gameMenu = new GameMenu(this);
		// The game opens on the title, entered so that it loads, with keys cleared.
		this.switchScene(this.titleScene, false, true, true);
	}

	/**
	 * 切换场景
	 * 
	 * @param scene 新场景
	 * @param leaveGame 离开游戏（回到标题）：释放世界
	 * @param enter 进入新场景：载入它的资源
	 * @param clearKeys 清除按键
	 */
	public final void switchScene(Scene scene, boolean leaveGame, boolean enter, boolean clearKeys) {
		if (leaveGame) {
			// Leaving the game disposes the world before the new scene is set.
			this.mapScene.dispose();
		}
		this.scene = scene;
		if (enter) {
			// Entering any scene other than the title runs the world's onShow, including when the
			// target is the game menu.
			if (scene == this.titleScene) {
				this.titleScene.load();
			} else {
				this.mapScene.onShow();
			}
		}
		if (clearKeys) {
			GameConfig.resetKeys();
		}
	}

	/**
	 * 镜头对准主角
	 */
	public static void refresh() {
		// Does nothing while there is no main hero.
		Hero hero = instance.mapScene.getMainHero();
		if (hero != null) {
			instance.mapScene.room.scrollTo(hero.x, hero.y);
		}
	}

	public final void update() {
		if (this.paused) {
			return;
		}
		this.scene.update();
		// Keys are released only after the scene has seen this frame's presses.
		GameConfig.releaseKeys();
	}

	public final void paint(Graphics g) {
		this.scene.render(g);
		DialogBox.paint(g);
		// 提示：只显示最新的一条
		while (GameConfig.messages.size() > 1) {
			GameConfig.messages.removeElementAt(0);
		}
		if (GameConfig.messages.size() > 0) {
			Toast toast = (Toast) GameConfig.messages.elementAt(0);
			toast.paint(g);
			// A toast is dropped after the paint in which its own timer reaches 0.
			if (toast.timer == 0) {
				GameConfig.messages.removeAllElements();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (this.paused) {
			// A key that resumes a paused game still counts as a press.
			this.resume();
		}
		GameConfig.keyPressed(keyCode);
		this.sceneChanged = false;
		// Only the newest toast decides whether a key press dismisses the toasts.
		if (GameConfig.messages.size() > 0 && ((Toast) GameConfig.messages.lastElement()).closeOnKey) {
			GameConfig.messages.removeAllElements();
		}
	}

	public final void keyReleased(int keyCode) {
		GameConfig.keyReleased(keyCode);
		this.sceneChanged = true;
	}

	public final void pause() {
		this.paused = true;
		this.stopMusic();
	}

	public final void resume() {
		this.paused = false;
		if (GameConfig.soundOn) {
			this.playMusic();
		}
	}

	/**
	 * 结束主循环，程序随之退出
	 */
	public final void exitGame() {
		this.stopMusic();
		this.canvas2.stop();
	}

	public final void playMusic() {
		try {
			if (this.player == null) {
				this.player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
				this.player.setLoopCount(-1);
			}
			this.player.start();
		} catch (Exception e) {
			System.out.println("music: " + e);
		}
	}

	public final void stopMusic() {
		try {
			if (this.player != null) {
				this.player.stop();
			}
		} catch (Exception e) {
			System.out.println("music: " + e);
		}
	}

	/**
	 * 加一行对话
	 */
	public final void say(String line) {
		this.overlayLines.addElement(line);
		this.overlayActive = true;
		// dialogState 1 and monstersActive false hold the world still while lines remain.
		GameConfig.dialogState = 1;
		GameConfig.monstersActive = false;
	}

	/**
	 * 对话：确认键翻到下一行，说完后继续等待中的脚本
	 */
	public final void updateOverlay() {
		if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
			this.overlayLines.removeElementAt(0);
			if (this.overlayLines.size() == 0) {
				this.overlayActive = false;
				GameConfig.dialogState = 0;
				GameConfig.monstersActive = true;
				// After the last line the world is restored, and execute(null) continues the
				// script that stopped at its say.
				ResourceLoader.execute(null);
			}
		}
		// Keys are cleared on every frame the dialogue is up, so the press that closes it does not
		// also reach the scene.
		GameConfig.resetKeys();
	}

	public final void paintOverlay(Graphics g) {
		int w = GameConfig.screenWidth;
		// The box fits three text lines plus 12 pixels of padding and sits 4 pixels above the
		// bottom. Text wraps at width minus 24 to keep 12-pixel margins, and wrapped lines after
		// the third are not drawn.
		int h = GameConfig.lineHeight * 3 + 12;
		int top = GameConfig.screenHeight - h - 4;
		TextDrawer.drawBox(g, 4, top, w - 8, h, 8046847, 1148086);
		g.setFont(GameConfig.font);
		g.setColor(0xffffff);
		String[] lines = RandomUtil.wrapText(GameConfig.font, (String) this.overlayLines.elementAt(0), w - 24);
		for (int i = 0; i < lines.length && i < 3; i++) {
			TextDrawer.drawText(g, lines[i], 12, top + 6 + i * GameConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		TextDrawer.drawText(g, "▼", w - 10, top + h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * 离开世界时清除对话与提示
	 */
	public final void clearResources() {
		this.overlayLines.removeAllElements();
		this.overlayActive = false;
		GameConfig.dialogState = 0;
		GameConfig.monstersActive = true;
		GameConfig.messages.removeAllElements();
	}
}
