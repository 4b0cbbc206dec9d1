/*
 * A drifting dot that moves and paints itself in draw. It rises 1 + kind pixels a frame, sways
 * sideways as its height passes each 16 pixels, and wraps back to the bottom of the screen and
 * across its width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画面特效中上升飘动的光点
 */
public final class Particle {

	private int x;

	private int y;

	private int kind;

	public final void init(int x, int y, int kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
	}

	public final void draw(Graphics g) {
		this.y -= 1 + this.kind;
		this.x += this.y / 16 % 2 == 0 ? 1 : -1;
		if (this.y < 0) {
			this.y = GameConfig.screenHeight;
		}
		g.setColor(this.kind == 0 ? 0xfff080 : 0xffb0d0);
		g.fillArc((this.x % GameConfig.screenWidth + GameConfig.screenWidth) % GameConfig.screenWidth, this.y, 4, 4, 0, 360);
	}
}
