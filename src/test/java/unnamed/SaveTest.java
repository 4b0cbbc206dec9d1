/*
 * Exercises saving and loading through the station save screen, the exit auto-save, the quick-save
 * key, the system menu and the title's continue. The record stores live in memory: new Host()
 * empties them, while new Host(before) keeps them and resets static state, which stands for a
 * restart. Tests walk the hero by key presses or place him on a tile, then check the slot tables
 * in GameConfig, the menu or title state, and the hero's tile. GameMenu's state is private and is
 * read through reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class SaveTest {

	private static int menuState(Host host) throws Exception {
		// Reflection reads the private field. These tests meet 8 for the load list, 12 for the
		// station save screen, and 11 for the screen the exit and an auto-save load lead to.
		Field state = GameMenu.class.getDeclaredField("state");
		state.setAccessible(true);
		return state.getInt(host.game.gameMenu);
	}

	/** one press a tile, then the step finishes */
	private static void walk(Host host, int key, int tiles) {
		for (int i = 0; i < tiles; i++) {
			// Three more frames after each press let the step finish, so the next press starts on
			// the next tile.
			host.press(key);
			host.frames(3);
		}
	}

	private static void place(Host host, int x, int y) {
		Constants room = host.game.mapScene.room;
		// setPosition takes pixels; tileCentre turns a tile index into its centre, which
		// assertTile divides back by TILE.
		host.hero().setPosition(room.tileCentre(x), room.tileCentre(y));
	}

	private static void assertTile(Host host, int x, int y) {
		assertEquals(x, host.hero().x / Constants.TILE);
		assertEquals(y, host.hero().y / Constants.TILE);
	}

	private static String message(Host host) {
		// Only the first line of the menu's message, enough for the startsWith checks.
		return (String) host.game.gameMenu.messageLines.elementAt(0);
	}

	/** the in-game menu's 读取游戏 (system menu, first entry) */
	private static void openLoad(Host host) throws Exception {
		// OK opens the first page, LEFT from there reaches the system page, and FIRE picks its
		// first entry.
		host.press(Host.SOFT_LEFT, Host.LEFT, Host.FIRE);
		assertEquals(8, menuState(host));
	}

	private static Chest chestAt(Host host, int x, int y) {
		for (Hero obj = host.game.mapScene.room.objectList.head; obj != null; obj = obj.next) {
			// Type -2 marks a chest in the room's linked object list, and the cast depends on it.
			if (obj.type == -2 && obj.x / Constants.TILE == x && obj.y / Constants.TILE == y) {
				return (Chest) obj;
			}
		}
		return null;
	}

	@Test
	public void stationSaveScreenSavesIntoEitherSlotWithItsWarnings() throws Exception {
		Host host = new Host().newGame();
		// The quick save fills the second slot as an auto-save (kind 2), which is what makes its
		// warning appear at the end.
		host.press('0');
		walk(host, Host.RIGHT, 6);
		walk(host, Host.DOWN, 1);
		assertTile(host, 10, 6);
		host.press(Host.FIRE);
		assertSame(host.game.gameMenu, host.game.scene);
		assertEquals(12, menuState(host));
		host.press(Host.FIRE);
		assertTrue(GameConfig.slotHasSave[0]);
		Wallet.silver = 77;
		host.press(Host.FIRE);
		// Saving over a filled slot asks first. SOFT_RIGHT declines, so the summary keeps 500, and
		// SOFT_LEFT accepts.
		assertTrue(message(host).startsWith("已有存档"));
		host.press(Host.SOFT_RIGHT);
		assertEquals("银两：500", GameConfig.saveSummary3[0]);
		host.press(Host.FIRE, Host.SOFT_LEFT);
		assertEquals("银两：77", GameConfig.saveSummary3[0]);
		host.press(Host.DOWN, Host.FIRE);
		assertTrue(message(host).startsWith("此存档为自动存档"));
		host.press(Host.SOFT_LEFT);
		// A save made here turns the auto-save slot into kind 1.
		assertEquals(1, GameConfig.saveKind[1]);
		assertEquals("银两：77", GameConfig.saveSummary3[1]);
		host.press(Host.SOFT_RIGHT);
		assertSame(host.game.mapScene, host.game.scene);
	}

	@Test
	public void autoSaveAtTheExitAndQuickSaveOnZero() throws Exception {
		Host host = new Host().newGame();
		place(host, 28, 11);
		// One step right from tile 28,11 crosses the exit, which auto-saves into the second slot
		// and opens menu state 11.
		walk(host, Host.RIGHT, 1);
		assertSame(host.game.gameMenu, host.game.scene);
		assertEquals(11, menuState(host));
		assertEquals(2, GameConfig.saveKind[1]);
		host.press(Host.FIRE);
		assertSame(host.game.mapScene, host.game.scene);
		Wallet.silver = 1234;
		// The quick save writes the second slot only and opens no menu.
		host.press('0');
		assertEquals(2, GameConfig.saveKind[1]);
		assertEquals("银两：1234", GameConfig.saveSummary3[1]);
		assertFalse(GameConfig.slotHasSave[0]);
		assertSame(host.game.mapScene, host.game.scene);
	}

	@Test
	public void continueFromTheTitleAfterARestart() throws Exception {
		Host host = new Host().newGame();
		walk(host, Host.RIGHT, 2);
		// A hand save at tile 6,5 in slot 0 and a quick save in the second slot, both kept across
		// the restart.
		host.game.saveManager.saveGame(0);
		host.press('0');
		host = new Host(host).title();
		host.press(Host.DOWN, Host.FIRE);
		// DOWN and FIRE on the title open the slot list, state 9. Loading slot 0 gives loadMode 0
		// and the saved tile.
		assertEquals(9, host.game.titleScene.state);
		host.press(Host.FIRE);
		assertSame(host.game.mapScene, host.game.scene);
		assertEquals(0, GameConfig.loadMode);
		assertTile(host, 6, 5);

		// the auto-save slot asks first, then returns to the world map
		host = new Host(host).title();
		host.press(Host.DOWN, Host.FIRE, Host.DOWN, Host.FIRE);
		// The auto-save slot asks first (state 17). SOFT_RIGHT goes back to the list, and
		// SOFT_LEFT confirms into menu state 11.
		assertEquals(17, host.game.titleScene.state);
		host.press(Host.SOFT_RIGHT);
		assertEquals(9, host.game.titleScene.state);
		host.press(Host.FIRE, Host.SOFT_LEFT);
		assertSame(host.game.gameMenu, host.game.scene);
		assertEquals(11, menuState(host));

		// an empty slot starts a new game
		host = new Host().newGame();
		GameConfig.playerStats.level = 5;
		host.press('0');
		host = new Host(host).title();
		host.press(Host.DOWN, Host.FIRE);
		assertEquals("the cursor on the saved slot", 1, host.game.titleScene.selectedSlot);
		// Choosing the empty first slot starts a new game: the greeting is up, and the level is 1
		// again at the start tile 4,5.
		host.press(Host.UP, Host.FIRE);
		assertSame(host.game.mapScene, host.game.scene);
		assertTrue(host.game.overlayActive);
		assertEquals(1, GameConfig.playerStats.level);
		assertTile(host, 4, 5);
	}

	@Test
	public void loadFromTheSystemMenuInEitherLoadMode() throws Exception {
		Host host = new Host().newGame();
		place(host, 28, 11);
		walk(host, Host.RIGHT, 1);
		// With the exit's screen still open, these keys fill slot 0. SOFT_RIGHT then leaves the
		// screen in state 11.
		host.press('0', Host.FIRE);
		assertTrue(GameConfig.slotHasSave[0]);
		host.press(Host.SOFT_RIGHT);
		assertEquals(11, menuState(host));
		host.press(Host.FIRE);
		walk(host, Host.DOWN, 2);
		// A hand save two tiles down, at 4,7. The hero then walks on, so the load must bring him
		// back.
		host.game.saveManager.saveGame(1);
		walk(host, Host.RIGHT, 2);

		// slot 1 was saved on the world map
		openLoad(host);
		host.press(Host.FIRE);
		assertSame(host.game.gameMenu, host.game.scene);
		assertEquals(11, menuState(host));
		// slot 2 was saved by hand in the world
		openLoad(host);
		host.press(Host.DOWN, Host.FIRE);
		assertSame(host.game.mapScene, host.game.scene);
		assertTile(host, 4, 7);

		// an auto-save asks first (the cursor stayed on slot 2)
		host.press('0');
		openLoad(host);
		host.press(Host.FIRE);
		// After the quick save, the second slot is an auto-save, so loading it asks. FIRE confirms
		// and lands in state 11.
		assertTrue(message(host).startsWith("此存档为自动存档"));
		host.press(Host.FIRE);
		assertEquals(11, menuState(host));
	}

	@Test
	public void aSaveRestoresEveryPartAfterARestart() throws Exception {
		Host host = new Host().newGame();
		PlayerStats stats = GameConfig.playerStats;
		stats.level = 7;
		stats.exp = 123;
		stats.expNeeded = 4900;
		stats.hp = 99;
		stats.qi = 33;
		stats.cultivation = 2500;
		Wallet.attributePoints = new int[] { 9, 8, 7, 6 };
		Wallet.freePoints = 3;
		Wallet.silver = 4321;
		// The next weapon in the chain, made from its row index so the save must keep the row and
		// not only the name.
		int weapon = Item.findEnhancedItem(GameConfig.equipped[0]).rowIndex;
		GameConfig.equipped[0] = new Item(weapon);
		GameConfig.equipped[2] = null;
		GameConfig.inventory.add(new Item("宝箱钥匙"));
		// One bun out of five, so slot 0 of the bag comes back with 4.
		GameConfig.inventory.remove(new Item("肉包"));
		GameConfig.skillLevels[3] = 2;
		GameConfig.hpPotionId = new Item("肉包").rowIndex;
		GameConfig.qiPotionId = new Item("米酒").rowIndex;
		GameConfig.autoHeal = true;
		GameConfig.maxMapIndex = 3;
		GameConfig.tasks.put("/guide.s", "/guide.s");
		chestAt(host, 26, 3).open();
		place(host, 6, 9);
		host.hero().direction = 3;
		// Everything above is written into slot 0, then the program starts again over the same
		// stores.
		host.game.saveManager.saveGame(0);

		host = new Host(host);
		host.game.saveManager.loadGame(0);
		stats = GameConfig.playerStats;
		assertArrayEquals(new int[] { 7, 123, 4900, 99, 33, 2500 }, new int[] { stats.level, stats.exp, stats.expNeeded, stats.hp, stats.qi, stats.cultivation });
		assertArrayEquals(new int[] { 9, 8, 7, 6 }, Wallet.attributePoints);
		assertEquals(3, Wallet.freePoints);
		assertEquals(4321, Wallet.silver);
		assertEquals(weapon, GameConfig.equipped[0].rowIndex);
		assertEquals("布袍", GameConfig.equipped[1].name);
		assertNull(GameConfig.equipped[2]);
		assertEquals(3, GameConfig.inventory.slots.size());
		assertEquals(4, ((BagSlot) GameConfig.inventory.slots.elementAt(0)).count);
		assertTrue(GameConfig.inventory.hasItem("宝箱钥匙"));
		assertEquals(10, GameConfig.inventory.items.size());
		// Only the changed skill differs; the other seven load back at 1.
		assertArrayEquals(new int[] { 1, 1, 1, 2, 1, 1, 1, 1 }, GameConfig.skillLevels);
		assertEquals(new Item("肉包").rowIndex, GameConfig.hpPotionId);
		assertEquals(new Item("米酒").rowIndex, GameConfig.qiPotionId);
		assertTrue(GameConfig.autoHeal);
		// Static and not reset by Host, so it is put back for the tests after this one.
		GameConfig.autoHeal = false;
		assertEquals(3, GameConfig.maxMapIndex);
		assertEquals(0, GameConfig.loadMode);
		// The loaded tasks hold the added script besides /start.s.
		assertTrue(GameConfig.tasks.containsKey("/guide.s") && GameConfig.tasks.containsKey("/start.s"));
		assertEquals("map1.map", Constants.startMap);
		assertTile(host, 6, 9);
		assertEquals(3, host.hero().direction);
		assertTrue(chestAt(host, 26, 3).opened);
		// Only the chest opened before saving is opened; its neighbour stays shut.
		assertFalse(chestAt(host, 24, 3).opened);
	}

	@Test
	public void slotTablesAfterSavingAndAtStart() throws Exception {
		Host host = new Host().newGame();
		assertFalse(GameConfig.slotHasSave[0] || GameConfig.slotHasSave[1]);
		GameConfig.playerStats.level = 3;
		Wallet.silver = 88;
		// Saving to the second slot fills its three summary lines and makes it the selected store.
		host.game.saveManager.saveGame(1);
		assertFalse(GameConfig.slotHasSave[0]);
		assertTrue(GameConfig.slotHasSave[1]);
		assertEquals(1, GameConfig.saveKind[1]);
		assertEquals("等级：3", GameConfig.saveSummary1[1]);
		assertEquals("地点：洛阳", GameConfig.saveSummary2[1]);
		assertEquals("银两：88", GameConfig.saveSummary3[1]);
		assertEquals(1, GameConfig.selectedDb);
		// With saveSlot at 2 the same save is recorded as kind 2; it is set back to 0 at once.
		GameConfig.saveSlot = 2;
		host.game.saveManager.saveGame(1);
		GameConfig.saveSlot = 0;
		assertEquals(2, GameConfig.saveKind[1]);

		// A restart rebuilds the slot tables from the stores. The empty slot gets an empty
		// summary, and the saved one keeps its kind and lines.
		new Host(host);
		assertFalse(GameConfig.slotHasSave[0]);
		assertEquals("", GameConfig.saveSummary1[0]);
		assertTrue(GameConfig.slotHasSave[1]);
		assertEquals(2, GameConfig.saveKind[1]);
		assertEquals("银两：88", GameConfig.saveSummary3[1]);
	}
}
