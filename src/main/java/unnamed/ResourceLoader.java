/*
 * Runs line-based scripts one command at a time. A script passed to execute becomes the single
 * running one and keeps its place in SaveSlot.next. Each say opens a dialogue, which halts the
 * loop until GameCanvas has paged through it and calls execute(null). Passing a new script
 * replaces one that is still waiting.
 */
package unnamed;

/**
 * 脚本的载入与运行。每行一条命令：
 * say 文字 | weather 种类 数量 速度 | overlay 1/0 | status 1/0 [文字] | fade 0/1 | pause | autosave |
 * move x y | menu 页 [0 银两 / 1 心法] | map 文件 x y
 */
public final class ResourceLoader {

	/** 等对话说完再继续的脚本 */
	private static SaveSlot running;

	public static void reset() {
		running = null;
	}

	/**
	 * @param once 只运行一次的脚本：已运行过时返回 null
	 */
	public static SaveSlot load(String path, Hero actor, boolean once) {
		if (once) {
			// The path is recorded before the file is read, so a run-once script counts as run as
			// soon as it is loaded.
			if (GameConfig.tasks.containsKey(path)) {
				return null;
			}
			GameConfig.tasks.put(path, path);
		}
		return new SaveSlot(RandomUtil.readLines(path));
	}

	/**
	 * 运行脚本，遇到对话时停下，说完后再继续；null 继续等待中的脚本
	 */
	public static void execute(SaveSlot script) {
		if (script != null) {
			running = script;
		}
		GameCanvas canvas = GameCanvas.instance;
		// The loop stops when a dialogue opens or the lines run out; at the end running is
		// cleared.
		while (running != null && !canvas.overlayActive) {
			SaveSlot slot = running;
			if (slot.next >= slot.lines.length) {
				running = null;
			} else {
				run(canvas, slot.lines[slot.next++]);
			}
		}
	}

	private static void run(GameCanvas canvas, String line) {
		WorldController world = canvas.mapScene;
		String[] args = RandomUtil.split(line, " ");
		String command = args[0];
		// rest is everything after the command word, trimmed: "say Hello there" gives "Hello
		// there".
		String rest = line.substring(command.length()).trim();
		if (command.equals("say")) {
			canvas.say(rest);
		} else if (command.equals("weather")) {
			world.setWeather(number(args, 1), number(args, 2), number(args, 3));
		} else if (command.equals("overlay")) {
			world.setOverlayEnabled(number(args, 1) == 1);
		} else if (command.equals("status")) {
			world.setStatusVisible(number(args, 1) == 1);
			if (args.length > 2) {
				// The status text is rest without its first word: "status 1 Old gate" sets "Old
				// gate".
				world.room.statusText = rest.substring(args[1].length()).trim();
			}
		} else if (command.equals("fade")) {
			world.startFade(number(args, 1));
		} else if (command.equals("pause")) {
			world.setPaused(true);
		} else if (command.equals("autosave")) {
			world.autoSave();
		} else if (command.equals("move")) {
			// Tile coordinates become pixel centres, and the camera then follows the main hero.
			world.moveHeroes(world.room.tileCentre(number(args, 1)), world.room.tileCentre(number(args, 2)));
			GameCanvas.refresh();
		} else if (command.equals("menu")) {
			int page = number(args, 1);
			// Page 7 also takes the currency choice, and pages 13 and 15 set the guide flag,
			// before the menu opens.
			if (page == 7) {
				canvas.gameMenu.useSpiritCurrency = number(args, 2);
			} else if (page == 13 || page == 15) {
				GameMenu.guideActive = true;
			}
			canvas.switchScene(canvas.gameMenu, false, true, true);
			canvas.gameMenu.setScene(page);
		} else if (command.equals("map")) {
			DialogBox.enter(canvas, args[1], number(args, 2), number(args, 3));
		} else {
			System.out.println("unknown script command: " + line);
		}
	}

	private static int number(String[] args, int i) {
		return Integer.parseInt(args[i]);
	}
}
