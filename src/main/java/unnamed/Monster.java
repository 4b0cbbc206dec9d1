/*
 * A hostile entity whose stats come from one row of KINDS. update does nothing; tick holds the
 * behaviour. tick counts down the death, hurt and attack timers. Otherwise, when the main hero is
 * within 128 pixels, the monster faces the hero and then attacks if close, shoots if lined up, or
 * walks toward the hero, taking a short detour when blocked. Damage comes in through strike or
 * knockBack, which both end in hurt. hurt shows the damage number and pushes the monster back; on
 * death it drops experience, technique points and sometimes loot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 怪物：走向主角并攻击，远程的种类发射飞行物；被打倒时掉落经验、心法与物品
 */
public final class Monster extends Hero {

	/** 各种类：生命、攻击、防御、速度、经验、心法、飞行物（-1 不发射） */
	private static final int[][] KINDS = { { 400, 60, 10, 1, 10, 5, -1 }, { 500, 65, 15, 1, 12, 6, -1 },
			{ 600, 75, 20, 1, 20, 10, -1 }, { 500, 70, 20, 1, 18, 9, 2 }, { 900, 95, 30, 1, 35, 15, 1 },
			{ 1000, 110, 25, 2, 30, 12, -1 }, { 4000, 200, 60, 1, 120, 60, 3 }, { 2000, 160, 40, 2, 60, 25, -1 },
			{ 2200, 170, 40, 1, 65, 28, 4 }, { 2800, 190, 50, 2, 80, 35, -1 } };

	public int kind;

	public boolean dead;

	public int life;

	private int maxLife;

	private int defence;

	private int speed;

	private int hurtTimer;

	private int shootTimer;

	private int deathTimer;

	/** 绕路的剩余帧与方向 */
	private int detour;

	private int detourX;

	private int detourY;

	public Monster(int kind, Constants room) {
		super(null, null, room);
		this.type = 2;
		this.kind = kind;
		this.maxLife = this.life = KINDS[kind][0];
		this.attackPower = KINDS[kind][1];
		this.defence = KINDS[kind][2];
		this.speed = KINDS[kind][3];
	}

	public final void update(Constants room) {
		// 由 tick 推进
	}

	/**
	 * 走向附近的主角，靠近时攻击，远程的种类对齐时发射
	 */
	public final void tick() {
		if (this.dead) {
			// A dead monster blinks for 8 ticks, because paint skips odd timer values, and then
			// becomes inactive.
			if (--this.deathTimer <= 0) {
				this.active = false;
			}
			return;
		}
		if (this.hurtTimer > 0) {
			this.hurtTimer--;
		}
		if (this.attackTimer > 0) {
			if (--this.attackTimer == 0) {
				this.state = 0;
			}
			// While an attack plays out, the monster neither moves nor shoots.
			return;
		}
		Hero hero = GameConfig.mainHero;
		int dx = hero.x - this.x;
		int dy = hero.y - this.y;
		// Stays idle if the hero is down (state 9) or more than 128 pixels away on either axis.
		if (hero.state == 9 || Math.abs(dx) > 128 || Math.abs(dy) > 128) {
			return;
		}
		// Faces along the larger gap; on a tie it faces up or down.
		this.direction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0);
		// Attacks when within 20 pixels on both axes and under 10 on at least one, so the hero is
		// roughly in line.
		if (Math.abs(dx) <= 20 && Math.abs(dy) <= 20 && (Math.abs(dx) < 10 || Math.abs(dy) < 10)) {
			this.attackTimer = 12;
			// Kind 6 uses state 3 below half life and state 2 otherwise; every other kind uses 1.
			this.state = this.kind == 6 ? (this.life < this.maxLife / 2 ? 3 : 2) : 1;
		} else if (KINDS[this.kind][6] >= 0 && ++this.shootTimer > 50 && (Math.abs(dx) < 12 || Math.abs(dy) < 12)) {
			this.shootTimer = 0;
			int angle = this.direction == 0 ? 270 : this.direction == 1 ? 90 : this.direction == 2 ? 180 : 0;
			this.room.addEntity(new Projectile(this.room, 1, KINDS[this.kind][6], this.x, this.y, angle, this.attackPower));
		} else if (this.detour > 0) {
			this.detour--;
			// A detour that is blocked reverses direction for the rest of its 16 ticks.
			if (!this.walk(this.detourX, this.detourY)) {
				this.detourX = -this.detourX;
				this.detourY = -this.detourY;
			}
		} else {
			int mx = this.direction == 2 ? -this.speed : this.direction == 3 ? this.speed : 0;
			int my = this.direction == 1 ? -this.speed : this.direction == 0 ? this.speed : 0;
			if (this.walk(mx, my)) {
				this.detourX = 0;
				this.detourY = 0;
			} else {
				// 被挡住：沿另一个方向绕一段，再被挡住时继续同一方向
				this.detour = 16;
				// The detour runs across the blocked direction, toward the hero's side, and keeps
				// the sign of an earlier detour. Blocked while moving right with the hero above
				// gives detourY = -speed.
				this.detourX = my == 0 ? 0 : this.detourX != 0 ? this.detourX : dx < 0 ? -this.speed : this.speed;
				this.detourY = mx == 0 ? 0 : this.detourY != 0 ? this.detourY : dy < 0 ? -this.speed : this.speed;
			}
		}
	}

	private boolean walk(int mx, int my) {
		// Tests a point 7 pixels past the moving edge, so the monster stops short of walls instead
		// of overlapping them.
		if (this.room.blocked(this.x + mx + (mx > 0 ? 7 : mx < 0 ? -7 : 0), this.y + my + (my > 0 ? 7 : my < 0 ? -7 : 0))) {
			return false;
		}
		this.x += mx;
		this.y += my;
		return true;
	}

	/** 出招的一帧打到面前 */
	protected final Rect attackBox(int kind) {
		// Hits only on the tick when attackTimer is 6, halfway through the 12-tick attack.
		return !this.dead && this.attackTimer == 6 ? this.front(20) : null;
	}

	/**
	 * 主角的攻击打到：0 挥剑，1 技能
	 */
	public final void strike(int direction, int kind, Hero hero) {
		// Sword hits use player stat 3; skill hits use the hero's current attackPower.
		this.hurt(kind == 0 ? GameConfig.playerStats.getStat(3) : hero.attackPower, direction);
	}

	/**
	 * 被剑气打到
	 */
	public final void knockBack(int dx, int dy, Hero source) {
		// Damage comes from the source's attackPower, and the push follows the source's facing; dx
		// and dy are not used.
		this.hurt(source.attackPower, source.direction);
	}

	private void hurt(int power, int direction) {
		// hurtTimer gives 3 ticks without damage after each hit.
		if (this.dead || this.hurtTimer > 0) {
			return;
		}
		this.hurtTimer = 3;
		// Always at least 1 damage: power 60 against defence 10 deals 50, while power 5 deals 1.
		int damage = Math.max(1, power - this.defence);
		this.life -= damage;
		EffectSprite effect = new EffectSprite(null, null, null);
		effect.init(1, damage, this.x, this.y, 0, null);
		this.room.addEntity(effect);
		int mx = direction == 2 ? -6 : direction == 3 ? 6 : 0;
		int my = direction == 1 ? -6 : direction == 0 ? 6 : 0;
		// The 6-pixel push happens only if twice that distance is free.
		if (!this.room.blocked(this.x + mx * 2, this.y + my * 2)) {
			this.x += mx;
			this.y += my;
		}
		if (this.life <= 0) {
			this.dead = true;
			this.deathTimer = 8;
			// Drops are built from name strings: kind 0 gives "10经验" and "5心法".
			this.drop(new Item(KINDS[this.kind][4] + "经验"));
			this.drop(new Item(KINDS[this.kind][5] + "心法"));
			if (RandomUtil.randomBoolean()) {
				this.drop(Item.randomLoot());
			}
		}
	}

	private void drop(Item item) {
		this.room.addEntity(new ItemDrop(item, this.x, this.y, GameConfig.mainHero));
	}

	public final void paint(Graphics g, int cx, int cy) {
		if (!this.dead || this.deathTimer % 2 == 0) {
			// Each kind has two sprites, even for idle and odd for attacking.
			this.room.monsterSprites.getSprite(this.kind * 2 + (this.attackTimer > 0 ? 1 : 0)).draw(g, this.x - cx, this.y - cy);
		}
	}
}
