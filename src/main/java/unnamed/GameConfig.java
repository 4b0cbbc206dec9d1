/*
 * Global static state shared by the whole game: screen and font sizes, key state, the player's
 * stats, gear and bag, world flags, and the save-slot table. Key presses set bits in keys.
 * Releases are gathered separately and applied only by releaseKeys, which must be called after
 * each frame's input is read. resetSaveState runs once from the static initialiser and builds a
 * new game's player data.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 全局状态：屏幕与字体、按键、玩家数据、世界与存档表
 */
public final class GameConfig {

	public static int screenWidth = 240;

	public static int screenHeight = 320;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/** 行高 */
	public static int lineHeight = font.getHeight();

	/** 右软键文字离右边的一半距离 */
	public static int buttonGap = 18;

	// 按键：导航键、数字键 2/8（上/下的另一组）、4/6/5 与导航键相同
	private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, SOFT_LEFT = 32, SOFT_RIGHT = 64,
			STAR = 128, POUND = 256, NUM_UP = 512, NUM_DOWN = 1024;

	/**
	 * Bit set of the keys held now, using the flag constants above.
	 */
	private static int keys;

	/**
	 * Bits released since the last releaseKeys; they are removed from keys only at that call.
	 */
	private static int releasedKeys;

	/**
	 * Last digit pressed, 0 to 9, or -1 for none.
	 */
	private static int numberKey = -1;

	/**
	 * Set when the held digit goes up; numberKey is then cleared at the next releaseKeys.
	 */
	private static boolean numberReleased;

	// 玩家
	public static PlayerStats playerStats;

	public static Inventory inventory;

	/** 武器、防具、靴子 */
	public static Item[] equipped;

	public static int[] skillLevels;

	/** * 与 # 快捷键的物品（表中行号，-1 为无） */
	public static int hpPotionId;

	public static int qiPotionId;

	/** 技能 1/3/7/9 与 * # 的冷却，小于 -4 时可用 */
	public static int[] shortcutCooldown = new int[6];

	/**
	 * Full length of each cooldown, used by the status bar to scale its shading; 0 means no
	 * shading is drawn.
	 */
	public static int[] shortcutCooldownTotal = new int[6];

	public static Hero mainHero;

	/** 提示（Toast） */
	public static Vector messages = new Vector();

	/** 已运行过的一次性脚本 */
	public static Hashtable tasks = new Hashtable();

	public static boolean soundOn;

	/** 自动吃药 */
	public static boolean autoHeal;

	// 世界
	public static boolean gameplayActive = true;

	public static boolean monstersActive = true;

	public static boolean saveBlocked;

	public static int overlayState;

	public static int dialogState;

	/** 当前地图编号 */
	public static int mapId;

	/** 世界地图上的当前地点与已开放的最远地点 */
	public static int mapIndex;

	public static int maxMapIndex;

	/** 存档时所在：0 世界，1 世界地图 */
	public static int loadMode;

	// 存档表
	public static boolean[] slotHasSave = new boolean[2];

	/** 2 为自动存档 */
	public static int[] saveKind = new int[2];

	public static String[] saveSummary1 = { "", "" };

	public static String[] saveSummary2 = { "", "" };

	public static String[] saveSummary3 = { "", "" };

	public static int selectedDb;

	/** 为 2 时存档记为自动存档 */
	public static int saveSlot;

	static {
		// Runs on first use of the class, so default player data exists before any save is loaded.
		resetSaveState();
	}

	/**
	 * 新游戏的初始数据
	 */
	public static void resetSaveState() {
		Wallet.attributePoints = new int[] { 5, 5, 5, 5 };
		Wallet.freePoints = 0;
		Wallet.silver = 500;
		inventory = new Inventory();
		// Five of each item, so the bag starts with two slots of count 5 and ten item objects.
		for (int i = 0; i < 5; i++) {
			inventory.add(new Item("肉包"));
			inventory.add(new Item("米酒"));
		}
		equipped = new Item[] { new Item("镔铁剑"), new Item("布袍"), new Item("布靴") };
		skillLevels = new int[] { 1, 1, 1, 0, 1, 1, 1, 1 };
		hpPotionId = -1;
		qiPotionId = -1;
		for (int i = 0; i < shortcutCooldown.length; i++) {
			// -5 is below the -4 threshold, so every shortcut starts out ready.
			shortcutCooldown[i] = -5;
			shortcutCooldownTotal[i] = 0;
		}
		playerStats = new PlayerStats();
		// Health and qi start full; stats 7 and 8 are the maximums the status bar also uses.
		playerStats.hp = playerStats.getStat(7);
		playerStats.qi = playerStats.getStat(8);
		mapIndex = 0;
		maxMapIndex = 0;
		loadMode = 0;
	}

	/**
	 * 返回标题前：重读存档表
	 */
	public static void persist() {
		GameCanvas.instance.saveManager.readSlots();
	}

	public static int getCurrentMap() {
		return mapId;
	}

	public static void keyPressed(int keyCode) {
		keys |= bitOf(keyCode);
		// A digit press also records numberKey and cancels any release still pending for it.
		if (keyCode >= '0' && keyCode <= '9') {
			numberKey = keyCode - '0';
			numberReleased = false;
		}
	}

	/**
	 * 抬起的键在这一帧结束时才清除，按得很快也不会漏掉
	 */
	public static void keyReleased(int keyCode) {
		releasedKeys |= bitOf(keyCode);
		// MicroEmulator 把 * 与 # 的抬起报成 8 与 3（Shift 已先抬起）
		if (keyCode == '8' || keyCode == '3') {
			releasedKeys |= keyCode == '8' ? STAR : POUND;
		}
		// Only the release of the digit now recorded marks it released; releasing any other digit
		// leaves numberKey as it is.
		if (keyCode == '0' + numberKey) {
			numberReleased = true;
		}
	}

	public static void releaseKeys() {
		keys &= ~releasedKeys;
		releasedKeys = 0;
		// numberKey is cleared at the same point as the other keys, so a quick digit tap is still
		// visible to getNumberKey for that frame.
		if (numberReleased) {
			numberKey = -1;
			numberReleased = false;
		}
	}

	private static int bitOf(int keyCode) {
		// Codes -1 to -7 map to navigation, fire and soft keys. Digits 4, 6 and 5 share the bits
		// for left, right and fire, while 2 and 8 have bits of their own. Any other code gives 0,
		// so it neither sets nor clears anything.
		switch (keyCode) {
		case -1:
			return UP;
		case -2:
			return DOWN;
		case -3:
		case '4':
			return LEFT;
		case -4:
		case '6':
			return RIGHT;
		case -5:
		case '5':
			return FIRE;
		case -6:
			return SOFT_LEFT;
		case -7:
			return SOFT_RIGHT;
		case '*':
			return STAR;
		case '#':
			return POUND;
		case '2':
			return NUM_UP;
		case '8':
			return NUM_DOWN;
		}
		return 0;
	}

	/**
	 * Drops all held and pending key state at once, without waiting for releaseKeys.
	 */
	public static void resetKeys() {
		keys = 0;
		releasedKeys = 0;
		numberKey = -1;
		numberReleased = false;
	}

	public static boolean upPressed() {
		return (keys & UP) != 0;
	}

	public static boolean upPressedAlt() {
		return (keys & NUM_UP) != 0;
	}

	public static boolean downPressed() {
		return (keys & DOWN) != 0;
	}

	public static boolean downPressedAlt() {
		return (keys & NUM_DOWN) != 0;
	}

	/**
	 * True for either the navigation key or digit 2.
	 */
	public static boolean keyUp() {
		return upPressed() || upPressedAlt();
	}

	public static boolean keyDown() {
		return downPressed() || downPressedAlt();
	}

	public static boolean keyLeft() {
		return (keys & LEFT) != 0;
	}

	public static boolean keyRight() {
		return (keys & RIGHT) != 0;
	}

	/** 导航中键或 5 */
	public static boolean keyFire() {
		return (keys & FIRE) != 0;
	}

	/** 左软键 */
	public static boolean keyConfirm() {
		return (keys & SOFT_LEFT) != 0;
	}

	/** 右软键 */
	public static boolean keyCancel() {
		return (keys & SOFT_RIGHT) != 0;
	}

	public static boolean isHpPotionKey() {
		return (keys & STAR) != 0;
	}

	public static boolean isQiPotionKey() {
		return (keys & POUND) != 0;
	}

	/** 按下的数字键，没有为 -1 */
	public static int getNumberKey() {
		return numberKey;
	}
}
