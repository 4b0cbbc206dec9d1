/*
 * Tests of the title screen, sound prompt, main menu, pause and resume, and key mapping, run under
 * MicroEmulator. Most tests build a Host, press keys, step frames, then check titleScene.state or
 * the music player. Two helpers use reflection to read private state: the GameCanvas player and
 * the static GameCanvas2.gameOver flag. Static GameConfig values and that flag outlive a test, so
 * tests that change them set them back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cat.platform.j2me.MainLet;

public class TitleTest {

	/** the state of the music player (0: none made yet) */
	private static int music(Host host) throws Exception {
		// The field is declared on GameCanvas, so it is looked up there and read from host.game. A
		// null player is reported as 0; otherwise the Player state constant is returned.
		Field f = GameCanvas.class.getDeclaredField("player");
		f.setAccessible(true);
		Player player = (Player) f.get(host.game);
		return player == null ? 0 : player.getState();
	}

	/** the frame loop's stop flag (GameCanvas2.gameOver, static), read and set back for the next test */
	private static boolean loopStopped() throws Exception {
		// gameOver is static, so it is read and written with a null owner. It is cleared after
		// reading because the next test's assertFalse(loopStopped()) would otherwise see a stop
		// left over from an earlier test.
		Field f = GameCanvas2.class.getDeclaredField("gameOver");
		f.setAccessible(true);
		boolean stopped = f.getBoolean(null);
		f.setBoolean(null, false);
		return stopped;
	}

	@Test
	public void startRunsTheLoopOnTheSoundPromptAndExitEndsTheMidlet() throws Exception {
		new Host();
		MainLet midlet = MainLet.instance;
		// startApp is reached through MIDletBridge's access object so the MIDlet goes through the
		// emulator's own start path, not a plain method call.
		MIDletBridge.getMIDletAccess(midlet).startApp();
		GameCanvas game = GameCanvas.instance;
		assertSame(game.titleScene, game.scene);
		assertEquals(14, game.titleScene.state);
		// Polls at most 100 times at 20 ms, about 2 s, for the display to show a GameCanvas2. If
		// it never does, the cast below throws ClassCastException.
		for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof GameCanvas2); i++) {
			Thread.sleep(20);
		}
		GameCanvas2 canvas = (GameCanvas2) Display.getDisplay(midlet).getCurrent();
		// the key goes in as MicroEmulator hands it to the shown canvas; the loop's frames take it
		canvas.keyPressed(Host.SOFT_LEFT);
		// The key is taken by the frame loop on its own thread, so the test waits, again up to
		// about 2 s, for the state to leave 14.
		for (int i = 0; i < 100 && game.titleScene.state == 14; i++) {
			Thread.sleep(20);
		}
		// The key is released only after the state has changed, so the press is seen before it
		// ends and no key stays held for later steps.
		canvas.keyReleased(Host.SOFT_LEFT);
		assertEquals(0, game.titleScene.state);
		game.exitGame();
		// MicroEmulator then starts its launcher: wait for it, a MIDlet is needed to find the resources
		for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == midlet || MIDletBridge.getCurrentMIDlet() == null); i++) {
			Thread.sleep(20);
		}
		assertNotSame("the loop ended and the MIDlet quit", midlet, MIDletBridge.getCurrentMIDlet());
		// loopStopped also clears the flag for the next test.
		assertTrue(loopStopped());
	}

	@Test
	public void suspendedProgramPausesTheWorldAndMusicUntilAKey() throws Exception {
		Host host = new Host().newGame();
		GameCanvas2 canvas = new GameCanvas2();
		canvas.setScene(host.game);
		// Points MainLet's private canvas2 at this canvas, so that pauseApp below works on the
		// canvas this test drives.
		Field shown = MainLet.class.getDeclaredField("canvas2");
		shown.setAccessible(true);
		shown.set(MainLet.instance, canvas);
		Hero hero = host.hero();
		// RIGHT stays held until it is released after the later suspend.
		canvas.keyPressed(Host.RIGHT);
		host.frames(4);
		int x = hero.x;
		assertEquals(Player.STARTED, music(host));
		// the window minimized: MicroEmulator pauses the MIDlet
		Method pauseApp = MainLet.class.getDeclaredMethod("pauseApp");
		pauseApp.setAccessible(true);
		pauseApp.invoke(MainLet.instance);
		// Stopping a started Player leaves it PREFETCHED, which is the paused music expected here.
		assertEquals(Player.PREFETCHED, music(host));
		host.frames(10);
		assertEquals("the world stands while paused", x, hero.x);
		Image shot = Image.createImage(240, 320);
		canvas.paint(shot.getGraphics());
		int[] corner = new int[1];
		// Reads one pixel at (4,4) with a scan length of 1. Masking with 0xffffff drops alpha, so
		// black compares as 0.
		shot.getRGB(corner, 0, 1, 4, 4, 1, 1);
		assertEquals("按任意键继续 on black", 0, corner[0] & 0xffffff);
		// FIRE both resumes and restarts the music. RIGHT is still held, so the hero goes on
		// walking.
		canvas.keyPressed(Host.FIRE);
		assertEquals(Player.STARTED, music(host));
		host.frames(4);
		assertTrue("the held key walks on", hero.x != x);
		// hidden again; the key let go after is the first key event
		canvas.suspend();
		canvas.keyReleased(Host.RIGHT);
		assertEquals(Player.STARTED, music(host));
		host.frames(10);
		x = hero.x;
		host.frames(10);
		assertEquals("the key is let go", x, hero.x);
	}

	@Test
	public void soundPromptIntroAndMainMenu() throws Exception {
		Host host = new Host();
		assertSame(host.game.titleScene, host.game.scene);
		assertEquals(14, host.game.titleScene.state);
		// The left soft key answers yes: sound on, music started, intro state 0. After 90 frames
		// the intro has reached state 2.
		host.press(Host.SOFT_LEFT);
		assertTrue(GameConfig.soundOn);
		assertEquals(Player.STARTED, music(host));
		assertEquals("the intro", 0, host.game.titleScene.state);
		host.frames(90);
		assertEquals(2, host.game.titleScene.state);
	}

	@Test
	public void musicOffAtThePromptAndToggledByTheSoundEntry() throws Exception {
		Host host = new Host();
		// The right soft key answers no, so no player is ever created and music reports 0.
		host.press(Host.SOFT_RIGHT);
		host.frames(90);
		assertFalse(GameConfig.soundOn);
		assertEquals("no music started", 0, music(host));
		// Two DOWN presses from state 2 reach the sound entry, 5. FIRE turns sound on, and '5',
		// which the key test maps to FIRE, turns it off again.
		host.press(Host.DOWN, Host.DOWN);
		assertEquals(5, host.game.titleScene.state);
		host.press(Host.FIRE);
		assertTrue(GameConfig.soundOn);
		assertEquals(Player.STARTED, music(host));
		host.press('5');
		assertFalse(GameConfig.soundOn);
		assertEquals(Player.PREFETCHED, music(host));
	}

	@Test
	public void mainMenuWrapsAndSkipsContinueWithoutASave() throws Exception {
		Host host = new Host().title();
		// DOWN and '8' alternate, and both move down. Starting at 2, the cursor goes 4 through 8
		// and then wraps to 2. State 3 is skipped because no slot has a save.
		int[] order = { 4, 5, 6, 7, 8, 2 };
		for (int i = 0; i < order.length; i++) {
			host.press(i % 2 == 0 ? Host.DOWN : '8');
			assertEquals(order[i], host.game.titleScene.state);
		}
		// '2' acts as UP and wraps from 2 to 8.
		host.press('2');
		assertEquals(8, host.game.titleScene.state);
		host.press(Host.UP);
		assertEquals(7, host.game.titleScene.state);
		// With slot 1 saved, four UP presses from 7 go 6, 5, 4 and then 3.
		GameConfig.slotHasSave[1] = true;
		host.press(Host.UP, Host.UP, Host.UP, Host.UP);
		assertEquals("继续 is there with a save", 3, host.game.titleScene.state);
	}

	@Test
	public void helpTurnsItsPagesAndReturns() throws Exception {
		// lineHeight is static and shared by later tests, so it is saved here and restored in
		// finally.
		int lineHeight = GameConfig.lineHeight;
		GameConfig.lineHeight = 40; // a phone with a big font: the help text takes more than one page
		try {
			Host host = new Host().title();
			// From 2, three UP presses go 8, 7 and 6 (help), and FIRE opens help, state 10.
			host.press(Host.UP, Host.UP, Host.UP, Host.FIRE);
			MenuScreen title = host.game.titleScene;
			assertEquals(10, title.state);
			assertTrue(MenuScreen.helpPageCount > 1);
			// Each down press advances one page but stops on the last. For example, with 3 pages
			// the scroll goes 1, 2, 2.
			for (int i = 1; i <= MenuScreen.helpPageCount; i++) {
				host.press(i % 2 == 0 ? Host.DOWN : '8');
				assertEquals(Math.min(i, MenuScreen.helpPageCount - 1), title.helpScroll);
			}
			host.press(Host.UP);
			assertEquals(MenuScreen.helpPageCount - 2, title.helpScroll);
			// Backing out returns to the help entry, 6, and resets the scroll to 0 for the next
			// visit.
			host.press(Host.SOFT_RIGHT);
			assertEquals(6, title.state);
			assertEquals(0, title.helpScroll);
		} finally {
			GameConfig.lineHeight = lineHeight;
		}
	}

	@Test
	public void aboutTextScrollsAndBackReturns() throws Exception {
		Host host = new Host().title();
		// UP twice from 2 reaches 7, and FIRE opens the about page, 11.
		host.press(Host.UP, Host.UP, Host.FIRE);
		assertEquals(11, host.game.titleScene.state);
		Image shot = Image.createImage(240, 320);
		// Two full 240x320 frames, taken 20 frames apart, must differ for the text to count as
		// scrolling.
		int[] before = new int[240 * 320], after = new int[240 * 320];
		host.game.paint(shot.getGraphics());
		shot.getRGB(before, 0, 240, 0, 0, 240, 320);
		host.frames(20);
		host.game.paint(shot.getGraphics());
		shot.getRGB(after, 0, 240, 0, 0, 240, 320);
		assertFalse("the text moved", java.util.Arrays.equals(before, after));
		host.press(Host.SOFT_RIGHT);
		assertEquals(7, host.game.titleScene.state);
		// FIRE reopens the about page and the left soft key then leaves it, ending on 7 as well.
		host.press(Host.FIRE, Host.SOFT_LEFT);
		assertEquals(7, host.game.titleScene.state);
	}

	@Test
	public void moreGamesBackReturnsAndLeftSoftKeyExitsWithTheUrl() throws Exception {
		Host host = new Host().title();
		// DOWN from 2 reaches 4, and FIRE opens page 18.
		host.press(Host.DOWN, Host.FIRE);
		assertEquals(18, host.game.titleScene.state);
		host.press(Host.SOFT_RIGHT);
		assertEquals(4, host.game.titleScene.state);
		assertFalse(loopStopped());
		// FIRE reopens page 18, then the left soft key records a platform request in
		// Host.requested and stops the loop.
		host.press(Host.FIRE, Host.SOFT_LEFT);
		assertTrue(Host.requested.startsWith("http://games.example/"));
		assertTrue(loopStopped());
	}

	@Test
	public void exitAsksAndCancelReturns() throws Exception {
		Host host = new Host().title();
		// UP from 2 wraps to 8, the exit entry, and FIRE asks for confirmation on page 12.
		host.press(Host.UP, Host.FIRE);
		assertEquals(12, host.game.titleScene.state);
		// FIRE on the confirmation does not quit. The loop is still running after the right soft
		// key cancels back to 8.
		host.press(Host.FIRE);
		host.press(Host.SOFT_RIGHT);
		assertEquals(8, host.game.titleScene.state);
		assertFalse(loopStopped());
		host.press('5', Host.SOFT_LEFT);
		assertTrue(loopStopped());
	}

	@Test
	public void keysAsMicroEmulatorDeliversThem() throws Exception {
		Host host = new Host();
		GameCanvas2 canvas = new GameCanvas2();
		canvas.setScene(host.game);
		// arrows and 2/8/4/6, FIRE and 5, the soft keys
		int[][] keys = { { -1, 1 }, { '2', 1 }, { -2, 2 }, { '8', 2 }, { -3, 4 }, { '4', 4 }, { -4, 8 }, { '6', 8 }, { -5, 16 }, { '5', 16 }, { -6, 32 }, { -7, 64 } };
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i][0]);
			assertEquals("key " + keys[i][0], keys[i][1], held());
			canvas.keyReleased(keys[i][0]);
			// A release is not applied at once. Pressed keys stay set until releaseKeys runs at
			// the end of a frame.
			assertEquals("up only at the frame's end", keys[i][1], held());
			GameConfig.releaseKeys();
			assertEquals(0, held());
		}
		// After '2', keyUp is set but upPressed stays false, while getNumberKey reports the digit.
		// resetKeys clears this so later tests start with no keys held.
		canvas.keyPressed('2');
		assertFalse(GameConfig.upPressed());
		assertEquals(2, GameConfig.getNumberKey());
		GameConfig.resetKeys();
	}

	/**
	 * Packs the seven key getters into bits in order: up 1, down 2, left 4, right 8, fire 16,
	 * confirm 32, cancel 64.
	 */
	private static int held() {
		boolean[] b = { GameConfig.keyUp(), GameConfig.keyDown(), GameConfig.keyLeft(), GameConfig.keyRight(), GameConfig.keyFire(), GameConfig.keyConfirm(), GameConfig.keyCancel() };
		int bits = 0;
		for (int i = 0; i < b.length; i++) {
			bits |= b[i] ? 1 << i : 0;
		}
		return bits;
	}
}
