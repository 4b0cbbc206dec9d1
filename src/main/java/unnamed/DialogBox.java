/*
 * Holds one message at a time with a frame countdown, and moves the heroes into a newly loaded
 * map. show replaces any current message and restarts the countdown; paint draws the message and
 * counts down once per call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 屏幕中间的消息，以及进入地图
 */
public final class DialogBox {

	private static String message;

	private static int timer;

	private static boolean warning;

	/**
	 * 显示一条消息
	 * 
	 * @param warning 用红字显示
	 */
	public static void show(String text, boolean warning) {
		message = text;
		// The message stays for 25 paint calls, which is 25 frames if paint runs once per frame.
		timer = 25;
		DialogBox.warning = warning;
	}

	static void paint(Graphics g) {
		if (timer <= 0) {
			return;
		}
		timer--;
		g.setFont(GameConfig.font);
		String[] lines = RandomUtil.wrapText(GameConfig.font, message, GameConfig.screenWidth - 40);
		int h = lines.length * GameConfig.lineHeight + 12;
		// Centres the box on a point two thirds down the screen: 2 lines at lineHeight 16 give h
		// 44, and with height 320, y = 213 - 22 = 191.
		int y = GameConfig.screenHeight * 2 / 3 - h / 2;
		TextDrawer.drawBox(g, 12, y, GameConfig.screenWidth - 24, h, 8046847, 1148086);
		g.setColor(warning ? 0xff4040 : 0xffffff);
		for (int i = 0; i < lines.length; i++) {
			TextDrawer.drawText(g, lines[i], GameConfig.screenWidth / 2, y + 6 + i * GameConfig.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * 载入地图，把主角放在格子 (x, y)，-1 为地图的入口；世界成为当前场景
	 */
	public static void enter(GameCanvas canvas, String mapFile, int x, int y) {
		WorldController world = canvas.mapScene;
		world.room.load(mapFile);
		// Any negative coordinate picks the map's entry tile; tile indices are turned into pixel
		// centres.
		world.moveHeroes(world.room.tileCentre(x < 0 ? world.room.entryX : x), world.room.tileCentre(y < 0 ? world.room.entryY : y));
		// The scene is switched only when the world is not already showing, so entering a map from
		// inside the world does not switch again.
		if (canvas.scene != world) {
			canvas.switchScene(world, false, true, true);
		}
		GameCanvas.refresh();
	}
}
