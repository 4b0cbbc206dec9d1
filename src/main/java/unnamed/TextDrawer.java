/*
 * Static drawing helpers for plain text, outlined text and bordered boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文字与对话框的绘制
 */
public final class TextDrawer {

	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	/**
	 * 描边文字
	 */
	public static void drawOutlined(Graphics g, String text, int x, int y, int anchor, int outline, int fill) {
		g.setColor(outline);
		// Four one-pixel offset copies form the outline; the fill pass on top leaves the colour
		// set to fill.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(fill);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * 带边框的底框
	 */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		// With w-1 and h-1 the outline stays inside the filled w by h area.
		g.drawRect(x, y, w - 1, h - 1);
	}
}
