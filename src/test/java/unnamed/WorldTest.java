/*
 * Tests of the world scene: starting a new game, walking the tile grid, triggers, script commands,
 * menu pages opened from scripts, world-map travel, map exits, map loading, blocking and the
 * camera. Helpers convert tile coordinates to tile-centre pixels (tile*16+8) and back (pixel/16),
 * step the Host a set number of frames per move, and read private GameMenu fields by reflection.
 * Scripts run by wrapping lines in a SaveSlot and passing it to ResourceLoader.execute.
 * Constants.startMap holds the current map name, and tests check it after each move between maps.
 * GameMenu.guideActive is static, so tests that can set it clear it again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The world: new game, maps, walking, triggers, scripts, world map. */
public class WorldTest {

	/**
	 * The index in this array matches both mapNames[i][1] and the row of EXITS.
	 */
	static final String[] MAPS = { "map1.map", "map5.map", "map6.map", "map13.map", "map15.map" };

	/** where each map's way to the world map is, and the key that steps into it */
	static final int[][] EXITS = { { 28, 11, Host.RIGHT }, { 2, 20, Host.LEFT }, { 15, 2, Host.UP }, { 15, 21, Host.DOWN }, { 1, 2, Host.UP } };

	private static Object field(Object owner, String name) throws Exception {
		// The field is always looked up on GameMenu, whatever the owner. A null owner reads a
		// static field such as mapNodes.
		Field f = GameMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static int menuState(Host h) throws Exception {
		return ((Integer) field(h.game.gameMenu, "state")).intValue();
	}

	/** a new game with the monsters taken away, so nothing knocks the hero about */
	private static Host calm() throws Exception {
		Host h = new Host().newGame();
		h.game.mapScene.monsters.removeAllElements();
		return h;
	}

	private static void put(Host h, int x, int y) {
		// Places the hero on a tile centre, e.g. tile 3 gives pixel 56, then runs one frame so the
		// move takes effect.
		h.hero().setPosition(x * 16 + 8, y * 16 + 8);
		h.frame();
	}

	/** n steps with a key, each one walked to its end */
	private static void go(Host h, int key, int n) {
		for (int i = 0; i < n; i++) {
			h.press(key);
			// Four frames are allowed per step so each move is complete before the next press or
			// check.
			h.frames(4);
		}
	}

	private static void at(Host h, int x, int y) {
		// Integer division maps any pixel in a tile to that tile, e.g. 56/16 = 3.
		assertEquals("tile x", x, h.hero().x / 16);
		assertEquals("tile y", y, h.hero().y / 16);
	}

	private static int pixel(Host h, int x, int y) {
		// Paints the whole game into a fresh 240x320 image each call and returns one pixel without
		// alpha.
		Image image = Image.createImage(240, 320);
		h.game.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	private static void run(String... lines) {
		ResourceLoader.execute(new SaveSlot(lines));
	}

	@Test
	public void newGameStartsOnTheStartMapWithTheGreeting() throws Exception {
		Host h = new Host().title();
		// FIRE on the title's first entry starts a new game. The greeting takes three FIRE presses
		// to close.
		h.press(Host.FIRE);
		assertSame(h.game.mapScene, h.game.scene);
		assertEquals("map1.map", Constants.startMap);
		at(h, 4, 5);
		assertTrue("greeting", h.game.overlayActive);
		assertEquals("洛阳城郊", h.game.mapScene.room.statusText);
		h.press(Host.FIRE, Host.FIRE, Host.FIRE);
		assertFalse(h.game.overlayActive);
		assertSame(h.game.mapScene, h.game.scene);
	}

	@Test
	public void walkFourWaysWallsBlockCameraFollowsLabelShowsNearby() throws Exception {
		Host h = calm();
		int labelY = GameConfig.lineHeight + 2;
		assertEquals("label of the NPC nearby", 1148086, pixel(h, 120, labelY));
		// Starting at (4,5), five LEFT presses reach (1,5) because the wall at (0,5) stops the
		// last two steps.
		go(h, Host.LEFT, 5);
		at(h, 1, 5);
		go(h, Host.DOWN, 3);
		at(h, 1, 8);
		assertTrue("no label far from everyone", pixel(h, 120, labelY) != 1148086);
		go(h, Host.UP, 2);
		at(h, 1, 6);
		go(h, Host.RIGHT, 19);
		at(h, 20, 6);
		// The camera centres the hero on the 240-pixel width: 20*16+8-120 = 208. Row 6 is too near
		// the top to scroll, so cameraY stays 0.
		assertEquals(20 * 16 + 8 - 120, h.game.mapScene.room.cameraX);
		assertEquals(0, h.game.mapScene.room.cameraY);
	}

	@Test
	public void leftSoftKeyOpensTheMenuOnItsStatusPage() throws Exception {
		Host h = calm();
		h.press(Host.SOFT_LEFT);
		assertSame(h.game.gameMenu, h.game.scene);
		assertEquals(0, menuState(h));
		h.press(Host.SOFT_RIGHT);
		assertSame(h.game.mapScene, h.game.scene);
	}

	@Test
	public void triggersRunAScriptLeaveForAnotherMapOrTheWorldMap() throws Exception {
		Host h = calm();
		// Stepping up from (3,5) meets the shopkeeper. The dialogue leads to shop page 7 paid in
		// silver (currency 0).
		put(h, 3, 5);
		go(h, Host.UP, 1);
		assertTrue("the shopkeeper speaks", h.game.overlayActive);
		h.press(Host.FIRE);
		assertSame(h.game.gameMenu, h.game.scene);
		assertEquals(7, menuState(h));
		assertEquals(0, h.game.gameMenu.useSpiritCurrency);

		h.press(Host.SOFT_RIGHT);
		// Stepping down from (14,22) leaves map1 and arrives on map5 at (14,2).
		put(h, 14, 22);
		go(h, Host.DOWN, 1);
		assertEquals("map5.map", Constants.startMap);
		at(h, 14, 2);

		// The new map loads its own monsters, so they are removed again.
		h.game.mapScene.monsters.removeAllElements();
		put(h, 2, 20);
		go(h, Host.LEFT, 1);
		assertSame(h.game.gameMenu, h.game.scene);
		assertEquals(11, menuState(h));
	}

	@Test
	public void aTriggerFiresOnEnteringNotWhileStandingInIt() throws Exception {
		Host h = calm();
		WorldController world = h.game.mapScene;
		put(h, 20, 10);
		// Stepping from (20,10) to (20,11) enters the rain trigger.
		go(h, Host.DOWN, 1);
		assertEquals("rain", 1, world.weatherType);
		// Weather is cleared so that only a fresh trigger can set rain again.
		world.setWeather(0, 0, 0);
		h.frames(10);
		go(h, Host.DOWN, 2);
		assertEquals("standing and walking inside", 0, world.weatherType);
		// Stepping out and back in enters the trigger again, so rain returns.
		go(h, Host.DOWN, 1);
		go(h, Host.UP, 1);
		assertEquals("entered again", 1, world.weatherType);

		// a trigger marked 1 runs once a game
		put(h, 6, 9);
		go(h, Host.RIGHT, 1);
		assertTrue(h.game.overlayActive);
		h.press(Host.FIRE);
		h.press(Host.SOFT_RIGHT);
		// Goes straight back to the world scene, and the static guide flag is cleared, so the next
		// steps are taken in the world.
		h.game.switchScene(world, false, true, true);
		GameMenu.guideActive = false;
		// Leaving and re-entering (7,9) finds the once-only trigger spent, so no dialogue opens.
		go(h, Host.LEFT, 1);
		go(h, Host.RIGHT, 1);
		at(h, 7, 9);
		assertFalse(h.game.overlayActive);
	}

	@Test
	public void scriptCommandsReachTheWorld() throws Exception {
		Host h = calm();
		WorldController world = h.game.mapScene;
		// Each say line waits for FIRE. The status command after them runs only when the last line
		// is closed, which is why the status text changes only after the second FIRE.
		run("say 第一行", "say 第二行", "status 1 雨中");
		assertTrue(h.game.overlayActive);
		assertEquals("dialogue in the overlay box", 1148086, pixel(h, 8, 312));
		h.press(Host.FIRE);
		assertTrue(h.game.overlayActive);
		assertEquals("洛阳城郊", world.room.statusText);
		h.press(Host.FIRE);
		assertFalse(h.game.overlayActive);
		assertEquals("the script went on", "雨中", world.room.statusText);
		run("status 0");
		assertFalse(world.statusVisible);

		int[] kinds = { 1, 2, 3 };
		for (int i = 0; i < kinds.length; i++) {
			// Each weather kind is set, then runs a few frames to exercise its drawing.
			run("weather " + kinds[i] + " 2 1");
			assertEquals(kinds[i], world.weatherType);
			h.frames(3);
		}
		run("weather 0 0 0", "overlay 1");
		assertTrue(world.overlayEnabled);
		h.frames(3);
		run("overlay 0");
		assertFalse(world.overlayEnabled);

		run("fade 1");
		h.frames(6);
		// Six frames take the fade to black, and six more bring the picture back.
		assertEquals("black after a fade-out", 0, pixel(h, 200, 100));
		run("fade 0");
		h.frames(6);
		assertTrue("seen again after the fade-in", pixel(h, 200, 100) != 0);

		run("move 6 6");
		at(h, 6, 6);
		int seen = pixel(h, 120, 160);
		run("pause");
		assertTrue(world.paused);
		assertTrue("the pause sprite", pixel(h, 120, 160) != seen);
		// While paused, a RIGHT press does not move the hero. The pause ends within 40 frames, and
		// the same pixel shows again.
		h.press(Host.RIGHT);
		at(h, 6, 6);
		h.frames(40);
		assertFalse(world.paused);
		assertEquals(seen, pixel(h, 120, 160));

		// The map command loads another map and places the hero on the given tile.
		run("map map6.map 28 12");
		assertEquals("map6.map", Constants.startMap);
		at(h, 28, 12);
		assertTrue("a new map shows its status line", world.statusVisible);

		// Autosave opens world-map page 11 and records slot 1 with save kind 2 and load mode 1.
		run("autosave");
		assertSame(h.game.gameMenu, h.game.scene);
		assertEquals(11, menuState(h));
		assertTrue(GameConfig.slotHasSave[1]);
		assertEquals(2, GameConfig.saveKind[1]);
		assertEquals(1, GameConfig.loadMode);
	}

	@Test
	public void scriptsOpenMenuPages() throws Exception {
		Host h = calm();
		String[] commands = { "menu 7 0", "menu 7 1", "menu 10", "menu 11", "menu 13", "menu 15" };
		int[] pages = { 7, 7, 10, 11, 13, 15 };
		for (int i = 0; i < commands.length; i++) {
			// Each command is run from the world scene so that it starts from the same place.
			h.game.switchScene(h.game.mapScene, false, true, true);
			GameMenu.guideActive = false;
			run(commands[i]);
			assertSame(h.game.gameMenu, h.game.scene);
			assertEquals(commands[i], pages[i], menuState(h));
			assertEquals(commands[i], pages[i] == 13 || pages[i] == 15, GameMenu.guideActive);
			if (pages[i] == 7) {
				// The second argument of "menu 7" picks the currency, so it equals i for the first
				// two commands.
				assertEquals("银两 0, 心法 1", i, h.game.gameMenu.useSpiritCurrency);
			}
			// One frame lets the menu settle before the scene is switched back.
			h.frame();
		}
		GameMenu.guideActive = false;
	}

	@Test
	public void worldMapCursorSnapsTravelsMenuAndSave() throws Exception {
		Host h = calm();
		put(h, 28, 11);
		// The map1 exit opens the world map with the cursor on the current place.
		go(h, Host.RIGHT, 1);
		assertEquals(11, menuState(h));
		assertEquals(Boolean.TRUE, field(h.game.gameMenu, "mapSelected"));
		// Holding RIGHT for six frames moves the cursor off the place. LEFT for four frames brings
		// it close enough to snap back.
		h.game.keyPressed(Host.RIGHT);
		h.frames(6);
		h.game.keyReleased(Host.RIGHT);
		h.frames(2);
		assertEquals("moved away", Boolean.FALSE, field(h.game.gameMenu, "mapSelected"));
		h.game.keyPressed(Host.LEFT);
		h.frames(4);
		h.game.keyReleased(Host.LEFT);
		h.frames(2);
		assertEquals("snapped to the open place", Boolean.TRUE, field(h.game.gameMenu, "mapSelected"));

		h.press(Host.SOFT_LEFT);
		assertEquals(0, menuState(h));
		h.press(Host.SOFT_RIGHT);
		assertEquals(11, menuState(h));
		// '0' opens page 12 from the world map, and the right soft key returns to 11.
		h.press('0');
		assertEquals(12, menuState(h));
		h.press(Host.SOFT_RIGHT);
		assertEquals(11, menuState(h));

		// FIRE with map1 selected travels there: the hero starts at (4,5) and loadMode goes back
		// to 0.
		h.press(Host.FIRE);
		assertSame(h.game.mapScene, h.game.scene);
		assertEquals("map1.map", Constants.startMap);
		at(h, 4, 5);
		assertEquals(0, GameConfig.loadMode);
	}

	@Test
	public void everyPlaceOfTheWorldMapIsReachedAndTravelledTo() throws Exception {
		Host h = calm();
		int[][] nodes = (int[][]) field(null, "mapNodes");
		String[][] names = (String[][]) field(null, "mapNames");
		assertEquals(MAPS.length, nodes.length);
		for (int i = 0; i < MAPS.length; i++) {
			assertEquals(MAPS[i], names[i][1]);
			// walked onto from the map before it, the place opens on the world map through its exit
			DialogBox.enter(h.game, MAPS[i], -1, -1);
			h.game.mapScene.monsters.removeAllElements();
			put(h, EXITS[i][0], EXITS[i][1]);
			go(h, EXITS[i][2], 1);
			assertEquals(11, menuState(h));
			assertEquals(i, GameConfig.maxMapIndex);
			assertEquals(i, GameConfig.mapIndex);
		}
		Field x = GameMenu.class.getDeclaredField("mapCursorX");
		Field y = GameMenu.class.getDeclaredField("mapCursorY");
		x.setAccessible(true);
		y.setAccessible(true);
		for (int i = 0; i < MAPS.length; i++) {
			// Puts the cursor 8 pixels right of and 8 above the node's stored point. After one
			// frame, FIRE travels to that map.
			x.setInt(h.game.gameMenu, nodes[i][1] + 8);
			y.setInt(h.game.gameMenu, nodes[i][2] - 8);
			h.frame();
			h.press(Host.FIRE);
			assertEquals(MAPS[i], Constants.startMap);
			assertSame(h.game.mapScene, h.game.scene);
			h.game.mapScene.monsters.removeAllElements();
			put(h, EXITS[i][0], EXITS[i][1]);
			// Each trip ends by taking the exit again, so the next pass starts on the world map.
			go(h, EXITS[i][2], 1);
		}
	}

	@Test
	public void everyMapExitWorksBothWays() throws Exception {
		Host h = calm();
		// from, tile, key, to, arrival
		Object[][] ways = { { "map1.map", new int[] { 14, 22, Host.DOWN, 14, 2 }, "map5.map" }, { "map5.map", new int[] { 14, 1, Host.UP, 14, 21 }, "map1.map" },
				{ "map5.map", new int[] { 28, 12, Host.RIGHT, 1, 12 }, "map6.map" }, { "map6.map", new int[] { 1, 12, Host.LEFT, 28, 12 }, "map5.map" },
				{ "map6.map", new int[] { 28, 12, Host.RIGHT, 1, 12 }, "map13.map" }, { "map13.map", new int[] { 1, 12, Host.LEFT, 28, 12 }, "map6.map" },
				{ "map13.map", new int[] { 28, 12, Host.RIGHT, 1, 12 }, "map15.map" }, { "map15.map", new int[] { 1, 12, Host.LEFT, 28, 12 }, "map13.map" } };
		for (int i = 0; i < ways.length; i++) {
			int[] w = (int[]) ways[i][1];
			DialogBox.enter(h.game, (String) ways[i][0], -1, -1);
			h.game.mapScene.monsters.removeAllElements();
			put(h, w[0], w[1]);
			go(h, w[2], 1);
			assertEquals(ways[i][0] + " -> " + ways[i][2], ways[i][2], Constants.startMap);
			at(h, w[3], w[4]);
		}
	}

	@Test
	public void theMapFileLoads() throws Exception {
		Host h = new Host().newGame();
		Constants room = h.game.mapScene.room;
		assertEquals("洛阳", room.name);
		// map1 is 30 by 24 tiles of 16 pixels.
		assertEquals(30 * 16, room.mapWidth);
		assertEquals(24 * 16, room.mapHeight);
		assertEquals(1, GameConfig.getCurrentMap());
		assertEquals(10, room.triggers.size());
		int npcs = 0, stations = 0, chests = 0, monsters = 0;
		// Walks the room's object list through next links. NPCs are type 1 and must have a label,
		// and type 16 is counted as stations.
		for (Hero o = room.objectList.head; o != null; o = o.next) {
			if (o.type == 1) {
				npcs++;
				assertTrue(o.label.length() > 0);
			}
			stations += o.type == 16 ? 1 : 0;
			chests += o instanceof Chest ? 1 : 0;
			monsters += o instanceof Monster ? 1 : 0;
		}
		assertEquals(5, npcs);
		assertEquals(1, stations);
		assertEquals(3, chests);
		assertEquals(5, monsters);
		// The scene's monsters list holds the same five monsters found in the object list.
		assertEquals(5, h.game.mapScene.monsters.size());
		// Entering map13 with explicit coordinates places the hero on tile (3,4).
		DialogBox.enter(h.game, "map13.map", 3, 4);
		assertEquals(13, GameConfig.getCurrentMap());
		at(h, 3, 4);
		assertEquals("燕京城外", room.statusText);
	}

	@Test
	public void wallsWaterTreesObjectsAndTheMapEdgeBlock() throws Exception {
		Host h = calm();
		Constants room = h.game.mapScene.room;
		// Tile (-1,11) lies left of the map, (30,11) right of its 30 columns, and (14,24) below
		// its 24 rows.
		int[][] blocked = { { 0, 5 }, { 22, 14 }, { 16, 8 }, { 3, 3 }, { 10, 7 }, { 24, 3 }, { -1, 11 }, { 30, 11 }, { 14, 24 } };
		for (int i = 0; i < blocked.length; i++) {
			assertTrue(blocked[i][0] + "," + blocked[i][1], room.blocked(blocked[i][0] * 16 + 8, blocked[i][1] * 16 + 8));
		}
		assertFalse(room.blocked(4 * 16 + 8, 6 * 16 + 8));
		put(h, 10, 6);
		// Stepping down from (10,6) hits the blocked tile (10,7), so the hero stays put.
		go(h, Host.DOWN, 1);
		at(h, 10, 6);
		// the hero cannot walk off the map through an exit, even where walls do not count
		h.hero().setPosition(29 * 16 + 8, 11 * 16 + 8);
		h.hero().moveRight(room, true);
		h.hero().moveRight(room, false);
		assertEquals(0, h.hero().stepX);
	}

	@Test
	public void theCameraStaysInsideTheMap() throws Exception {
		Host h = calm();
		Constants room = h.game.mapScene.room;
		// scrollTo subtracts half the screen and clamps to 0 .. mapWidth-240 and 0 ..
		// mapHeight-320. For the 480 by 384 map, (10000,10000) gives (240,64) and (200,180) gives
		// (80,20).
		room.scrollTo(0, 0);
		assertEquals(0, room.cameraX);
		assertEquals(0, room.cameraY);
		room.scrollTo(10000, 10000);
		assertEquals(room.mapWidth - 240, room.cameraX);
		assertEquals(room.mapHeight - 320, room.cameraY);
		room.scrollTo(200, 180);
		assertEquals(80, room.cameraX);
		assertEquals(20, room.cameraY);
	}
}
