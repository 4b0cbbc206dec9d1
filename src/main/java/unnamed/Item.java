package unnamed;

/**
 * One entry of the static item table, built from a row index or from a name. All fields are filled
 * from the row, except the three amounts, which come from the name.
 */
public final class Item
{
	/**
	 * For items: 0=restore HP, 1=restore qi, 2=material, 3=special effect, 4=stat boost;
	 * for equipment: 0=weapon, 1=armor, 2=accessory; -1=other
	 */
	public int subCategory;
	/**
	 * Type: 0=item, 1=equipment, 2=special
	 */
	public int category;

	public String name;
	public String description;

	/**
	 * These are the digits of column 2: a plain number for items and specials, and the number in
	 * the file name for equipment ("W_07.png" gives 7).
	 */
	public int iconIndex;
	/**
	 * This comes from column 22. It is 0 for equipment and special rows, whose cell is empty.
	 */
	public int sellPrice;
	/**
	 * 0 = can't be enhanced, otherwise enhanceable
	 */
	public int enhanceFlag;
	/**
	 * This is column 5 for equipment, ranging 10 to 60 in the table. It stays 0 for items and
	 * specials.
	 */
	public int durability;
	public int price;

	public int hpRestore;
	public int qiRestore;

	public int attackBonus;
	public int defenseBonus;
	public int strengthBonus;
	public int bodyBonus;
	public int agilityBonus;
	public int innerPowerBonus;
	public int dodgeBonus;

	/**
	 * These three are set only by Item(String), from the digits of the requested name. They stay 0
	 * when an item is built by row index.
	 */
	public int silverAmount;
	public int cultivationAmount;
	public int expAmount;

	/**
	 * Row index in the item table
	 */
	public int rowIndex;

	/**
	 * Currency of the price: 0 = 银两, 1 = 心法 (the price column ends with "心法")
	 */
	public int currencyType;
	/**
	 * Stars of equipment, 10 per star: the tier value of column 5
	 */
	public int starCount;

	/**
	 * Cell layout: 1 name, 2 icon, 3 category, 4 item kind, 5 item enhance flag or equipment
	 * durability, 6 equipment slot, 7 equipment enhance flag, 8 description, 9 HP, 10 qi, 11
	 * attack, 12 defense, 13 dodge, 14 strength, 15 body, 16 agility, 17 inner power, 18 item it
	 * is upgraded from, 19 material, 20 silver cost, 21 price, 22 sell price. Column 0 is never
	 * read. Only the position in the array serves as rowIndex, so reordering rows changes what
	 * every index refers to. Cells are tab-padded unevenly, and readers strip tabs or pull digits,
	 * so padding width does not matter.
	 */
	private static String[][] rows = new String[][]
			{

					// Items (index 0-26)

					{"\t0\t","\t肉包\t","\t15\t","\t物品\t","\t回复生命","\t\t","\t\t","\t\t","\t生命回复40\t\t\t\t\t\t","\t40\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t20\t","\t5\t"},
					{"\t1\t","\t鸡腿\t","\t16\t","\t物品\t","\t回复生命","\t\t","\t\t","\t\t","\t生命回复100\t\t\t\t\t\t","\t100\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t60\t","\t10\t"},
					{"\t2\t","\t烧鸡\t","\t17\t","\t物品\t","\t回复生命","\t\t","\t\t","\t\t","\t生命回复300\t\t\t\t\t\t","\t300\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t100\t","\t20\t"},
					{"\t3\t","\t瑶池蟠桃","\t18\t","\t物品\t","\t回复生命","\t\t","\t\t","\t\t","\t生命回复1000\t\t\t\t\t\t","\t1000\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t400\t","\t30\t"},
					{"\t4\t","\t九转金丹","\t19\t","\t物品\t","\t回复生命","\t\t","\t\t","\t\t","\t生命完全回复\t\t\t\t\t\t","\t9999\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t2000\t","\t50\t"},
					{"\t5\t","\t米酒\t","\t20\t","\t物品\t","\t回复真气","\t\t","\t\t","\t\t","\t真气回复20\t\t\t\t\t\t","\t\t","\t20\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t20\t","\t5\t"},
					{"\t6\t","\t猴儿酒\t","\t21\t","\t物品\t","\t回复真气","\t\t","\t\t","\t\t","\t真气回复60\t\t\t\t\t\t","\t\t","\t60\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t60\t","\t10\t"},
					{"\t7\t","\t百花酿\t","\t22\t","\t物品\t","\t回复真气","\t\t","\t\t","\t\t","\t真气回复200\t\t\t\t\t\t","\t\t","\t200\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t100\t","\t20\t"},
					{"\t8\t","\t玉蜂浆\t","\t22\t","\t物品\t","\t回复真气","\t\t","\t\t","\t\t","\t真气回复600\t\t\t\t\t\t","\t\t","\t600\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t400\t","\t30\t"},
					{"\t9\t","\t千年灵芝","\t23\t","\t物品\t","\t回复真气","\t\t","\t\t","\t\t","\t真气完全回复\t\t\t\t\t\t","\t\t","\t9999\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t2000\t","\t50\t"},
					{"\t10\t","\t玄铁矿\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，坚硬但沉重的铁矿，常被用来制作武器\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t50心法\t","\t80\t"},
					{"\t11\t","\t精金矿\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，闪烁着黄金光泽的金属，比玄铁更坚硬\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t100心法\t","\t120\t"},
					{"\t12\t","\t虹石\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，在阳光照射下会出现彩虹的神奇石头，十分稀少\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t300心法\t","\t160\t"},
					{"\t13\t","\t五色玉\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，带有五种色泽的玉石，非常稀少\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t500心法\t","\t200\t"},
					{"\t14\t","\t龙泉水\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，铸造龙泉剑所用的泉水，制造宝剑必不可缺的物品\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t1000心法\t","\t240\t"},
					{"\t15\t","\t银耀石\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，吸收月光精华的石头，在夜晚会出现银色的光芒\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t1500心法\t","\t280\t"},
					{"\t16\t","\t凰石\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，据说是凤凰涅槃后的产物，带有火焰力量的雌凰之石","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t2000心法\t","\t320\t"},
					{"\t17\t","\t凤石\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，带有火焰力量的火凤之石，世间极其少见的神秘宝石","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t3000心法\t","\t800\t"},
					{"\t18\t","\t亢龙石\t","\t25\t","\t物品\t","\t素材\t","\t1\t","\t\t","\t\t","\t强化素材，带有上古神龙力量的神石\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t6000心法\t","\t20000\t"},
					{"\t19\t","\t神秘宝箱","\t24\t","\t物品\t","\t特殊效果","\t\t","\t\t","\t\t","\t装有神秘道具的宝箱，需要用特殊的钥匙才能打开\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t20","\t5\t"},
					{"\t20\t","\t蓝牛饮料","\t25\t","\t物品\t","\t增加能力","\t1\t","\t\t","\t\t","\t力量永久+5，困了累了喝蓝牛\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t5\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t1000心法","\t2000\t"},
					{"\t21\t","\t德聚全鸭","\t17\t","\t物品\t","\t增加能力","\t1\t","\t\t","\t\t","\t筋骨永久+5，双倍材料，双倍好吃\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t5\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t1000心法","\t2000\t"},
					{"\t22\t","\t猴不理包","\t15\t","\t物品\t","\t增加能力","\t1\t","\t\t","\t\t","\t身法永久+5，猴子不吃肉包\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t5\t","\t\t","\t\t","\t\t","\t\t","\t1000心法","\t2000\t"},
					{"\t23\t","\t农妇山泉","\t25\t","\t物品\t","\t增加能力","\t1\t","\t\t","\t\t","\t内力永久+5，农妇山泉，有点儿田\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t5\t","\t\t","\t\t","\t\t","\t1000心法","\t2000\t"},
					{"\t24\t","\t十全补丹","\t19\t","\t物品\t","\t增加能力","\t1\t","\t\t","\t\t","\t力量、筋骨、身法、内力永久+3，绝非假药\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t3\t","\t3\t","\t3\t","\t3\t","\t\t","\t\t","\t\t","\t2000心法","\t4000\t"},
					{"\t25\t","\t啃的鸡\t","\t17\t","\t物品\t","\t特殊效果","\t1\t","\t\t","\t\t","\t等级提高1级，“用啃的炸鸡腿”\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t2000心法","\t4000\t"},
					{"\t26\t","\t宝箱钥匙","\t26\t","\t物品\t","\t特殊效果","\t1\t","\t\t","\t\t","\t开启神秘宝箱用的钥匙\t\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t500心法\t","\t1000\t"},

					// Equipment (index 27-52)

					{"\t27\t","\t镔铁剑\t","\tW_00.png","\t装备\t","\t\t","\t10\t","\t武器\t","\t0\t","\t攻击+50\t\t\t\t\t\t\t","\t\t","\t\t","\t50\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t"},
					{"\t28\t","\t玄铁剑\t","\tW_00.png","\t装备\t","\t\t","\t15\t","\t武器\t","\t1\t","\t攻击+150\t\t\t\t\t\t","\t\t","\t\t","\t150\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t镔铁剑\t","\t玄铁矿\t","\t100两\t","\t\t","\t\t"},
					{"\t29\t","\t精金剑\t","\tW_01.png","\t装备\t","\t\t","\t20\t","\t武器\t","\t1\t","\t攻击+300\t\t\t\t\t\t","\t\t","\t\t","\t300\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t玄铁剑\t","\t精金矿\t","\t500两\t","\t\t","\t\t"},
					{"\t30\t","\t青虹剑\t","\tW_01.png","\t装备\t","\t\t","\t25\t","\t武器\t","\t1\t","\t攻击+500\t\t\t\t\t\t","\t\t","\t\t","\t500\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t精金剑\t","\t 虹石\t","\t1000两\t","\t\t","\t\t"},
					{"\t31\t","\t巨阙剑\t","\tW_02.png","\t装备\t","\t\t","\t30\t","\t武器\t","\t1\t","\t攻击+700，力量+5\t\t\t\t\t","\t\t","\t\t","\t700\t","\t\t","\t\t","\t5\t","\t\t","\t\t","\t\t","\t青虹剑\t","\t五色玉\t","\t3000两\t","\t\t","\t\t"},
					{"\t32\t","\t龙泉剑\t","\tW_02.png","\t装备\t","\t\t","\t35\t","\t武器\t","\t1\t","\t攻击+900，力量+5，身法+5\t\t\t\t","\t\t","\t\t","\t900\t","\t\t","\t\t","\t5\t","\t\t","\t5\t","\t\t","\t巨阙剑\t","\t龙泉水\t","\t5000两\t","\t\t","\t\t"},
					{"\t33\t","\t太阿剑\t","\tW_03.png","\t装备\t","\t\t","\t40\t","\t武器\t","\t1\t","\t攻击+1100，力量+10，筋骨+10\t\t\t\t","\t\t","\t\t","\t1100\t","\t\t","\t\t","\t10\t","\t10\t","\t\t","\t\t","\t龙泉剑\t","\t银耀石\t","\t8000两\t","\t\t","\t\t"},
					{"\t34\t","\t莫邪剑\t","\tW_03.png","\t装备\t","\t\t","\t45\t","\t武器\t","\t1\t","\t攻击+1400，力量+10，内力+15，身法+5\t\t\t","\t\t","\t\t","\t1400\t","\t\t","\t\t","\t10\t","\t\t","\t5\t","\t15\t","\t太阿剑\t","\t凰石\t","\t15000两\t","\t\t","\t\t"},
					{"\t35\t","\t干将剑\t","\tW_04.png","\t装备\t","\t\t","\t50\t","\t武器\t","\t1\t","\t攻击+1700，力量+15，筋骨+5，身法+5，内力+5\t\t","\t\t","\t\t","\t1700\t","\t\t","\t\t","\t15\t","\t5\t","\t5\t","\t5\t","\t莫邪剑\t","\t凤石\t","\t25000两\t","\t\t","\t\t"},
					{"\t36\t","\t亢龙剑\t","\tW_04.png","\t装备\t","\t\t","\t60\t","\t武器\t","\t1\t","\t攻击+4000，力量+20，筋骨+10，身法+10，内力+10\t\t","\t\t","\t\t","\t4000\t","\t\t","\t\t","\t20\t","\t10\t","\t10\t","\t10\t","\t干将剑\t","\t亢龙石\t","\t50000两\t","\t\t","\t\t"},
					{"\t37\t","\t布袍\t","\tW_05.png","\t装备\t","\t\t","\t10\t","\t防具\t","\t0\t","\t防御+30\t\t\t\t\t\t\t","\t\t","\t\t","\t\t","\t30\t","\t0\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t"},
					{"\t38\t","\t软甲\t","\tW_05.png","\t装备\t","\t\t","\t15\t","\t防具\t","\t1\t","\t防御+75，闪避-5%\t\t\t\t\t","\t\t","\t\t","\t\t","\t75\t","\t-5\t","\t\t","\t\t","\t\t","\t\t","\t布袍\t","\t玄铁矿\t","\t100两\t","\t\t","\t\t"},
					{"\t39\t","\t锁子甲\t","\tW_06.png","\t装备\t","\t\t","\t20\t","\t防具\t","\t1\t","\t防御+150，闪避-10%\t\t\t\t\t","\t\t","\t\t","\t\t","\t150\t","\t-10\t","\t\t","\t\t","\t\t","\t\t","\t软甲\t","\t精金矿\t","\t300两\t","\t\t","\t\t"},
					{"\t40\t","\t金环甲\t","\tW_06.png","\t装备\t","\t\t","\t25\t","\t防具\t","\t1\t","\t防御+280，闪避-16%\t\t\t\t\t","\t\t","\t\t","\t\t","\t280\t","\t-16\t","\t\t","\t\t","\t\t","\t\t","\t锁子甲\t","\t虹石\t","\t700两\t","\t\t","\t\t"},
					{"\t41\t","\t兽王甲\t","\tW_07.png","\t装备\t","\t\t","\t30\t","\t防具\t","\t1\t","\t防御+420，闪避-23%，筋骨+5\t\t\t\t","\t\t","\t\t","\t\t","\t420\t","\t-23\t","\t\t","\t5\t","\t\t","\t\t","\t金环甲\t","\t五色玉\t","\t1500两\t","\t\t","\t\t"},
					{"\t42\t","\t琉璃甲\t","\tW_07.png","\t装备\t","\t\t","\t35\t","\t防具\t","\t1\t","\t防御+570，闪避-31%，力量+5，筋骨+10\t\t\t","\t\t","\t\t","\t\t","\t570\t","\t-31\t","\t5\t","\t10\t","\t\t","\t\t","\t兽王甲\t","\t龙泉水\t","\t5000两\t","\t\t","\t\t"},
					{"\t43\t","\t紫金甲\t","\tW_08.png","\t装备\t","\t\t","\t40\t","\t防具\t","\t1\t","\t防御+760，闪避-40%，力量+5，筋骨+15，内力+5\t\t","\t\t","\t\t","\t\t","\t760\t","\t-40\t","\t5\t","\t15\t","\t\t","\t5\t","\t琉璃甲\t","\t银耀石\t","\t8000两\t","\t\t","\t\t"},
					{"\t44\t","\t炎帝甲\t","\tW_09.png","\t装备\t","\t\t","\t50\t","\t防具\t","\t1\t","\t防御+1000，闪避-50%，力量+10，筋骨+20，内力+10\t\t","\t\t","\t\t","\t\t","\t1000\t","\t-50\t","\t10\t","\t20\t","\t\t","\t10\t","\t紫金甲\t","\t凤石\t","\t15000两\t","\t\t","\t\t"},
					{"\t45\t","\t布靴\t","\tW_10.png","\t装备\t","\t\t","\t10\t","\t长靴\t","\t0\t","\t闪避+2%，力量+1，筋骨+1，身法+1，内力+1\t\t\t","\t\t","\t\t","\t\t","\t\t","\t2\t","\t1\t","\t1\t","\t1\t","\t1\t","\t\t","\t\t","\t\t","\t\t","\t\t"},
					{"\t46\t","\t锦靴\t","\tW_10.png","\t装备\t","\t\t","\t15\t","\t长靴\t","\t1\t","\t闪避+4%，力量+2，筋骨+2，身法+2，内力+2\t\t\t","\t\t","\t\t","\t\t","\t\t","\t4\t","\t2\t","\t2\t","\t2\t","\t2\t","\t布靴\t","\t玄铁矿\t","\t100两\t","\t\t","\t\t"},
					{"\t47\t","\t千里靴\t","\tW_11.png","\t装备\t","\t\t","\t20\t","\t长靴\t","\t1\t","\t闪避+6%，力量+3，筋骨+3，身法+3，内力+3\t\t\t","\t\t","\t\t","\t\t","\t\t","\t6\t","\t3\t","\t3\t","\t3\t","\t3\t","\t锦靴\t","\t精金矿\t","\t300两\t","\t\t","\t\t"},
					{"\t48\t","\t追风靴\t","\tW_11.png","\t装备\t","\t\t","\t25\t","\t长靴\t","\t1\t","\t闪避+10%，力量+5，筋骨+5，身法+5，内力+5\t\t","\t\t","\t\t","\t\t","\t\t","\t10\t","\t5\t","\t5\t","\t5\t","\t5\t","\t千里靴\t","\t 虹石\t","\t700两\t","\t\t","\t\t"},
					{"\t49\t","\t踏浪靴\t","\tW_12.png","\t装备\t","\t\t","\t30\t","\t长靴\t","\t1\t","\t闪避+14%，力量+8，筋骨+8，身法+8，内力+8\t\t","\t\t","\t\t","\t\t","\t\t","\t14\t","\t8\t","\t8\t","\t8\t","\t8\t","\t追风靴\t","\t五色玉\t","\t1500两\t","\t\t","\t\t"},
					{"\t50\t","\t翻云靴\t","\tW_12.png","\t装备\t","\t\t","\t35\t","\t长靴\t","\t1\t","\t闪避+18%，力量+12，筋骨+12，身法+12，内力+12\t\t","\t\t","\t\t","\t\t","\t\t","\t18\t","\t12\t","\t12\t","\t12\t","\t12\t","\t踏浪靴\t","\t龙泉水\t","\t5000两\t","\t\t","\t\t"},
					{"\t51\t","\t神行靴\t","\tW_13.png","\t装备\t","\t\t","\t40\t","\t长靴\t","\t1\t","\t闪避+23%，力量+18，筋骨+18，身法+18，内力+18\t\t","\t\t","\t\t","\t\t","\t\t","\t23\t","\t18\t","\t18\t","\t18\t","\t18\t","\t翻云靴\t","\t银耀石\t","\t8000两\t","\t\t","\t\t"},
					{"\t52\t","\t魔神靴\t","\tW_14.png","\t装备\t","\t\t","\t50\t","\t长靴\t","\t1\t","\t闪避+30%，力量+25，筋骨+25，身法+25，内力+25\t\t","\t\t","\t\t","\t\t","\t\t","\t30\t","\t25\t","\t25\t","\t25\t","\t25\t","\t神行靴\t","\t凰石\t","\t15000两\t","\t\t","\t\t"},

					// Special items (index 53-55)

					{"\t53\t","\t经验\t","\t27\t","\t特殊物品","\t\t","\t\t","\t\t","\t\t","\t经验水晶\t\t\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t"},
					{"\t54\t","\t心法\t","\t29\t","\t特殊物品","\t\t","\t\t","\t\t","\t\t","\t心法秘籍\t\t\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t"},
					{"\t55\t","\t金钱\t","\t28\t","\t特殊物品","\t\t","\t\t","\t\t","\t\t","\t金钱金币\t\t\t\t\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t","\t\t"}

			};

	/**
	 * Drop chance of each loot pool in percent:
	 * [00] coins: 42%
	 * [01] food: 32%
	 * [02] stat boosts: 21%
	 * [03] materials: 5%
	 */
	private static int[] dropWeights = new int[]
			{
					42, 32, 21,	5
			};

	/**
	 * Drop pools: [00]=金钱, [01]=食, [02]=加属性, [03]=材料
	 */
	private static String[][] lootTable = new String[][]
			{
					{
							// [00] coins
							"50两","100两","200两","500两","1000两","2000两","4000两","8000两","12000两","16000两"
					},
					{
							// [01] food/herbs
							"肉包","鸡腿","烧鸡","九转金丹","瑶池蟠桃","米酒","猴儿酒","百花酿","玉蜂浆","千年灵芝"
					},
					{
							// [02] stat boost
							"蓝牛饮料","德聚全鸭","猴不理包","农妇山泉","十全补丹","啃的鸡"
					},
					{
							// [03] materials
							"玄铁矿","精金矿","虹石","五色玉","龙泉水","银耀石","凰石","凤石","亢龙石"
					}
			};

	/**
	 * Returns a human-readable string listing the attributes of this item.
	 */
	public final String toString()
	{
		return name + ":" + description + hpRestore + " icon=" + iconIndex + " " + qiRestore + " " + attackBonus
				+ " " + defenseBonus + " " + strengthBonus + " " + bodyBonus + " " + agilityBonus
				+ " " + innerPowerBonus + " " + dodgeBonus;
	}

	/**
	 * Creates an item by looking up its name in the item table.
	 * Handles special named items like silver, cultivation, and experience by extracting amounts.
	 *
	 * @param itemName the name of the item to look up
	 */
	public Item(String itemName)
	{
		// Extract amounts for special currency items
		if (itemName.indexOf("两") != -1)
		{
			// The amount comes from the digits of the requested name, and the item then loads the
			// 金钱 row. For example, "12000两" gives 12000. The checks run in this order, so a name
			// holding both 两 and 心法 counts as silver. The plain names "心法" and "经验" also enter
			// their branches, with an amount of 0.
			silverAmount = parseDigits(itemName);
			itemName = "金钱";
		}
		else if (itemName.indexOf("心法") != -1)
		{
			cultivationAmount = parseDigits(itemName);
			itemName = "心法";
		}
		else if (itemName.indexOf("经验") != -1)
		{
			expAmount = parseDigits(itemName);
			itemName = "经验";
		}

		// The first row whose column 1 matches wins, so names must be unique. If none matches, no
		// row is loaded and every field keeps its default (name null, rowIndex 0). itemName must
		// not be null.
		for (int i = 0; i < rows.length; i++)
		{
			// Match column 1 (item name) after stripping tab delimiters
			if (stripTabs(rows[i][1]).equals(itemName))
			{
				loadRow(i);
				return;
			}
		}
	}

	/**
	 * Creates an item by its row index in the item table.
	 *
	 * @param rowIndex the row index in the item table
	 */
	public Item(int rowIndex)
	{
		// rowIndex must be a valid index into rows, or the array access throws
		// ArrayIndexOutOfBoundsException.
		loadRow(rowIndex);
	}

	/**
	 * Populates all fields from the specified row of the item table.
	 *
	 * @param row the row index to load attributes from
	 */
	private void loadRow(int row)
	{
		this.rowIndex = row;
		name = stripTabs(rows[row][1]);
		iconIndex = parseDigits(rows[row][2]);

		// Map the category string to an integer constant
		String catStr = stripTabs(rows[row][3]);
		if (catStr.equals("物品"))
		{
			category = 0;
		}
		else if (catStr.equals("装备"))
		{
			category = 1;
		}
		else
		{
			category = 2;
		}

		// Special rows (category 2) set neither subCategory nor enhanceFlag, so both stay 0.
		// durability and starCount are filled only for equipment.
		if (category == 0)
		{
			// Item subcategories
			String subCatStr = stripTabs(rows[row][4]);
			if (subCatStr.equals("回复生命"))
			{
				subCategory = 0;
			}
			else if (subCatStr.equals("回复真气"))
			{
				subCategory = 1;
			}
			else if (subCatStr.equals("素材"))
			{
				subCategory = 2;
			}
			else if (subCatStr.equals("特殊效果"))
			{
				subCategory = 3;
			}
			else if (subCatStr.equals("增加能力"))
			{
				subCategory = 4;
			}
			else
			{
				subCategory = -1;
			}

			// Column 5 is the enhance flag for items
			enhanceFlag = parseDigits(rows[row][5]);
		}
		else if (category == 1)
		{
			// Equipment subcategories
			String subCatStr = stripTabs(rows[row][6]);
			if (subCatStr.equals("武器"))
			{
				subCategory = 0;
			}
			else if (subCatStr.equals("防具"))
			{
				subCategory = 1;
			}
			else if (subCatStr.equals("饰品") || subCatStr.equals("长靴"))
			{
				subCategory = 2;
			}
			else
			{
				subCategory = -1;
			}

			// Column 7 is the enhance flag for equipment
			enhanceFlag = parseDigits(rows[row][7]);
			// Column 5 is the durability for equipment
			durability = parseDigits(rows[row][5]);
			// This holds the raw column-5 value, not divided by 10: 25 for 青虹剑.
			starCount = durability;

			if (enhanceFlag == 1)
			{
				// Build enhance description string from columns 18-20
				String enhanceDesc = stripTabs(rows[row][18]) + "+"
						+ stripTabs(rows[row][19]) + "+"
						+ stripTabs(rows[row][20]);
			}
		}

		// Column 8 is the item description
		description = stripTabs(rows[row][8]);

		// Effect/restoration attributes
		hpRestore = parseDigits(rows[row][9]);
		qiRestore = parseDigits(rows[row][10]);

		// Stat bonus attributes
		attackBonus = parseDigits(rows[row][11]);
		defenseBonus = parseDigits(rows[row][12]);
		// Dodge sits in column 13, ahead of the four attributes, even though the field is declared
		// after them. Negative values such as "-31" come through intact.
		dodgeBonus = parseDigits(rows[row][13]);
		strengthBonus = parseDigits(rows[row][14]);
		bodyBonus = parseDigits(rows[row][15]);
		agilityBonus = parseDigits(rows[row][16]);
		innerPowerBonus = parseDigits(rows[row][17]);

		price = parseDigits(rows[row][21]);
		// Currency comes from the suffix of the same cell. "\t50心法\t" gives price 50 and
		// currencyType 1, while "\t20\t" gives 20 and 0. Equipment rows leave column 21 empty, so
		// their price is 0.
		currencyType = rows[row][21].indexOf("心法") == -1 ? 0 : 1;
		sellPrice = parseDigits(rows[row][22]);
	}

	/**
	 * Gets the effect name for this item (the column-4 label, e.g. "回复生命").
	 *
	 * @return the effect name string
	 */
	public final String getEffectName()
	{
		// Equipment and special rows have an empty column 4. If the name matched no row, rowIndex
		// is 0 and this reads row 0.
		return stripTabs(rows[rowIndex][4]);
	}

	/**
	 * Gets the human-readable enhancement description for an item:
	 * columns 18-20 of the row that is upgraded from it, joined as "item+material+cost".
	 *
	 * @param item the item to get enhancement info for
	 *
	 * @return the enhancement description, or "无需强化" if not enhanceable
	 */
	public static String getEnhanceText(Item item)
	{
		// The row whose column 18 names the given item is its next tier. For 镔铁剑 that row is 玄铁剑,
		// giving "镔铁剑+玄铁矿+100两". Column 19 is not trimmed here, so the 精金剑 entry reads "精金剑+
		// 虹石+1000两". The last tiers (亢龙剑, 炎帝甲, 魔神靴) appear in no column 18 and get "无需强化".
		for (int i = 0; i < rows.length; i++)
		{
			// Column 18 holds the item this row is upgraded from
			String target = stripTabs(rows[i][18]);
			String material = stripTabs(rows[i][19]);
			// Column 20 holds the cost
			int cost = parseDigits(rows[i][20]);
			if (target.equals(item.name))
			{
				return stripTabs(rows[i][18]) + "+"
						+ stripTabs(rows[i][19]) + "+"
						+ stripTabs(rows[i][20]);
			}
		}
		return "无需强化";
	}

	/**
	 * Gets the enhancement material name needed for an item.
	 *
	 * @param item the item to check enhancement material for
	 *
	 * @return the material name, or null if not enhanceable
	 */
	public static String getEnhanceMaterial(Item item)
	{
		for (int i = 0; i < rows.length; i++)
		{
			String target = stripTabs(rows[i][18]);
			// The trim matters because some column-19 cells carry a leading space (" 虹石"). Callers
			// get "虹石", which matches the material's own row name.
			String material = stripTabs(rows[i][19]).trim();
			int cost = parseDigits(rows[i][20]);
			if (target.equals(item.name))
			{
				return material;
			}
		}
		// null also covers every name absent from column 18: the last tiers and all consumables.
		return null;
	}

	/**
	 * Finds the enhanced version of an item by searching the item table
	 * for a row whose column 18 holds the source item name.
	 *
	 * @param sourceItem the item to find an enhancement for
	 *
	 * @return the enhanced Item instance, or null if not found
	 */
	public static Item findEnhancedItem(Item sourceItem)
	{
		for (int i = 0; i < rows.length; i++)
		{
			String target = stripTabs(rows[i][18]);
			String material = stripTabs(rows[i][19]);
			int cost = parseDigits(rows[i][20]);
			if (target.equals(sourceItem.name))
			{
				// This returns the next tier, not the source. For 软甲 it is 锁子甲.
				return new Item(i);
			}
		}
		return null;
	}

	/**
	 * Gets the enhancement silver cost for an item.
	 *
	 * @param item the item to check enhancement cost for
	 *
	 * @return the silver cost, or -1 if not enhanceable
	 */
	public static int getEnhanceCost(Item item)
	{
		for (int i = 0; i < rows.length; i++)
		{
			String target = stripTabs(rows[i][18]);
			String material = stripTabs(rows[i][19]);
			int cost = parseDigits(rows[i][20]);
			if (target.equals(item.name))
			{
				return cost;
			}
		}
		// -1 keeps "no upgrade" apart from a cost cell that parses to 0.
		return -1;
	}

	/**
	 * Checks whether an item can be enhanced and what the player needs.
	 *
	 * @param item the item to check
	 *
	 * @return 0 = ready to enhance, material available;
	 *         1 = enhanceable but not enough silver;
	 *         2 = enhanceable but material not available;
	 *         -1 = cannot be enhanced
	 */
	public static int checkEnhanceStatus(Item item)
	{
		for (int i = 0; i < rows.length; i++)
		{
			String target = stripTabs(rows[i][18]);
			// Trimmed for the same reason as in getEnhanceMaterial, so " 虹石" is looked up as "虹石".
			String material = stripTabs(rows[i][19]).trim();
			int cost = parseDigits(rows[i][20]);
			if (target.equals(item.name))
			{
				// The material is checked before silver, so a player short of both gets 2, not 1.
				// Having exactly the cost is enough.
				if (GameConfig.inventory.hasItem(material))
				{
					if (Wallet.silver >= cost)
					{
						return 0;
					}
					return 1;
				}
				else
				{
					return 2;
				}
			}
		}
		return -1;
	}

	/**
	 * Gets the icon index of an item by row index.
	 *
	 * @param rowIndex the row index in the item table
	 *
	 * @return the icon index
	 */
	public static int getIconIndex(int rowIndex)
	{
		return parseDigits(rows[rowIndex][2]);
	}

	/**
	 * Extracts the numeric portion of a string.
	 *
	 * @param s the string to extract digits from
	 *
	 * @return the parsed integer, or 0 if no digits are found
	 */
	private static int parseDigits(String s)
	{
		// Every '-' and digit is kept wherever it sits, and they are joined. "\t生命回复40\t..." gives
		// 40, "\t-5\t" gives -5, "W_14.png" gives 14 and "\t1000心法" gives 1000. Each of these
		// comes back as 0 through the NumberFormatException: no digits at all, a lone '-', a '-'
		// after a digit, or more digits than an int holds.
		char[] chars = s.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == '-' || (chars[i] >= '0' && chars[i] <= '9'))
			{
				sb.append(chars[i]);
			}
		}
		try
		{
			return Integer.valueOf(sb.toString()).intValue();
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Strips all tab characters from a string (table column padding).
	 *
	 * @param s the string to strip tabs from
	 *
	 * @return the cleaned string without tab characters
	 */
	private static String stripTabs(String s)
	{
		char[] chars = s.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] != '\t')
			{
				sb.append(chars[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Generates a random loot item.
	 * Rolls the loot pool first, then picks a random item from that pool.
	 *
	 * @return a randomly generated Item
	 */
	public static Item randomLoot()
	{
			// Roll for the loot pool using weighted thresholds
			int roll = RandomUtil.nextInt(100);
			int rarity;
			// Each weight is subtracted in turn, and the pool is the one where the remainder first
			// drops below zero. A roll of 50 leaves 8 after coins and -24 after food, so it lands
			// in pool 1. The four weights sum to 100. A roll of 100 or more would end the loop
			// with rarity 4 and index past lootTable. dropWeights and lootTable must therefore
			// keep the same length and order.
			for (rarity = 0; rarity < dropWeights.length && (roll -= dropWeights[rarity]) >= 0; rarity++)
			{
				// the pool is where the roll falls below zero
			}

			// Pick a random item from the chosen pool
			String itemName = stripTabs(
					lootTable[rarity][RandomUtil.nextInt(lootTable[rarity].length)]);
			return new Item(itemName);
	}

	/**
	 * Gets the enhancement summary for display.
	 * If enhanceFlag is 0, returns "无需强化", otherwise returns formatted enhancement info.
	 *
	 * @return the enhancement summary string
	 */
	public final String getEnhanceSummary()
	{
		if (enhanceFlag == 0)
		{
			return "无需强化";
		}
		// Unlike getEnhanceText, this reads this item's own row, so it shows what the item is made
		// from. For 玄铁剑 it gives "镔铁剑+玄铁矿+100两".
		return stripTabs(rows[rowIndex][18]) + "+" +
				stripTabs(rows[rowIndex][19]) + "+" +
				stripTabs(rows[rowIndex][20]);
	}
}
