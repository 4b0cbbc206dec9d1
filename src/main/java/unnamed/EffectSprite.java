/*
 * A short-lived effect entity. Kind 1 is a number that floats up and is finished after 16 updates;
 * any other kind plays action 0 of its own sprite file a set number of times. An optional delay
 * holds back both the counting and, for animations, the drawing. release drops the loaded sprite
 * data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 特效：上飘的数字，或播放一个精灵文件的动作 0
 */
public final class EffectSprite extends Hero {

	/** 数字的颜色：0 白，1 黄，2 生命，3 真气，4 受伤 */
	private static final int[] COLOURS = { 0xffffff, 0xffff00, 0x40ff40, 0x40a0ff, 0xff4040 };

	public boolean finished;

	/** 1 为数字 */
	private int kind;

	private int value;

	private int colour;

	private int timer;

	private int repeat = 1;

	private int delay;

	private MenuPanel2 animation;

	public EffectSprite(MenuPanel2 sprites, MenuPanel panel, Constants room) {
		super(sprites, panel, room);
		this.type = 4;
	}

	/**
	 * @param name 精灵文件名，数字时为 null
	 */
	public final void init(int kind, int value, int x, int y, int colour, String name) {
		this.kind = kind;
		this.value = value;
		this.colour = colour;
		this.setPosition(x, y);
		if (name != null) {
			// Each animation effect loads its own copy of the sprite file, using the name as a
			// resource path with a leading slash.
			this.animation = new MenuPanel2("/" + name);
		}
	}

	/**
	 * 动作播放的次数与开始前的等待帧数
	 */
	public final void setRepeat(int times, int delay) {
		this.repeat = times;
		this.delay = delay;
	}

	public final void update() {
		if (this.delay > 0) {
			this.delay--;
			return;
		}
		this.timer++;
		if (this.kind == 1) {
			this.finished = this.timer > 15;
		} else {
			// Because the action is always 0, each call moves one frame forward and loops back to
			// frame 0 after the last frame.
			this.animation.setFrame(0, -1);
			// repeat goes down each time the last frame is reached, so with the default 1 the
			// effect ends at the end of the first pass.
			if (this.animation.isFinished() && --this.repeat <= 0) {
				this.finished = true;
			}
		}
	}

	public final void paint(Graphics g, int cx, int cy) {
		if (this.kind == 1) {
			g.setFont(GameConfig.font);
			// The text starts 12 pixels above the position and rises 2 pixels per update, so at
			// timer 10 it is 32 pixels up; colour indexes COLOURS.
			TextDrawer.drawOutlined(g, String.valueOf(this.value), this.x - cx, this.y - cy - 12 - this.timer * 2, Graphics.BOTTOM | Graphics.HCENTER, 0, COLOURS[this.colour]);
		} else if (this.delay == 0) {
			this.animation.draw(g, this.x - cx, this.y - cy);
		}
	}

	public final void release() {
		if (this.animation != null) {
			this.animation.release();
			this.animation = null;
		}
	}
}
