/*
 * Base entity for everything placed in a room: position, facing, one-tile grid steps, knock-back,
 * sword swings, skill casts and hit tests. update advances one frame: a knock-back in progress
 * comes before a pending step, and then the attack and skill timers count down. A move request
 * sets stepX and stepY to one tile, and update spends that distance 4 pixels per frame. hits
 * checks the attacker's attackBox for the current frame against the target's body; subclasses
 * override attackBox and paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 世界中的人物与物体：主角、NPC、驿站，以及怪物、宝箱、飞行物、特效、掉落物的基础。
 * 位置是身体中心的地图坐标，主角一次走一格。
 */
public class Hero {

	/** 0 主角，1 NPC，16 驿站，-2 宝箱，2 怪物，3 飞行物，4 特效，5 掉落物 */
	public int type;

	public int x;

	public int y;

	/** 主角为 9 时倒下 */
	public int state;

	/** 0 下，1 上，2 左，3 右 */
	public int direction;

	public String label;

	public boolean active = true;

	/** 被击退中 */
	public boolean busy;

	/** 这一帧移动了 */
	public boolean moved;

	/** 施放技能中 */
	public boolean casting;

	/** 这一步还要走的距离 */
	public int stepX;

	public int stepY;

	public Vector path;

	public Vector pathDirections;

	/** 物体列表中的前后 */
	public Hero next;

	public Hero prev;

	public Constants room;

	protected MenuPanel2 sprites;

	protected MenuPanel panel;

	/** 攻击力：怪物的攻击、飞行物与技能的伤害 */
	public int attackPower;

	/** 挥剑的剩余帧，第 5 帧命中 */
	protected int attackTimer;

	/** 施放中的技能（快捷键 1/3/7/9 为 0-3）与剩余帧 */
	private int skill = -1;

	private int skillTimer;

	private int knockX;

	private int knockY;

	private int knockTimer;

	private int mode;

	private Hero followTarget;

	public Hero(MenuPanel2 sprites, MenuPanel panel, Constants room) {
		this.sprites = sprites;
		this.panel = panel;
		this.room = room;
	}

	public void update(Constants room) {
		this.moved = false;
		if (this.knockTimer > 0) {
			// Spreads the remaining push over the frames left: a push of 24 over 4 frames moves 6,
			// then 18/3 = 6, and so on.
			int mx = this.knockX / this.knockTimer;
			int my = this.knockY / this.knockTimer;
			this.knockX -= mx;
			this.knockY -= my;
			// Each axis is checked separately, so a push blocked on one axis still slides along
			// the other.
			if (!room.blocked(this.x + mx, this.y)) {
				this.x += mx;
			}
			if (!room.blocked(this.x, this.y + my)) {
				this.y += my;
			}
			this.moved = true;
			if (--this.knockTimer == 0) {
				// 回到所在的格子
				this.busy = false;
				// Snapping to the tile centre keeps later 4-pixel grid steps aligned.
				this.setPosition(room.tileCentre(this.x / Constants.TILE), room.tileCentre(this.y / Constants.TILE));
			}
		} else if (this.stepX != 0 || this.stepY != 0) {
			// Moves 4 pixels a frame and takes the same amount off the remaining step, so one tile
			// takes TILE/4 frames.
			int mx = this.stepX > 0 ? 4 : this.stepX < 0 ? -4 : 0;
			int my = this.stepY > 0 ? 4 : this.stepY < 0 ? -4 : 0;
			this.x += mx;
			this.y += my;
			this.stepX -= mx;
			this.stepY -= my;
			this.moved = true;
		}
		if (this.attackTimer > 0) {
			this.attackTimer--;
		}
		// A skill ends on its own when its timer reaches 0; a slot 3 cast can also be ended early
		// through castSkill.
		if (this.skillTimer > 0 && --this.skillTimer == 0) {
			this.endSkill();
		}
	}

	public void paint(Graphics g, int cx, int cy) {
		if (this.type == 1 || this.type == 16) {
			this.room.objectSprites.getSprite(this.type == 1 ? 0 : 1).draw(g, this.x - cx, this.y - cy);
			return;
		}
		// Sprite index is the direction 0-3, plus 4 while swinging or casting, or plus 8 while
		// slot 3 is active; casting while facing left gives 6.
		int i = this.direction + (this.skill == 3 ? 8 : this.attackTimer > 0 || this.casting ? 4 : 0);
		(this.sprites != null ? this.sprites : this.room.heroSprites).getSprite(i).draw(g, this.x - cx, this.y - cy);
	}

	public final void moveUp(Constants room, boolean walls) {
		this.step(room, 1, 0, -Constants.TILE, walls);
	}

	public final void moveDown(Constants room, boolean walls) {
		this.step(room, 0, 0, Constants.TILE, walls);
	}

	public final void moveLeft(Constants room, boolean walls) {
		this.step(room, 2, -Constants.TILE, 0, walls);
	}

	public final void moveRight(Constants room, boolean walls) {
		this.step(room, 3, Constants.TILE, 0, walls);
	}

	/**
	 * 面向一个方向并走一格，墙与物体挡路（变身凤凰时可穿过）
	 */
	private void step(Constants room, int direction, int dx, int dy, boolean walls) {
		this.direction = direction;
		// Blocking is ignored while slot 3 is active, or when walls is false.
		if (walls && this.skill != 3 && room.blocked(this.x + dx, this.y + dy)) {
			return;
		}
		// If the target lies outside the room, or is blocked, the hero only turns.
		if (room.inside(this.x + dx, this.y + dy)) {
			this.stepX = dx;
			this.stepY = dy;
		}
	}

	public final boolean isActing() {
		// While slot 3 is active, only a sword swing counts as acting.
		return this.attackTimer > 0 || this.casting && this.skill != 3;
	}

	public final boolean canInteract() {
		return this.stepX == 0 && this.stepY == 0 && !this.busy;
	}

	public final void attack() {
		// A swing in progress is not restarted; a swing lasts 8 frames and hits when attackTimer
		// is 5.
		if (this.attackTimer == 0) {
			this.attackTimer = 8;
		}
	}

	/**
	 * 快捷键 1/3/7/9 的技能：0 飞龙在天（剑气），1 灵犀一剑（连击），2 气吞九州（四周），3 浴火凤凰（全屏，再按结束变身）
	 */
	public final void castSkill(int slot) {
		// Pressing slot 3 during any cast ends that cast instead of starting a new one.
		if (slot == 3 && this.casting) {
			this.endSkill();
			return;
		}
		// Slots 0 and 1 swap to get their skill table ids, while 2 and 3 keep theirs, so slot 0
		// reads skillLevels[1].
		int skillId = slot == 0 ? 1 : slot == 1 ? 0 : slot;
		this.attackPower = SkillTable.getSpDamage(skillId, GameConfig.skillLevels[skillId]);
		this.skill = slot;
		this.casting = true;
		// Cast lengths are 6, 12, 8 and 48 frames for slots 0 to 3.
		this.skillTimer = slot == 0 ? 6 : slot == 1 ? 12 : slot == 2 ? 8 : 48;
		if (slot == 0) {
			// Facing becomes an angle in degrees: down 270, up 90, left 180, right 0.
			int angle = this.direction == 0 ? 270 : this.direction == 1 ? 90 : this.direction == 2 ? 180 : 0;
			this.room.addEntity(new Projectile(this.room, 0, 0, this.x, this.y, angle, this.attackPower));
		}
	}

	private void endSkill() {
		if (this.skill == 3) {
			// The world's skillLocked flag is cleared only when slot 3 ends.
			this.room.world.skillLocked = false;
		}
		this.skill = -1;
		this.skillTimer = 0;
		this.casting = false;
	}

	/**
	 * 被击退 (dx, dy)
	 */
	public void knockBack(int dx, int dy, Hero source) {
		// Cancels any step in progress; busy blocks canInteract until update finishes the 4-frame
		// push.
		this.stepX = 0;
		this.stepY = 0;
		this.knockX = dx;
		this.knockY = dy;
		this.knockTimer = 4;
		this.busy = true;
	}

	public final Rect body() {
		return new Rect(this.x - Constants.TILE / 2, this.y - Constants.TILE / 2, Constants.TILE, Constants.TILE);
	}

	/**
	 * 攻击的范围：0 身体周围，1 挥剑（命中的一帧），4 技能（命中的一帧）；没有为 null
	 */
	protected Rect attackBox(int kind) {
		if (kind == 0) {
			// Kind 0 is a 24-pixel square on the body centre and is live on every frame.
			return new Rect(this.x - 12, this.y - 12, 24, 24);
		}
		if (kind == 1 && this.attackTimer == 5) {
			return this.front(24);
		}
		if (kind == 4) {
			// Slot 1 hits at skillTimer 10, 6 and 2, which is three strikes over its 12 frames.
			if (this.skill == 1 && this.skillTimer % 4 == 2) {
				return this.front(32);
			}
			// Slot 2 hits once, halfway through its 8 frames, in a 96-pixel square.
			if (this.skill == 2 && this.skillTimer == 4) {
				return new Rect(this.x - 48, this.y - 48, 96, 96);
			}
			// Slot 3 hits once, at skillTimer 44, everything in the camera view.
			if (this.skill == 3 && this.skillTimer == 44) {
				return new Rect(this.room.cameraX, this.room.cameraY, GameConfig.screenWidth, GameConfig.screenHeight);
			}
		}
		return null;
	}

	/**
	 * 面前的方块
	 */
	protected final Rect front(int size) {
		// Moves the centre by size in the facing direction: facing right with size 24, the box
		// covers x+12 to x+36.
		int fx = this.x + (this.direction == 2 ? -size : this.direction == 3 ? size : 0);
		int fy = this.y + (this.direction == 1 ? -size : this.direction == 0 ? size : 0);
		return new Rect(fx - size / 2, fy - size / 2, size, size);
	}

	/**
	 * @param attacking 1：这一个的攻击打到 other；0：other 的攻击打到这一个
	 * @param range 攻击的范围（attackBox）
	 */
	public final boolean hits(Hero other, int attacking, int range) {
		Rect box = attacking == 1 ? this.attackBox(range) : other.attackBox(range);
		// The box always comes from the attacker and the body from the one being hit.
		return box != null && (attacking == 1 ? other : this).body().intersects(box);
	}

	/** other 在面前的格子里 */
	public final boolean faces(Hero other) {
		return this.front(Constants.TILE).contains(other.x, other.y);
	}

	/** other 在相邻的格子里 */
	public final boolean touches(Hero other) {
		// Within one tile on both axes, so diagonal neighbours count too.
		return Math.abs(other.x - this.x) <= Constants.TILE && Math.abs(other.y - this.y) <= Constants.TILE;
	}

	public final boolean isNear(Hero other) {
		return Math.abs(other.x - this.x) <= 40 && Math.abs(other.y - this.y) <= 40;
	}

	public final boolean isOnScreen(int cx, int cy, int w, int h) {
		// The screen rectangle is widened by 16 pixels on every side, so entities just off the
		// edge still count.
		return new Rect(cx - 16, cy - 16, w + 32, h + 32).contains(this.x, this.y);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setFacing(int direction) {
		this.direction = direction;
	}

	/** 0 由玩家控制，4 跟随 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setFollowTarget(Hero target) {
		this.followTarget = target;
	}

	/**
	 * 离开原来的地图：停下正在做的动作
	 */
	public final void detach() {
		this.stepX = 0;
		this.stepY = 0;
		this.knockTimer = 0;
		this.busy = false;
		this.moved = false;
	}
}
