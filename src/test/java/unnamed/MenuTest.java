/*
 * Drives the in-game menu of the headless game through Host. Each test starts a fresh Host, which
 * empties the record stores and resets the static state. It then opens a page, either by key or by
 * switchScene followed by setScene as the scripts do, and presses keys that each take two frames.
 * Finally it checks static state (GameConfig, Wallet, the player stats) or the texts one painted
 * frame shows. Layout is checked only as the order of drawn strings and 12x12 stars, and waitFor
 * advances frames for timed messages.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Graphics2D;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** The in-game menu (GameMenu) as the world and the scripts open it. */
public class MenuTest {

	/**
	 * The soft keys are named by their menu role: the left one opens the menu from the map and
	 * confirms prompts, and the right one declines or goes back to the map.
	 */
	private static final int UP = Host.UP, DOWN = Host.DOWN, LEFT = Host.LEFT, RIGHT = Host.RIGHT, FIRE = Host.FIRE,
			OK = Host.SOFT_LEFT, BACK = Host.SOFT_RIGHT;

	/** a new game with menu page n opened as the scripts open it */
	private static Host page(int n) throws Exception {
		Host host = new Host().newGame();
		host.game.switchScene(host.game.gameMenu, false, true, true);
		// The page number picks the menu page, as the tests below use it: 2 skills, 3 bag, 4
		// equipment list, 5 mission, 6 system, 7 shop, 10 strengthening.
		host.game.gameMenu.setScene(n);
		return host;
	}

	/** the texts one painted frame shows, '|' after each; '*' for each 12x12 star */
	private static String shown(Host host) {
		// Filled from inside the anonymous graphics subclass, so it is final.
		final StringBuffer b = new StringBuffer();
		// A fresh image of Host's screen size with a full clip; only the draw calls are recorded,
		// not pixels, so nothing from an earlier frame can leak in.
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics2D g = (Graphics2D) image.getImage().getGraphics();
		g.setClip(0, 0, 240, 320);
		// paint routes the current scene's text and region draws through the two overrides, which
		// record and never draw.
		host.game.paint(new J2SEDisplayGraphics(g, image) {
			private String last;

			public void drawString(String s, int x, int y, int anchor) {
				// shadowed text is drawn five times
				if (!s.equals(this.last)) {
					b.append(s).append('|');
				}
				this.last = s;
			}

			public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
				// Other sprites drawn with drawRegion leave no mark; only the 12x12 size counts as
				// a star.
				if (w == 12 && h == 12) {
					b.append('*');
				}
			}
		});
		return b.toString();
	}

	private static void assertShown(Host host, String text) {
		String s = shown(host);
		// The failure message carries everything captured, so a mismatch shows what the frame did
		// show.
		assertTrue(text + " not in " + s, s.indexOf(text) >= 0);
	}

	/** frames until the text shows (at most 200) */
	private static void waitFor(Host host, String text) {
		// The check comes before each frame, so text already on screen costs no frame. After 200
		// frames the closing assertShown fails with the last capture.
		for (int i = 0; i < 200 && shown(host).indexOf(text) < 0; i++) {
			host.frame();
		}
		assertShown(host, text);
	}

	private static int count(String name) {
		int n = 0;
		// items holds one element per piece, while slots holds one per kind with a count, so this
		// counts pieces.
		for (int i = 0; i < GameConfig.inventory.items.size(); i++) {
			n += ((Item) GameConfig.inventory.items.elementAt(i)).name.equals(name) ? 1 : 0;
		}
		return n;
	}

	private static PlayerStats stats() {
		return GameConfig.playerStats;
	}

	@Test
	public void statusFreePointsRaiseTheFigures() throws Exception {
		Host host = new Host().newGame();
		// Two points: FIRE spends one on the first attribute, DOWN and FIRE one on the second, and
		// the last FIRE finds none left. Both attributes end at 6, and stats 3 and 7 each rise by
		// 10.
		Wallet.freePoints = 2;
		int attack = stats().getStat(3), life = stats().getStat(7);
		host.press(OK);
		assertSame(host.game.gameMenu, host.game.scene);
		assertShown(host, "力量");
		host.press(FIRE, DOWN, FIRE, FIRE);
		assertEquals(6, Wallet.attributePoints[0]);
		assertEquals(6, Wallet.attributePoints[1]);
		assertEquals(0, Wallet.freePoints);
		assertEquals(attack + 10, stats().getStat(3));
		assertEquals(life + 10, stats().getStat(7));
		host.press(BACK);
		assertSame(host.game.mapScene, host.game.scene);
	}

	@Test
	public void equipmentPageShowsGearAndFigures() throws Exception {
		Host host = new Host().newGame();
		// OK opens the status page and RIGHT moves to the equipment page. The expected figures are
		// read from the live stats, so only the layout is fixed.
		host.press(OK, RIGHT);
		String s = shown(host);
		String[] texts = { "镔铁剑", "布袍", "布靴", "攻击:  " + stats().getStat(3), "防御:  " + stats().getStat(4),
				"闪避:  " + stats().getStat(5) + "%", stats().getStat(1) + "/" + stats().getStat(7),
				stats().getStat(2) + "/" + stats().getStat(8), "0/100", "攻击+50" };
		for (int i = 0; i < texts.length; i++) {
			assertTrue(texts[i], s.indexOf(texts[i]) >= 0);
		}
		host.press(DOWN);
		assertShown(host, "防御+30");
	}

	@Test
	public void skillUpgradeCostsXinfa() throws Exception {
		Host host = page(2);
		// Without enough cultivation FIRE shows the refusal, and the next FIRE clears it. With 120
		// the first FIRE asks, BACK declines (level stays 1), and OK accepts.
		host.press(FIRE);
		assertShown(host, "心法不足");
		host.press(FIRE);
		stats().cultivation = 120;
		host.press(FIRE, BACK);
		assertEquals(1, GameConfig.skillLevels[0]);
		host.press(FIRE, OK);
		assertEquals(2, GameConfig.skillLevels[0]);
		assertEquals(120 - SkillTable.getCost(0, 1), stats().cultivation);
	}

	@Test
	public void skillCostsAndLevelCaps() throws Exception {
		Host host = page(2);
		stats().cultivation = 100000;
		GameConfig.skillLevels[0] = 14;
		// The cost is looked up by the level being left: going from 14 to 15 costs getCost(0, 14),
		// as going from 1 to 2 cost getCost(0, 1) above.
		host.press(FIRE, FIRE);
		assertEquals(15, GameConfig.skillLevels[0]);
		assertEquals(100000 - SkillTable.getCost(0, 14), stats().cultivation);
		host.press(FIRE);
		assertShown(host, "技能已满级，无需升级");
		assertEquals(15, GameConfig.skillLevels[0]);
		// 浴火凤凰 is learnt once
		host.press(DOWN, DOWN, DOWN, FIRE, FIRE);
		assertEquals(1, GameConfig.skillLevels[3]);
		int left = stats().cultivation;
		host.press(FIRE, FIRE);
		assertEquals(1, GameConfig.skillLevels[3]);
		assertEquals(left, stats().cultivation);
	}

	@Test
	public void bagUsesSetsShortcutAndSells() throws Exception {
		Host host = page(3);
		// Name, count and unit are drawn as three strings, hence the bars between them.
		assertShown(host, "肉包|5|个");
		stats().hp -= 100;
		int hp = stats().hp;
		// One bun heals 40 and leaves 4 of the 5. FIRE, DOWN, FIRE then makes it the shortcut (row
		// 0), shown by the star after the text.
		host.press(FIRE, FIRE);
		assertEquals(hp + 40, stats().hp);
		assertEquals(4, count("肉包"));
		host.press(FIRE, DOWN, FIRE);
		assertEquals(0, GameConfig.hpPotionId);
		assertShown(host, "快捷键*");
		// 设为快捷键 is now grey: down goes to 出售
		host.press(FIRE, DOWN, FIRE, RIGHT, FIRE);
		assertEquals(500 + 2 * 5, Wallet.silver);
		assertEquals(2, count("肉包"));
		// full life: not used
		stats().hp = stats().getStat(7);
		host.press(FIRE, FIRE);
		assertShown(host, "无需使用");
		assertEquals(2, count("肉包"));
		// the last ones sold: the shortcut goes
		host.press(BACK, FIRE, DOWN, FIRE, LEFT, FIRE);
		assertEquals(520, Wallet.silver);
		assertFalse(GameConfig.inventory.hasItem("肉包"));
		assertEquals(-1, GameConfig.hpPotionId);
	}

	@Test
	public void bagItemKinds() throws Exception {
		Host host = new Host().newGame();
		// A fresh bag holding only these names, each stat item once.
		GameConfig.inventory = new Inventory();
		String[] names = { "蓝牛饮料", "德聚全鸭", "猴不理包", "农妇山泉", "十全补丹", "啃的鸡", "神秘宝箱", "宝箱钥匙", "神秘宝箱" };
		for (int i = 0; i < names.length; i++) {
			GameConfig.inventory.add(new Item(names[i]));
		}
		host.game.switchScene(host.game.gameMenu, false, true, true);
		host.game.gameMenu.setScene(3);
		// each stat item raises the attribute it names: 力量, 筋骨, 身法, 内力, then all four by 3
		for (int i = 0; i < 5; i++) {
			// A copy, so the comparison is with the values from before the use even if the array
			// is changed in place.
			int[] before = (int[]) Wallet.attributePoints.clone();
			// Each name occurs once, so after its use it leaves the bag and the next name comes to
			// the top. The test relies on this order.
			host.press(FIRE, FIRE);
			for (int k = 0; k < 4; k++) {
				// The fifth item adds 3 to all four; each of the first four adds 5 to its own
				// index only. For example 农妇山泉 (i = 3) raises index 3 alone.
				assertEquals(names[i] + " " + k, before[k] + (i == 4 ? 3 : i == k ? 5 : 0), Wallet.attributePoints[k]);
			}
			assertFalse(GameConfig.inventory.hasItem(names[i]));
		}
		// The sixth item, 啃的鸡, raises the level to 2 with 4 free points.
		host.press(FIRE, FIRE);
		assertEquals(2, stats().level);
		assertEquals(4, Wallet.freePoints);
		// a box opens with the key: one of each goes
		host.press(FIRE, FIRE);
		assertEquals(1, count("神秘宝箱"));
		assertFalse(GameConfig.inventory.hasItem("宝箱钥匙"));
		host.press(FIRE, FIRE);
		assertShown(host, "没有钥匙");
		assertEquals(1, count("神秘宝箱"));
	}

	@Test
	public void bagCountsAndRemoves() throws Exception {
		// Only the emulator and the static reset are needed; no scene is used.
		new Host();
		Inventory bag = new Inventory();
		bag.add(new Item("鸡腿"));
		bag.add(new Item("米酒"));
		bag.add(new Item("鸡腿"));
		assertEquals(2, bag.slots.size());
		assertEquals(3, bag.items.size());
		assertEquals(2, ((BagSlot) bag.slots.elementAt(0)).count);
		bag.remove(new Item("鸡腿"));
		assertEquals(1, ((BagSlot) bag.slots.elementAt(0)).count);
		bag.remove(new Item("鸡腿"));
		// The third remove finds no 鸡腿 left. The asserts below show it leaves the bag as it is,
		// with 米酒 untouched.
		bag.remove(new Item("鸡腿"));
		assertFalse(bag.hasItem("鸡腿"));
		assertEquals(1, bag.slots.size());
		assertEquals(1, bag.items.size());
		assertEquals("米酒", ((Item) bag.items.elementAt(0)).name);
	}

	@Test
	public void equipmentListStarsAndNeeds() throws Exception {
		Host host = page(4);
		String s = shown(host);
		assertTrue(s.indexOf("镔铁剑") >= 0 && s.indexOf("龙泉剑") >= 0 && s.indexOf("无需强化") >= 0);
		// 10 stars a star, a part star for the rest: 10, 15, 20, 25, 30, 35
		assertEquals("***************", s.replaceAll("[^*]", ""));
		host.press(DOWN);
		// The need text is next piece, material and price, all joined by '+'.
		assertShown(host, "镔铁剑+玄铁矿+100两");
		host.press(UP, UP);
		assertShown(host, "魔神靴");
		assertShown(host, "神行靴+凰石+15000两");
	}

	@Test
	public void missionOfTheCurrentMap() throws Exception {
		Host host = page(5);
		assertShown(host, "洛阳疑案");
		assertShown(host, "剧情介绍|");
		assertShown(host, "城郊的杂货商");
		GameConfig.mapId = 7;
		// Set again after the map changes, so the page shows the mission of the new mapId.
		host.game.gameMenu.setScene(5);
		assertShown(host, "铜狮岭");
	}

	@Test
	public void systemMenu() throws Exception {
		Host host = page(6);
		boolean sound = GameConfig.soundOn;
		// From the first entry, 读取游戏, DOWN reaches sound. The label then shows the new state.
		host.press(DOWN, FIRE);
		assertEquals(!sound, GameConfig.soundOn);
		assertShown(host, sound ? "音乐:关闭" : "音乐:开启");
		host.press(DOWN, FIRE);
		// autoHeal is static and Host does not reset it, so this expects it to start off.
		assertTrue(GameConfig.autoHeal);
		assertShown(host, "自动吃药:开");
		host.press(DOWN, FIRE);
		assertShown(host, "操作说明");
		host.press(BACK);
		assertShown(host, "返回标题");
		// UP three times goes from 操作说明 back to the first entry. With the stores emptied by Host,
		// the load page shows no save.
		host.press(UP, UP, UP, FIRE);
		assertShown(host, "读取游戏|");
		assertShown(host, "无存档");
		// UP from the first entry reaches 返回标题, so the list wraps. BACK at the question keeps the
		// menu in front.
		host.press(BACK, UP, FIRE);
		assertShown(host, "是否返回标题?");
		host.press(BACK);
		assertSame(host.game.gameMenu, host.game.scene);
	}

	@Test
	public void shopBuysWithinPurseAndLimit() throws Exception {
		Host host = new Host().newGame();
		// 0 makes the shop take silver. It is set before the page is opened.
		host.game.gameMenu.useSpiritCurrency = 0;
		host.game.switchScene(host.game.gameMenu, false, true, true);
		host.game.gameMenu.setScene(7);
		// The third item, three of them: 500 - 200 = 300 paid, so 烧鸡 costs 100 each.
		host.press(DOWN, DOWN, FIRE, RIGHT, RIGHT, FIRE);
		assertEquals(200, Wallet.silver);
		assertEquals(3, count("烧鸡"));
		// one below one: as many as the purse allows
		host.press(FIRE, LEFT, FIRE);
		assertEquals(0, Wallet.silver);
		assertEquals(5, count("烧鸡"));
		// 99 at most
		Wallet.silver = 100000;
		// 5 + 93 = 98 pieces, so the limit of 99 allows one more, at 100, even though the purse
		// covers many.
		for (int i = 0; i < 93; i++) {
			GameConfig.inventory.add(new Item("烧鸡"));
		}
		host.press(FIRE, LEFT, FIRE);
		assertEquals(99, count("烧鸡"));
		assertEquals(100000 - 100, Wallet.silver);
		// the 心法 shop takes 心法
		host.game.gameMenu.useSpiritCurrency = 1;
		// Opened again so the page takes the new currency. 2500 buys two at 1000 each, leaving
		// 500, and silver is untouched.
		host.game.gameMenu.setScene(7);
		stats().cultivation = 2500;
		host.press(FIRE, LEFT, FIRE);
		assertEquals(2, count("蓝牛饮料"));
		assertEquals(500, stats().cultivation);
		assertEquals(100000 - 100, Wallet.silver);
		host.press(BACK);
		assertSame(host.game.mapScene, host.game.scene);
	}

	@Test
	public void strengtheningRefusalsAndUpgrade() throws Exception {
		Host host = page(10);
		// The material is checked first: with neither material nor silver the refusal names the
		// material. With the ore and 99 silver it names the silver.
		host.press(FIRE);
		assertShown(host, "是否强化?");
		host.press(FIRE);
		assertShown(host, "材料不足");
		GameConfig.inventory.add(new Item("玄铁矿"));
		Wallet.silver = 99;
		host.press(FIRE);
		assertShown(host, "银两不够");
		Wallet.silver = 500;
		host.press(FIRE);
		assertShown(host, "强化中..");
		waitFor(host, "强化成功!");
		// After success the list shows the next need. 500 - 100 leaves 400, and the ore is used
		// up.
		waitFor(host, "玄铁剑+精金矿+500两");
		assertEquals("玄铁剑", GameConfig.equipped[0].name);
		assertEquals(400, Wallet.silver);
		assertFalse(GameConfig.inventory.hasItem("玄铁矿"));
		// the material named with a space in the table
		GameConfig.equipped[2] = new Item("千里靴");
		GameConfig.inventory.add(new Item("虹石"));
		Wallet.silver = 1000;
		// 千里靴 costs 虹石 and 700: 1000 - 700 = 300, and the result is 追风靴.
		host.press(BACK, DOWN, DOWN, FIRE, FIRE);
		waitFor(host, "踏浪靴");
		assertEquals("追风靴", GameConfig.equipped[2].name);
		assertFalse(GameConfig.inventory.hasItem("虹石"));
		assertEquals(300, Wallet.silver);
		GameConfig.equipped[0] = new Item("亢龙剑");
		host.press(BACK, UP, UP, FIRE);
		assertShown(host, "装备最强，无需强化");
	}

	@Test
	public void enhancementChain() throws Exception {
		new Host();
		String[][] chains = { { "镔铁剑", "亢龙剑", "9" }, { "布袍", "炎帝甲", "7" }, { "布靴", "魔神靴", "7" } };
		for (int i = 0; i < chains.length; i++) {
			Item item = new Item(chains[i][0]);
			int steps = 0;
			// Each step keeps the slot (subCategory equals the chain's index) and raises
			// starCount. The loop ends at a piece with no successor.
			for (Item next; (next = Item.findEnhancedItem(item)) != null; steps++) {
				assertEquals(i, next.subCategory);
				assertTrue(next.starCount > item.starCount);
				item = next;
			}
			assertEquals(chains[i][1], item.name);
			assertEquals(Integer.parseInt(chains[i][2]), steps);
			assertEquals(-1, Item.checkEnhanceStatus(item));
			assertEquals("无需强化", Item.getEnhanceText(item));
		}
		assertEquals("虹石", Item.getEnhanceMaterial(new Item("千里靴")));
		Item sword = new Item("精金剑");
		Wallet.silver = 999;
		// The codes as these asserts fix them: 2 when the material is missing, 1 when silver is
		// short, 0 when both are there, and -1 at a chain's top. 999 fails and 1000 passes, so the
		// price is 1000 exactly.
		assertEquals(2, Item.checkEnhanceStatus(sword));
		GameConfig.inventory.add(new Item("虹石"));
		assertEquals(1, Item.checkEnhanceStatus(sword));
		Wallet.silver = 1000;
		assertEquals(0, Item.checkEnhanceStatus(sword));
	}

	@Test
	public void skillTutorial() throws Exception {
		Host host = new Host().newGame();
		// the skill cursor left low on the skills page
		host.press(OK, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, BACK);
		// A one-line script, run as scripts are run, starts the skills guide while the map is in
		// front.
		ResourceLoader.execute(new SaveSlot(new String[] { "menu 13" }));
		assertTrue(GameMenu.guideActive);
		waitFor(host, "按右键切换到技能菜单");
		// The guide waits for the player's own key presses, and its hints follow each step.
		host.press(RIGHT, RIGHT);
		assertShown(host, "在技能菜单可对技能进行升级");
		waitFor(host, "按上下键选择不同技能");
		waitFor(host, "按5键可升级技能，但需要心法");
		waitFor(host, "按右软键退出菜单");
		host.press(BACK);
		assertSame(host.game.mapScene, host.game.scene);
		assertFalse(GameMenu.guideActive);
		// After the exit the hint is no longer drawn by the map scene.
		assertEquals(-1, shown(host).indexOf("按右软键退出菜单"));
	}

	@Test
	public void attributeTutorial() throws Exception {
		Host host = new Host().newGame();
		host.press(OK, DOWN, BACK);
		ResourceLoader.execute(new SaveSlot(new String[] { "menu 15" }));
		waitFor(host, "在状态菜单下可分配人物属性");
		waitFor(host, "按5键分配属性点");
		// Four points for the guide's four steps: each FIRE spends one on the attribute under the
		// cursor, raising it to 6, and the hint names the next key.
		assertEquals(4, Wallet.freePoints);
		String[] next = { "按下键选择筋骨", "按下键选择身法", "按下键选择内力", "按右软键退出菜单" };
		for (int i = 0; i < 4; i++) {
			host.press(FIRE);
			assertEquals(6, Wallet.attributePoints[i]);
			assertShown(host, next[i]);
			host.press(DOWN);
		}
		assertEquals(0, Wallet.freePoints);
		host.press(BACK);
		assertSame(host.game.mapScene, host.game.scene);
		assertFalse(GameMenu.guideActive);
	}

	@Test
	public void returnToTitleAndPlayAgain() throws Exception {
		Host host = page(6);
		// A save in slot 0 gives the title's continue something to load.
		host.game.saveManager.saveGame(0);
		host.press(UP, FIRE, OK);
		assertSame(host.game.titleScene, host.game.scene);
		// Returning frees the menu's sprites. The title comes back in state 3 with option 1
		// selected.
		assertEquals(3, host.game.titleScene.state);
		assertEquals(1, host.game.titleScene.selectedOption);
		assertNull(host.game.gameMenu.uiSprites);
		// continue from the title
		host.press(FIRE, FIRE);
		assertSame(host.game.mapScene, host.game.scene);
		host.press(OK);
		// The menu draws again after the return, so its sprites were loaded anew.
		assertShown(host, "力量");
		// and a new game after another return
		host.press(LEFT, UP, FIRE, OK, UP, FIRE);
		while (host.game.overlayActive) {
			host.press(FIRE);
		}
		assertSame(host.game.mapScene, host.game.scene);
		host.press(OK);
		assertShown(host, "力量");
	}
}
