package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import cat.platform.j2me.MainLet;

/**
 * The game as MainLet joins it (GameCanvas over the three scenes), run headless on MicroEmulator:
 * keys go in through the GameCanvas key path, frames run through update and paint.
 */
final class Host {

	/**
	 * Negative codes are the ones the GameCanvas key path gets for these keys here; digit keys are
	 * passed as their char, as in press('0').
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** the last URL the game asked the platform to open */
	static String requested;

	/**
	 * Static, so the emulator and MainLet are set up once per JVM and every later Host reuses
	 * them.
	 */
	private static boolean booted;

	final GameCanvas game;

	private final Graphics screen;

	Host() throws Exception {
		boot();
		// Each new Host drops every record store, so it starts with no saves; Host(Host) skips
		// this so the saves survive a restart. The null check covers a list with no stores.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		// Cleared so a test sees only URLs asked for since its own Host was made.
		requested = null;
		// An offscreen 240x320 image takes the paint of every frame; nothing reads it back.
		this.screen = Image.createImage(240, 320).getGraphics();
		this.game = start();
	}

	/** the program started again over the same record stores (the saves) */
	Host(Host before) {
		// The screen is shared and the record stores are left as they were: the restart sees the
		// saves just written.
		this.screen = before.screen;
		this.game = start();
	}

	/** the static state as at a start of the program, and the game made the way MainLet makes it */
	private static GameCanvas start() {
		// Static fields keep their values across Hosts in one JVM, so the ones the game reads at
		// start are put back here; anything not listed carries over to the next Host.
		WorldController.menuInitialized = false;
		GameConfig.resetSaveState();
		GameConfig.tasks.clear();
		GameConfig.saveSlot = 0;
		GameConfig.selectedDb = 0;
		GameConfig.resetKeys();
		GameConfig.messages.removeAllElements();
		ResourceLoader.reset();
		return new GameCanvas(new GameCanvas2());
	}

	private static void boot() throws Exception {
		if (booted) {
			return;
		}
		booted = true;
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return this.display;
			}

			public InputMethod getDeviceInputMethod() {
				return this.input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return this.deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return this.fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				// Under MIDP, false means the MIDlet need not exit for the request; the URL is
				// only recorded for the tests.
				requested = url;
				return false;
			}
		};
		Common emulator = new Common(context);
		// Record stores kept in memory: nothing outlives the JVM, and the deletes in the
		// constructor are enough to empty them.
		emulator.setRecordStoreManager(new MemoryRecordStoreManager());
		emulator.setDevice(DeviceImpl.create(context, Host.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// MainLet is built while this thread has a MIDlet context, then set as the current MIDlet;
		// the thread context is cleared again afterwards.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MainLet midlet = new MainLet();
		MIDletBridge.setCurrentMIDlet(midlet);
		MIDletBridge.setThreadMIDletContext(null);
	}

	/**
	 * One frame is update, then paint; every press costs two of them.
	 */
	void frame() {
		this.game.update();
		this.game.paint(this.screen);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			this.frame();
		}
	}

	/** a short key press: down for one frame, up in the next */
	void press(int keyCode) {
		this.game.keyPressed(keyCode);
		this.frame();
		this.game.keyReleased(keyCode);
		this.frame();
	}

	void press(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			this.press(keyCodes[i]);
		}
	}

	/** sound prompt answered, intro played: the title's main menu */
	Host title() {
		this.press(SOFT_LEFT);
		this.frames(90);
		return this;
	}

	/** a new game from the title, the greeting read: the hero on the start map */
	Host newGame() {
		this.title();
		this.press(FIRE);
		// Loops for as long as the overlay stays up; an overlay that FIRE cannot close never ends
		// the loop.
		while (this.game.overlayActive) {
			this.press(FIRE);
		}
		return this;
	}

	Hero hero() {
		return this.game.mapScene.getMainHero();
	}
}
