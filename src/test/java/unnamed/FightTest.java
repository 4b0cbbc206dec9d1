/*
 * Drives a full game through Host, stepping frames and pressing keys, and checks fighting, loot,
 * skills, potions, stations, chests, saving and the stat formulas. The tests change static state
 * in GameConfig and Wallet directly, so each scenario begins with start, which makes a new game.
 * Private fields are read by reflection through get.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Fighting in the world on the start map, through WorldController as GameCanvas runs it.
 */
public class FightTest {

	private Host host;

	private WorldController world;

	private Hero hero;

	private PlayerStats stats;

	private void start() throws Exception {
		this.host = new Host().newGame();
		this.world = this.host.game.mapScene;
		this.hero = this.host.hero();
		this.stats = GameConfig.playerStats;
		// Auto-heal is off, so hp changes only through hits and the test's own setup.
		GameConfig.autoHeal = false;
	}

	/** dodge 0%: every monster hit lands */
	private void noDodge() {
		// Clearing the third equipment slot and passive skill 7 removes the equipment and skill
		// parts of the dodge figure.
		GameConfig.equipped[2] = null;
		GameConfig.skillLevels[7] = 0;
		// hp is refilled so that any later drop must come from a hit.
		this.stats.hp = this.stats.getStat(7);
	}

	/** the first monster of this kind; the others leave the map */
	private Monster only(int kind) {
		Monster found = null;
		// The walk goes from the end, so removeMonster does not shift entries not yet visited. The
		// monster kept is the last of that kind in the list. A kind that no monster has removes
		// them all and returns null.
		for (int i = this.world.monsters.size() - 1; i >= 0; i--) {
			Monster m = (Monster) this.world.monsters.elementAt(i);
			if (m.kind == kind && found == null) {
				found = m;
			} else {
				this.world.room.removeMonster(m);
			}
		}
		return found;
	}

	/** the hero on tile (x, y), facing direction */
	private void place(int x, int y, int direction) {
		this.hero.setPosition(this.world.room.tileCentre(x), this.world.room.tileCentre(y));
		this.hero.direction = direction;
		GameCanvas.refresh();
		this.host.frame();
	}

	private static Object get(Object target, String name) throws Exception {
		// Takes a Class for static fields or an instance for its own fields. getDeclaredField
		// finds only fields declared on that exact class.
		Class c = target instanceof Class ? (Class) target : target.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target instanceof Class ? null : target);
	}

	private static String message() throws Exception {
		return (String) get(DialogBox.class, "message");
	}

	private String pickup() throws Exception {
		return ((String[]) get(this.world, "messages"))[2];
	}

	private void drop(String item) {
		// The drop appears 20 pixels right of the hero and targets it; 40 frames are allowed for
		// it to land and be collected.
		this.world.room.addEntity(new ItemDrop(new Item(item), this.hero.x + 20, this.hero.y, this.hero));
		this.host.frames(40);
	}

	@Test
	public void attackKillsAMonsterAndItsDropsAreCollected() throws Exception {
		start();
		Monster m = only(0);
		m.setPosition(this.world.room.tileCentre(23), this.world.room.tileCentre(7));
		// The hero stands one tile left of the monster, facing direction 3. Two fire presses kill
		// it, and after 60 frames neither the monster nor its drops remain.
		place(22, 7, 3);
		this.host.press(Host.FIRE);
		this.host.frames(6);
		assertTrue(m.life < 400 && !m.dead);
		this.host.press(Host.FIRE);
		this.host.frames(6);
		assertTrue(m.dead);
		this.host.frames(60);
		assertFalse(this.world.monsters.contains(m));
		assertEquals(0, this.world.itemDrops.size());
		assertEquals(20, this.stats.exp);
		assertTrue(this.stats.cultivation >= 5);

		int silver = Wallet.silver;
		drop("120两");
		assertEquals(silver + 120, Wallet.silver);
		assertEquals("金钱x120", pickup());
		drop("30心法");
		assertEquals("心法x30", pickup());
		drop("鸡腿");
		assertTrue(GameConfig.inventory.hasItem("鸡腿"));
		assertEquals("鸡腿x1", pickup());
		// 90 exp plus the 20 named in the pickup text gives 110: level 2 at 100, with 10 left.
		this.stats.exp = 90;
		drop("10经验");
		assertEquals("经验x20", pickup());
		assertEquals(2, this.stats.level);
		assertEquals(10, this.stats.exp);
		assertEquals("主角升到了2级", message());
	}

	@Test
	public void monstersHitKnockBackAndShoot() throws Exception {
		start();
		noDodge();
		Monster m = only(0);
		m.setPosition(this.world.room.tileCentre(23), this.world.room.tileCentre(7));
		// From two tiles away, the monster closes in and hits within 40 frames; the hero is pushed
		// left and ends up facing direction 3.
		place(21, 7, 3);
		this.host.frames(40);
		assertTrue(this.stats.hp < this.stats.getStat(7));
		assertTrue(this.hero.x < this.world.room.tileCentre(21));
		assertEquals(3, this.hero.direction);

		// 身法 1000: always dodged
		this.stats.hp = this.stats.getStat(7);
		// 1000 agility adds 100 to dodge, so hp must stay full, while effects still appear.
		Wallet.attributePoints[2] = 1000;
		int effects = 0;
		for (int i = 0; i < 80; i++) {
			this.host.frame();
			effects = Math.max(effects, this.world.effects.size());
		}
		assertEquals(this.stats.getStat(7), this.stats.hp);
		assertTrue(effects > 0);

		start();
		Monster archer = only(3);
		// The hero stands five tiles left of the archer on the same row. The loop waits for a
		// side-1 projectile and for damage.
		place(archer.x / 16 - 5, archer.y / 16, 3);
		boolean shot = false;
		for (int i = 0; i < 120 && this.stats.hp == this.stats.getStat(7); i++) {
			this.host.frame();
			shot |= this.world.projectiles.size() > 0 && ((Projectile) this.world.projectiles.elementAt(0)).side == 1;
		}
		assertTrue(shot);
		assertTrue(this.stats.hp < this.stats.getStat(7));
	}

	@Test
	public void aDartThatPassesThroughHitsOnce() throws Exception {
		start();
		noDodge();
		only(-1);
		// against the wall the knock-back cannot carry the hero off the dart
		place(28, 7, 2);
		// A projectile starts 24 pixels left of the hero. Every frame that ends with less hp than
		// the frame before counts as a hit, and exactly one is expected.
		this.world.room.addEntity(new Projectile(this.world.room, 1, 3, this.hero.x - 24, this.hero.y, 0, 50));
		int hits = 0;
		for (int i = 0, hp = this.stats.hp; i < 30; i++, hp = this.stats.hp) {
			this.host.frame();
			hits += this.stats.hp < hp ? 1 : 0;
		}
		assertEquals(1, hits);
	}

	@Test
	public void deathOffersReviveOrGameOver() throws Exception {
		start();
		noDodge();
		Monster m = only(0);
		m.setPosition(this.world.room.tileCentre(23), this.world.room.tileCentre(7));
		place(22, 7, 3);
		// With hp 1 a hit kills: world state 1 and hero state 9 are what the test expects after
		// death.
		this.stats.hp = 1;
		this.host.frames(30);
		assertEquals(1, this.world.state);
		assertEquals(9, this.hero.state);
		// With 2500 cultivation, soft left revives the hero at level 2 with 500 left and full hp.
		// After the second death it does not revive, and soft right followed by fire returns to
		// the title on option 1.
		this.stats.cultivation = 2500;
		this.host.press(Host.SOFT_LEFT);
		assertEquals(0, this.world.state);
		assertEquals(0, this.hero.state);
		assertEquals(2, this.stats.level);
		assertEquals(500, this.stats.cultivation);
		assertEquals(this.stats.getStat(7), this.stats.hp);

		this.stats.hp = 1;
		this.host.frames(60);
		assertEquals(1, this.world.state);
		this.host.press(Host.SOFT_LEFT);
		assertEquals(1, this.world.state);
		this.host.press(Host.SOFT_RIGHT);
		assertTrue(((Boolean) get(this.world, "gameOverShown")).booleanValue());
		this.host.press(Host.FIRE);
		assertSame(this.host.game.titleScene, this.host.game.scene);
		assertEquals("the title on 继续游戏", 1, this.host.game.titleScene.selectedOption);
	}

	@Test
	public void skillsCostQiAndCoolDown() throws Exception {
		start();
		only(-1);
		place(20, 12, 3);
		// The first skill costs 30 of 150 qi and fires a side-0 projectile. A press 20 frames
		// later is ignored, and one 50 frames after that costs another 30.
		this.host.press('1');
		// 30+SLV/5*30
		assertEquals(150 - 30, this.stats.qi);
		assertEquals(1, this.world.projectiles.size());
		assertEquals(0, ((Projectile) this.world.projectiles.elementAt(0)).side);
		this.host.frames(20);
		this.host.press('1');
		assertEquals(150 - 30, this.stats.qi);
		this.host.frames(50);
		this.host.press('1');
		assertEquals(150 - 60, this.stats.qi);

		// With qi 5, skill 3 fails with a message. Skill 9 needs skillLevels[3] set first; it then
		// drains qi to 0 and locks skills for under 60 frames.
		this.stats.qi = 5;
		this.host.frames(20);
		this.host.press('3');
		assertEquals("真气不足", message());
		assertEquals(5, this.stats.qi);
		this.host.press('9');
		assertEquals("需要学习", message());
		GameConfig.skillLevels[3] = 1;
		this.host.press('9');
		assertEquals(0, this.stats.qi);
		assertTrue(this.world.skillLocked && this.hero.casting);
		this.host.frames(60);
		assertFalse(this.world.skillLocked || this.hero.casting);
	}

	@Test
	public void potionsOnStarAndHashAndAutomatically() throws Exception {
		start();
		only(-1);
		place(20, 12, 3);
		GameConfig.hpPotionId = 0;
		GameConfig.qiPotionId = 5;
		this.stats.hp = 100;
		this.stats.qi = 10;
		// MicroEmulator reports the release of * and # as 8 and 3
		this.host.game.keyPressed('*');
		this.host.frame();
		this.host.game.keyReleased('8');
		this.host.frame();
		this.host.game.keyPressed('#');
		this.host.frame();
		// Both potions start their effects before the second key is released.
		assertEquals(2, this.world.effects.size());
		this.host.game.keyReleased('3');
		this.host.frames(40);
		// Here potion 0 gives 40 hp (100 to 140) and potion 5 gives 20 qi (10 to 30), which leaves
		// 8 bag entries.
		assertEquals(140, this.stats.hp);
		assertEquals(30, this.stats.qi);
		assertEquals(8, GameConfig.inventory.items.size());

		GameConfig.hpPotionId = -1;
		GameConfig.autoHeal = true;
		this.host.frames(60);
		// With no hp potion chosen and auto-heal on, the world chooses potion 0 itself and raises
		// both values.
		assertEquals(0, GameConfig.hpPotionId);
		assertTrue(this.stats.hp > 140 && this.stats.qi > 30);
	}

	@Test
	public void stationRegeneratesForMoneyAndOpensTheSaveScreen() throws Exception {
		start();
		only(-1);
		// Tile (11, 7) facing direction 2 is where a hero short of hp gets the regeneration offer,
		// regenState 1.
		place(11, 7, 2);
		this.stats.hp = 100;
		this.host.frame();
		assertEquals(1, this.world.regenState);
		// At level 1 the cost is 55: 54 silver is refused, and 500 becomes 445 while hp rises.
		Wallet.silver = 54;
		this.host.press(Host.SOFT_LEFT);
		assertEquals("银两不够", message());
		assertEquals(54, Wallet.silver);
		this.host.frames(30);
		assertEquals(100, this.stats.hp);
		Wallet.silver = 500;
		this.host.press(Host.SOFT_LEFT);
		assertEquals(500 - 55, Wallet.silver);
		this.host.frames(30);
		assertTrue(this.stats.hp > 100);
		// Walking away clears the offer, and coming back makes it again. Fire then opens the game
		// menu in state 12.
		place(13, 7, 2);
		assertEquals(0, this.world.regenState);
		this.stats.hp = 100;
		place(11, 7, 2);
		assertEquals(1, this.world.regenState);
		this.host.frames(30);
		assertEquals(100, this.stats.hp);
		this.host.press(Host.FIRE);
		assertSame(this.host.game.gameMenu, this.host.game.scene);
		assertEquals(12, ((Integer) get(this.host.game.gameMenu, "state")).intValue());
	}

	@Test
	public void chestGivesItsLootOnceThenStaysOpenAndFireAttacks() throws Exception {
		start();
		only(-1);
		// Facing direction 1 at (24, 4), the first fire gives 1000 silver. After leaving to map5
		// and coming back, fire is a plain attack and silver stays the same.
		place(24, 4, 1);
		this.host.press(Host.FIRE);
		this.host.frames(40);
		assertEquals(1000, Wallet.silver);
		assertFalse(this.hero.isActing());
		// left and entered again: still open
		DialogBox.enter(this.host.game, "map5.map", -1, -1);
		DialogBox.enter(this.host.game, "map1.map", -1, -1);
		only(-1);
		place(24, 4, 1);
		this.host.press(Host.FIRE);
		assertTrue(this.hero.isActing());
		this.host.frames(40);
		assertEquals(1000, Wallet.silver);
	}

	@Test
	public void keyZeroSavesIntoTheSecondSlot() throws Exception {
		start();
		// Key 0 saves into slot index 1 as kind 2.
		this.host.press('0');
		assertTrue(GameConfig.slotHasSave[1]);
		assertEquals(2, GameConfig.saveKind[1]);
		assertEquals("已自动记录在第二存档", message());
	}

	@Test
	public void figuresFollowLevelAttributesEquipmentAndPassiveSkills() throws Exception {
		start();
		// Each change is checked against a baseline: strength +1 gives attack +10; body +1 gives
		// max hp +10 and defence +3; agility +10 gives attack +40 and dodge +1; inner power +1
		// gives max qi +5 and defence +2.
		int attack = this.stats.getStat(3), defence = this.stats.getStat(4), dodge = this.stats.getStat(5);
		int life = this.stats.getStat(7), qi = this.stats.getStat(8);
		Wallet.attributePoints[0] += 1;
		assertEquals(attack + 10, this.stats.getStat(3));
		Wallet.attributePoints[1] += 1;
		assertEquals(life + 10, this.stats.getStat(7));
		assertEquals(defence + 3, this.stats.getStat(4));
		Wallet.attributePoints[2] += 10;
		assertEquals(attack + 10 + 40, this.stats.getStat(3));
		assertEquals(dodge + 1, this.stats.getStat(5));
		Wallet.attributePoints[3] += 1;
		assertEquals(qi + 5, this.stats.getStat(8));
		assertEquals(defence + 3 + 2, this.stats.getStat(4));
		attack = this.stats.getStat(3);
		defence = this.stats.getStat(4);
		GameConfig.equipped[0] = new Item("玄铁剑");
		GameConfig.equipped[1] = new Item("软甲");
		assertEquals(attack + 100, this.stats.getStat(3));
		assertEquals(defence + 45, this.stats.getStat(4));
		assertEquals(dodge + 1 - 5, this.stats.getStat(5));
		// 布靴: 力量 +1
		GameConfig.equipped[2] = null;
		// Clearing the third slot is expected to cost 14 attack.
		assertEquals(attack + 100 - 10 - 4, this.stats.getStat(3));
		GameConfig.skillLevels[4] = 2;
		GameConfig.skillLevels[6] = 5;
		GameConfig.skillLevels[7] = 5;
		// At the levels set, the passive skills are expected to add 100 max hp and 500 attack.
		assertEquals(life + 10 - 10 + 100, this.stats.getStat(7));
		assertEquals(attack + 100 - 14 + 500, this.stats.getStat(3));
		// 炎帝甲: 筋骨 +20
		GameConfig.equipped[1] = new Item("炎帝甲");
		assertEquals(life + 10 - 10 + 100 + 200, this.stats.getStat(7));
	}

	@Test
	public void experienceRaisesLevels() throws Exception {
		start();
		// hp 1 shows whether a level-up refills it. Adding 99 exp does not level; 406 more reaches
		// level 3 with 5 left, 900 needed and 8 free points from two level-ups.
		this.stats.hp = 1;
		this.stats.addExp(99);
		assertFalse(this.stats.leveledUp);
		this.stats.addExp(1 + 400 + 5);
		assertTrue(this.stats.leveledUp);
		assertEquals(3, this.stats.level);
		assertEquals(5, this.stats.exp);
		assertEquals(900, this.stats.expNeeded);
		assertEquals(8, Wallet.freePoints);
		assertEquals(this.stats.getStat(7), this.stats.hp);
		assertEquals(this.stats.getStat(8), this.stats.qi);
		this.stats.addExp(1);
		assertFalse(this.stats.leveledUp);
	}

	@Test
	public void damageIsAttackLessDefence() throws Exception {
		start();
		Monster m = only(2);
		Hero source = new Hero(null, null, this.world.room);
		source.attackPower = 100;
		int hp = this.stats.hp;
		this.hero.knockBack(0, 0, source);
		// Damage to the hero is the attacker's power minus half the hero's defence, and an attack
		// of 1 still costs 1 hp.
		assertEquals(hp - (100 - this.stats.getStat(4) / 2), this.stats.hp);
		this.host.frames(4);
		source.attackPower = 1;
		this.hero.knockBack(0, 0, source);
		assertEquals(hp - (100 - this.stats.getStat(4) / 2) - 1, this.stats.hp);
		m.strike(3, 0, this.hero);
		// The monster loses attack minus 20 from 600. A repeated strike with the same arguments
		// deals nothing.
		assertEquals(600 - (this.stats.getStat(3) - 20), m.life);
		this.host.frames(4);
		this.hero.attackPower = 300;
		m.strike(3, 1, this.hero);
		assertEquals(600 - (this.stats.getStat(3) - 20) - 280, m.life);
		m.strike(3, 1, this.hero);
		assertEquals(600 - (this.stats.getStat(3) - 20) - 280, m.life);
	}

	@Test
	public void knockBackPushesAwayFromTheMonsterAndTurnsTheHero() throws Exception {
		// Each row gives the monster's offset in tiles and then the expected facing. The hero
		// should end one tile on the opposite side.
		int[][] sides = { { 0, -1, 1 }, { 0, 1, 0 }, { -1, 0, 2 }, { 1, 0, 3 } };
		for (int i = 0; i < 4; i++) {
			start();
			noDodge();
			Monster m = only(0);
			place(22, 8, 0);
			int x = this.hero.x, y = this.hero.y;
			m.setPosition(x + sides[i][0] * 16, y + sides[i][1] * 16);
			this.host.frames(12);
			assertEquals(x - sides[i][0] * 16, this.hero.x);
			assertEquals(y - sides[i][1] * 16, this.hero.y);
			assertEquals(sides[i][2], this.hero.direction);
		}
	}

	@Test
	public void monstersWalkRoundTreesAndLineUpBeforeStriking() throws Exception {
		// Each row gives the hero's tile and then the monster's tile. The monster must reach the
		// hero and hit within 300 frames.
		int[][] places = { { 14, 9, 21, 9 }, { 22, 8, 23, 9 } };
		for (int i = 0; i < places.length; i++) {
			start();
			noDodge();
			Monster m = only(0);
			place(places[i][0], places[i][1], 0);
			m.setPosition(this.world.room.tileCentre(places[i][2]), this.world.room.tileCentre(places[i][3]));
			for (int t = 0; t < 300 && this.stats.hp == this.stats.getStat(7); t++) {
				this.host.frame();
			}
			assertTrue(this.stats.hp < this.stats.getStat(7));
		}
	}

	@Test
	public void lootComesFromTheFourPools() throws Exception {
		int[] pools = new int[4];
		// 2000 draws are counted into four pools: silver between 50 and 16000, subCategory 0 or 1,
		// subCategory 2, and everything else.
		for (int i = 0; i < 2000; i++) {
			Item item = Item.randomLoot();
			assertNotNull(item.name);
			if (item.name.equals("金钱")) {
				assertTrue(item.silverAmount >= 50 && item.silverAmount <= 16000);
				pools[0]++;
			} else {
				pools[item.subCategory == 0 || item.subCategory == 1 ? 1 : item.subCategory == 2 ? 3 : 2]++;
				assertTrue(item.subCategory >= 0 && item.category == 0);
			}
		}
		assertTrue(pools[0] > 700 && pools[0] < 1000);
		assertTrue(pools[1] > 500 && pools[2] > 300 && pools[3] > 40 && pools[3] < 180);
	}

	@Test
	public void potionShortcutFindsTheBestPotionInTheBag() throws Exception {
		GameConfig.resetSaveState();
		// With a fresh bag the shortcut finds 0 for kind 4 and 5 for kind 9. Better potions in the
		// bag raise the choice, and a bag holding a single item gives 4 and then -1.
		assertEquals(0, WorldController.findBestPotion(4));
		assertEquals(5, WorldController.findBestPotion(9));
		GameConfig.inventory.add(new Item("烧鸡"));
		GameConfig.inventory.add(new Item("玉蜂浆"));
		assertEquals(2, WorldController.findBestPotion(4));
		assertEquals(8, WorldController.findBestPotion(9));
		GameConfig.inventory = new Inventory();
		GameConfig.inventory.add(new Item("九转金丹"));
		assertEquals(4, WorldController.findBestPotion(4));
		assertEquals(-1, WorldController.findBestPotion(9));
	}

	@Test
	public void cooldownsCountDownUntilReady() throws Exception {
		start();
		only(-1);
		// A cooldown of 3 runs down to -5 and stays there. At -3, key 7 does nothing; two frames
		// later it costs 45 qi and sets the total to 32.
		GameConfig.shortcutCooldown[2] = 3;
		this.host.frames(8);
		assertEquals(-5, GameConfig.shortcutCooldown[2]);
		this.host.frames(8);
		assertEquals(-5, GameConfig.shortcutCooldown[2]);
		GameConfig.shortcutCooldown[2] = -3;
		this.stats.qi = 100;
		this.host.press('7');
		assertEquals(100, this.stats.qi);
		this.host.frames(2);
		this.host.press('7');
		assertEquals(100 - 45, this.stats.qi);
		assertEquals(32, GameConfig.shortcutCooldownTotal[2]);
	}

	@Test
	public void regenerationCostGrowsWithLevel() throws Exception {
		// Each pair is a level and the regenCost expected at it. Once hp and qi are full, the
		// offer ends.
		int[][] costs = { { 1, 55 }, { 9, 95 }, { 10, 105 }, { 20, 175 }, { 40, 300 } };
		start();
		only(-1);
		place(11, 7, 2);
		for (int i = 0; i < costs.length; i++) {
			this.stats.level = costs[i][0];
			this.stats.hp = 1;
			this.host.frame();
			assertEquals(costs[i][1], ((Integer) get(this.world, "regenCost")).intValue());
		}
		this.stats.hp = this.stats.getStat(7);
		this.stats.qi = this.stats.getStat(8);
		this.host.frame();
		assertEquals(0, this.world.regenState);
	}

	@Test
	public void dropsLandWhateverTheirStartingSpeed() throws Exception {
		start();
		only(-1);
		ItemDrop[] drops = new ItemDrop[40];
		for (int i = 0; i < drops.length; i++) {
			drops[i] = new ItemDrop(new Item("肉包"), 400, 300, this.hero);
			// vz values from 0 to 39 cover every starting speed, and all 40 drops must have landed
			// within 200 frames.
			drops[i].vz = i;
			this.world.room.addEntity(drops[i]);
		}
		this.host.frames(200);
		for (int i = 0; i < drops.length; i++) {
			assertTrue("vz " + i, drops[i].landed);
		}
	}
}
