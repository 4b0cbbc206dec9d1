/*
 * Holds the hero's level, experience, hp, qi and cultivation. getStat works out the combat figures
 * and the maxima on every call from the level, the Wallet attributes, GameConfig equipment and
 * passive skill levels, so nothing is cached.
 */
package unnamed;

/**
 * 主角的数值：等级、经验、生命、真气、心法，以及由属性、装备和被动技能算出的各项
 */
public final class PlayerStats {

	public int level = 1;

	public int exp;

	public int expNeeded = 100;

	public int hp;

	/** 真气 */
	public int qi;

	/** 心法 */
	public int cultivation;

	/** 上一次 addExp 升了级 */
	public boolean leveledUp;

	/**
	 * @param i 1 生命，2 真气，3 攻击，4 防御，5 回避率（%），7 最大生命，8 最大真气
	 */
	public final int getStat(int i) {
		// Only cases 1 and 2 return stored values; any unlisted index gives 0.
		switch (i) {
		case 1:
			return this.hp;
		case 2:
			return this.qi;
		case 3:
			// 力量 +10，身法 +4
			return 20 + this.level * 10 + attribute(0) * 10 + attribute(2) * 4 + equipment(0)
					+ SkillTable.getPassiveBonus(6, GameConfig.skillLevels[6]);
		case 4:
			// 筋骨 +3，内力 +2
			return this.level * 2 + attribute(1) * 3 + attribute(3) * 2 + equipment(1);
		case 5:
			// 身法 +0.1%
			return attribute(2) / 10 + equipment(2) + SkillTable.getPassiveBonus(7, GameConfig.skillLevels[7]);
		case 7:
			// 筋骨 +10
			return 200 + this.level * 50 + attribute(1) * 10 + SkillTable.getPassiveBonus(4, GameConfig.skillLevels[4]);
		case 8:
			// 内力 +5
			return 50 + this.level * 20 + attribute(3) * 5 + SkillTable.getPassiveBonus(5, GameConfig.skillLevels[5]);
		}
		return 0;
	}

	private static int attribute(int i) {
		return Wallet.attributePoints[i] + Wallet.getBonus(i);
	}

	/**
	 * 装备的攻击（0）、防御（1）、回避（2）之和
	 */
	private static int equipment(int i) {
		int sum = 0;
		for (int k = 0; k < GameConfig.equipped.length; k++) {
			Item item = GameConfig.equipped[k];
			if (item != null) {
				sum += i == 0 ? item.attackBonus : i == 1 ? item.defenseBonus : item.dodgeBonus;
			}
		}
		return sum;
	}

	public final void addExp(int amount) {
		this.leveledUp = false;
		this.exp += amount;
		// The loop allows several levels in one call: at level 1, 99 exp plus 406 makes 505.
		// Taking 100 and then 400 leaves level 3 with 5.
		while (this.exp >= this.expNeeded) {
			this.exp -= this.expNeeded;
			this.levelUp();
			this.leveledUp = true;
		}
	}

	/**
	 * 升一级：4 个属性点，生命真气回满
	 */
	public final void levelUp() {
		this.level++;
		// The threshold is 100 times the level squared: 400 for level 2, 900 for level 3.
		this.expNeeded = 100 * this.level * this.level;
		Wallet.freePoints += 4;
		// hp and qi refill to the maxima of the already raised level.
		this.hp = this.getStat(7);
		this.qi = this.getStat(8);
	}
}
