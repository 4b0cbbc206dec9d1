/*
 * Sprite whose parts are image regions drawn at offsets from one anchor point and whose pieces are
 * layout rectangles; getFrames and getSize derive the parts' boxes from those same offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵文件中的一个精灵：若干图片区域（各有偏移）与若干矩形（排版用的区域），都相对于绘制点
 */
public final class SpriteFrame {

	/**
	 * Not set by the constructor; must be filled before draw.
	 */
	Image[] images;

	/** 每个区域：图片、sx、sy、宽、高、dx、dy */
	private int[][] parts;

	private Rect[] pieces;

	SpriteFrame(int[][] parts, Rect[] pieces) {
		this.parts = parts;
		this.pieces = pieces;
	}

	public final void draw(Graphics g, int x, int y) {
		for (int i = 0; i < this.parts.length; i++) {
			int[] p = this.parts[i];
			ImageUtil.drawRegion(g, this.images[p[0]], p[1], p[2], p[3], p[4], x + p[5], y + p[6], Graphics.TOP | Graphics.LEFT);
		}
	}

	public final Rect getPiece(int i) {
		return this.pieces[i];
	}

	/**
	 * 第 from 到 to 个矩形（含两端）
	 */
	public final Rect[] getPieces(int from, int to) {
		Rect[] rects = new Rect[to - from + 1];
		for (int i = from; i <= to; i++) {
			// Returns the stored Rect objects, not copies; from 2 to 4 gives three.
			rects[i - from] = this.pieces[i];
		}
		return rects;
	}

	/**
	 * 各图片区域所在的矩形
	 */
	public final Rect[] getFrames() {
		Rect[] rects = new Rect[this.parts.length];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = new Rect(this.parts[i][5], this.parts[i][6], this.parts[i][3], this.parts[i][4]);
		}
		return rects;
	}

	/**
	 * 包住所有图片区域的矩形
	 */
	public final Rect getSize() {
		Rect[] rects = this.getFrames();
		int left = 0, top = 0, right = 0, bottom = 0;
		for (int i = 0; i < rects.length; i++) {
			// i == 0 seeds each bound from the first part; no parts gives Rect(0,0,0,0).
			if (i == 0 || rects[i].x < left) {
				left = rects[i].x;
			}
			if (i == 0 || rects[i].y < top) {
				top = rects[i].y;
			}
			if (i == 0 || rects[i].x + rects[i].width > right) {
				right = rects[i].x + rects[i].width;
			}
			if (i == 0 || rects[i].y + rects[i].height > bottom) {
				bottom = rects[i].y + rects[i].height;
			}
		}
		// Parts at (-8,-16) 16x16 and (0,0) 4x4 give Rect(-8,-16,16,20).
		return new Rect(left, top, right - left, bottom - top);
	}
}
