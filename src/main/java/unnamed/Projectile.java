/*
 * Moving hit box that flies at a fixed angle until it meets a wall, or, after setTimer, stands
 * still for some frames and then vanishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 飞行物：主角的剑气（side 0）或怪物的暗器（side 1）
 */
public final class Projectile extends Hero {

	public int side;

	/** 0-4：被打到后 0 消失，1 失效，4 停留一会儿，2、3 穿过 */
	public int kind;

	/** 飞行的角度 */
	public int angle;

	/** 打中后失效 */
	public boolean spent;

	/** 停留的剩余帧，-1 为飞行中 */
	private int timer = -1;

	public Projectile(Constants room, int side, int kind, int x, int y, int angle, int attackPower) {
		super(null, null, room);
		this.type = 3;
		this.side = side;
		this.kind = kind;
		this.angle = angle;
		this.attackPower = attackPower;
		// Only 270, 90 and 180 get their own facing; any other angle faces 3.
		this.direction = angle == 270 ? 0 : angle == 90 ? 1 : angle == 180 ? 2 : 3;
		this.setPosition(x, y);
	}

	public final void setTimer(int frames) {
		this.timer = frames;
	}

	public final void update(Constants room) {
		if (this.timer >= 0) {
			// setTimer(2) lingers three updates, going inactive on the third.
			if (this.timer-- == 0) {
				this.active = false;
			}
			return;
		}
		// Six pixels per frame, truncated: at 45 degrees x grows by 6*707/1000 = 4; angle must
		// stay below 360 to index the table.
		this.x += 6 * TrigTable.cos[this.angle / 5] / 1000;
		this.y -= 6 * TrigTable.sin[this.angle / 5] / 1000;
		if (room.wall(this.x, this.y)) {
			this.active = false;
		}
	}

	protected final Rect attackBox(int kind) {
		return this.active && !this.spent ? this.body() : null;
	}

	public final void paint(Graphics g, int cx, int cy) {
		this.room.projectileSprites.getSprite(this.side == 0 ? 0 : this.kind).draw(g, this.x - cx, this.y - cy);
	}
}
