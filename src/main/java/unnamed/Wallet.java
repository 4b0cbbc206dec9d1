/*
 * Static silver, free points and four attributes; getBonus adds up one attribute's bonus over all
 * equipped items.
 */
package unnamed;

/**
 * 银两与属性点
 */
public final class Wallet {

	/** 力量、筋骨、身法、内力 */
	public static int[] attributePoints = new int[4];

	/** 未分配的属性点 */
	public static int freePoints;

	/** 银两 */
	public static int silver;

	/**
	 * 装备给属性 i 的加成
	 */
	public static int getBonus(int i) {
		// Index 0 sums strengthBonus, 1 bodyBonus, 2 agilityBonus and 3 innerPowerBonus; any other
		// index gives 0.
		int bonus = 0;
		for (int k = 0; k < GameConfig.equipped.length; k++) {
			Item item = GameConfig.equipped[k];
			if (item != null) {
				switch (i) {
				case 0:
					bonus += item.strengthBonus;
					break;
				case 1:
					bonus += item.bodyBonus;
					break;
				case 2:
					bonus += item.agilityBonus;
					break;
				case 3:
					bonus += item.innerPowerBonus;
					break;
				}
			}
		}
		return bonus;
	}
}
