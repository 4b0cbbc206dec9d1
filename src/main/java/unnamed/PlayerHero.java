/*
 * Player hero: each update also refreshes its panel and turns a pending level-up flag into a
 * one-off effect, while knockBack damages the shared player stats before the base knock-back runs.
 */
package unnamed;

/**
 * 玩家的主角
 */
public final class PlayerHero extends Hero {

	/** 升级了：显示升级的光芒 */
	public boolean levelUpEffect;

	public PlayerHero(int index, MenuPanel2 sprites, MenuPanel panel, Constants room) {
		super(sprites, panel, room);
		this.type = index;
	}

	public final void update(Constants room) {
		super.update(room);
		if (this.panel != null) {
			this.panel.update();
		}
		if (this.levelUpEffect) {
			// Cleared first so the effect spawns only once per level-up.
			this.levelUpEffect = false;
			EffectSprite effect = new EffectSprite(null, null, null);
			effect.init(2, 0, this.x, this.y, 0, "A_03");
			room.addEntity(effect);
		}
	}

	/**
	 * 受到怪物或飞行物的攻击：减去防御后扣生命，倒下时世界进入复活的询问
	 */
	public final void knockBack(int dx, int dy, Hero source) {
		// 击退中不再受伤
		if (this.state == 9 || this.busy) {
			return;
		}
		PlayerStats stats = GameConfig.playerStats;
		// Defense is halved and at least 1 is dealt: attack 10 against stat 6 gives 10 - 3 = 7.
		int damage = Math.max(1, source.attackPower - stats.getStat(4) / 2);
		stats.hp = Math.max(0, stats.hp - damage);
		EffectSprite effect = new EffectSprite(null, null, null);
		effect.init(1, damage, this.x, this.y, 4, null);
		this.room.addEntity(effect);
		super.knockBack(dx, dy, source);
		if (stats.hp == 0) {
			this.state = 9;
			this.room.world.state = 1;
		}
	}
}
