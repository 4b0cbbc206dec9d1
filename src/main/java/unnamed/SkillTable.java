/*
 * Turns a skill ID and level into numbers for eight skills: IDs 0–3 are active skills with SP
 * costs and damage, and IDs 4–7 give passive bonuses. getDescription puts the computed value into
 * each 'X' of a row's last text column, and getName and getFrameCount pull clean values out of the
 * tab-padded columns. For skill 3, getSpCost stores the SP spent, which getSpDamage later
 * multiplies, so getSpCost must be called first.
 */
package unnamed;

/**
 * 技能表
 */
public final class SkillTable {
	/**
	 * Each row holds name, SP cost, upgrade cost, effect formula, duration, range and description.
	 * The formulas are display text only; the arithmetic is in the methods below.
	 */
	private static String[][] skills = {
		{"	灵犀一剑", "	10+SLV/5*10	", "	50+SLV/5*100+SLV/14*250	", 
		 "	攻击力加成：ATK*(100+SLV*5+SLV/5*10+SLV/15*15)/100	", "	32帧	", "	待定	", "（3键）连续攻击敌人，每击造成X%的伤害"}, 
		{"	飞龙在天", "	30+SLV/5*30	", "	50+SLV/5*100+SLV/14*250	", 
		 "	攻击力：ATK+500+SLV*200+SLV/5*200	", "	64帧	", "	待定	", "（1键）发出剑气攻击敌人，并附加X点的伤害"}, 
		{"	气吞九州", "	MAX SP*30%	", "	50+SLV/5*100+SLV/14*250	", 
		 "	攻击力加成ATK*(200+SLV*10+SLV/15*50)/100	", "	32帧	", "	待定	", "（7键）攻击四周的敌人，造成X%的伤害"},
		{"	浴火凤凰", "	PRE SP*100%※消耗当前所有的SP	", "	9900	", 
		 "	攻击力PRE SP*15※根据消耗掉的SP决定攻击伤害	", "	16帧	", "	全屏	", 
		 "（9键）攻击屏幕中所有敌人并化身为火凤凰，每次使用时会耗尽所有真气，但真气为0也可以使用"},
		{"	金刚诀	", "	——	", "	50+SLV/5*100	", 
		 "	MAX HP增加： SLV*100+SLV/5*100+SLV/15*200	", "	——	", "	——	", 
		 "提高狄仁杰的最大生命值X点"},
		{"	凝神决	", "	——	", "	50+SLV/5*100	", 
		 "	MAX SP增加：SLV*50+SLV/5*50+SLV/15*100	", "	——	", "	——	", 
		 "提高狄仁杰的最大真气值X点"}, 
		{"	神力诀	", "	——	", "	50+SLV/5*100	", 
		 "	ATK增加：SLV*100+SLV/5*100+SLV/15*500	", "	——	", "	——	", 
		 "提高狄仁杰的攻击力X点"}, 
		{"	流云诀	", "	——	", "	50+SLV/5*100	", 
		 "	AVD增加：SLV+SLV/5*2+SLV/15*5	", "	——	", "	——	", 
		 "提高狄仁杰的回避率X%"}
	};
	
	private static int cachedSp = 0;	//缓存技能召唤浴火凤凰时消耗Sp

	/**
	 * 获得技能的描述信息
	 * @param skillId 技能ID
	 * @param slv 技能等级
	 * @return
	 */
	public static String getDescription(int skillId, int slv){
		String desc = skills[skillId][6];
		int attackPower = 0;
		// A level of 0 returns this fixed text for every skill ID before any value is computed.
		if(slv == 0){
			return "变身凤凰攻击全屏敌人，变身后可无视地形移动（尚未学习本技能）";
		}
		
		if(skillId < 4){
			//主动技能描述中显示的伤害数值
			switch(skillId){
			case 0:
				// Integer division makes the bonus rise in steps: at slv 5 this is 100+25+10+0 =
				// 135, so the text reads 135%.
				attackPower = 100 + slv*5 + (slv/5)*10 + (slv/15)*15;
				break;
			case 1:
				attackPower = 500 + slv*200 + (slv/5)*200;
				break;
			case 2:
				attackPower = 200 + slv*10 + (slv/15)*50;
				break;
			case 3:
				// Shows stat 2 times 15, the same product getSpDamage uses once getSpCost has
				// cached that stat.
				attackPower = GameConfig.playerStats.getStat(2)*15;
				break;
			}
		}else{
			attackPower = getPassiveBonus(skillId, slv);
		}
		String v = String.valueOf(attackPower);
		char[] array = desc.toCharArray();
		StringBuffer newDesc = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Every 'X' in the text is replaced, not just the first.
			if(array[i] == 'X'){
				newDesc.append(v);
			}else{
				newDesc.append(array[i]);
			}
		}
		return newDesc.toString();
	}
	
	/**
	 * 获得技能的耗费
	 * @param skillId 技能ID
	 * @param slv 技能等级
	 * @return
	 */
	public static int getCost(int skillId, int slv){
		int cost = 0;
		switch(skillId){
		case 0:
		case 1:
		case 2:
			// For example, slv 14 costs 50 + 2*100 + 1*250 = 500.
			cost = 50 + (slv/5)*100 + (slv/14)*250;
			break;
		case 3:
			cost = 9900;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			cost = 50 + (slv/5)*100;
			break;
		}
		// IDs outside 0–7 cost 0.
		return cost;
	}
	
	/**
	 * 获得被动技能的属性加成点数
	 * @param slv
	 * @return
	 */
	public static int getPassiveBonus(int skillId, int slv){
		int attackPower = 0;
		switch(skillId){
		case 4:
			// At slv 15 this gives 1500 + 300 + 200 = 2000.
			attackPower = slv*100 + (slv/5)*100 + (slv/15)*200;
			break;
		case 5:
			attackPower = slv*50 + (slv/5)*50 + (slv/15)*100;
			break;
		case 6:
			attackPower = slv*100 + (slv/5)*100 + (slv/15)*500;
			break;
		case 7:
			attackPower = slv + (slv/5)*2 + (slv/15)*5;
			break;
		}
		return attackPower;
	}
	
	/**
	 * 获得主动技能的实际攻击伤害
	 * @param slv
	 * @return
	 */
	public static int getSpDamage(int skillId, int slv){
		int attackPower = 0;
		switch(skillId){
		case 0:
			// The multiplier is a percentage, so the product with stat 3 is divided by 100 after
			// multiplying.
			attackPower = GameConfig.playerStats.getStat(3)*(100+slv*5+(slv/5)*10+(slv/15)*15)/100;
			break;
		case 1:
			attackPower = GameConfig.playerStats.getStat(3)+500+slv*200+(slv/5)*200;
			break;
		case 2:
			attackPower = GameConfig.playerStats.getStat(3)*(200+slv*10+(slv/15)*50)/100;
			break;
		case 3:
			// Uses the SP cached by the last getSpCost(3) call, not the current stat.
			attackPower = cachedSp*15;
			break;
		default:
			return 0;
		}
		return attackPower;
	}
	
	/**
	 * 获得技能的名称
	 * @param skillId
	 * @return
	 */
	public static String getName(int skillId){
		char[] array = skills[skillId][0].toCharArray();
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Drops the tab characters that pad the name column.
			if(array[i] != '	'){
				name.append(array[i]);
			}
		}
		return name.toString();
	}
	
	/**
	 * 获得技能消耗的真气值
	 * @param slv
	 * @return
	 */
	public static int getSpCost(int skillId, int slv){
		int value = 0;
		switch(skillId){
		case 0:
			value = 10 + (slv/5)*10;
			break;
		case 1:
			value = 30 + (slv/5)*30;
			break;
		case 2:
			// Skill 2 costs 30% of stat 8, rounded down, so a value of 250 gives 75.
			value = GameConfig.playerStats.getStat(8)*3/10;
			break;
		case 3:
			value = GameConfig.playerStats.getStat(2);
			cachedSp = value;
			break;
		}
		return value;
	}
	
	/**
	 * 获得技能的持续帧数
	 * @param skillId
	 * @return
	 */
	public static int getFrameCount(int skillId){
		char[] array = skills[skillId][4].toCharArray();
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Keeps only digits and minus signs, so the padded "32帧" becomes 32.
			if(array[i] == '-' || (array[i] >= '0' && array[i] <= '9')){
				value.append(array[i]);
			}
		}
		return Integer.valueOf(value.toString());
	}
}
