/*
 * Menu hint drawn centred near the screen bottom; its timer counts paint calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单上的提示
 */
public final class Toast {

	private String text;

	/** 剩余帧数，-1 一直显示 */
	int timer;

	/** 按任意键关闭 */
	boolean closeOnKey;

	public Toast(String text, int millis, boolean closeOnKey) {
		this.text = text;
		// With a 50 ms frame, 2000 ms becomes 40 frames.
		this.timer = millis < 0 ? -1 : millis / DebugFlags.frameTime;
		this.closeOnKey = closeOnKey;
	}

	final void paint(Graphics g) {
		// 提示属于菜单：离开菜单后不再显示
		if (GameCanvas.instance.scene != GameCanvas.instance.gameMenu) {
			this.timer = 0;
			return;
		}
		if (this.timer > 0) {
			this.timer--;
		}
		g.setFont(GameConfig.font);
		// Adding 16 leaves 8 pixels of padding on each side.
		int w = GameConfig.font.stringWidth(this.text) + 16;
		// The box spans y to y+lineHeight+8, so its bottom sits 32 pixels above the screen edge.
		int y = GameConfig.screenHeight - GameConfig.lineHeight - 40;
		TextDrawer.drawBox(g, (GameConfig.screenWidth - w) / 2, y, w, GameConfig.lineHeight + 8, 16776960, 3670404);
		g.setColor(16776960);
		TextDrawer.drawText(g, this.text, GameConfig.screenWidth / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
	}
}
