/*
 * Shared icon sheet loaded once when the class initialises, and a helper that draws part of an
 * image without a transform at an anchored point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图标表与图片区域绘制
 */
public final class ImageUtil {

	/** 16x16 的物品与技能图标，按行排列 */
	public static Image iconSheet = RandomUtil.loadImage("/icons.png");

	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor) {
		g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor);
	}
}
