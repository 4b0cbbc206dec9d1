/*
 * Holds one loaded map: it parses a map file into tile rows, objects and trigger areas, answers
 * wall and blocking questions in pixel coordinates, keeps the camera inside the map and draws the
 * visible part. load empties the world's monster, effect, projectile and drop lists and then
 * refills them through addEntity, so this map and WorldController share those lists. Objects live
 * in objectList, which update re-sorts unless frozen and which paint walks in that order. prepare
 * loads the sprites once; release drops them together with every map object.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 当前的地图：格子、物体、触发区域与镜头。地图文件每行一项：
 * name 地名 | status 状态栏文字 | row 一行格子（# 墙，~ 水，T 树，. 草地，, 路，= 地板）| entry x y |
 * npc x y 名字 | station x y 名字 | chest x y [宝物] | monster x y 种类 | trigger x y 宽 高 脚本 [1 只运行一次]
 */
public final class Constants implements HeroVisitor {

	/**
	 * Side of one tile in pixels; tile coordinates in map files and saves are multiplied or
	 * divided by it.
	 */
	public static final int TILE = 16;

	/** 当前地图的文件，读档回到世界地图时以它定位 */
	public static String startMap = "";

	public WorldController world;

	public ObjectList objectList = new ObjectList();

	/** Interactable */
	public Vector triggers = new Vector();

	public int cameraX;

	public int cameraY;

	public int mapWidth;

	public int mapHeight;

	/** 暂停中：物体不再重排 */
	public boolean frozen;

	public String statusText = "";

	/** 地名 */
	public String name = "";

	public int entryX;

	public int entryY;

	MenuPanel2 heroSprites;

	MenuPanel2 monsterSprites;

	MenuPanel2 objectSprites;

	MenuPanel2 projectileSprites;

	/**
	 * One string per map row and one character per tile; mapWidth is taken from the first row's
	 * length.
	 */
	private String[] rows = new String[0];

	public Constants(WorldController world) {
		this.world = world;
	}

	/**
	 * 载入地图文件，主角们放到新地图上
	 */
	public final void load(String file) {
		String[] lines = RandomUtil.readLines("/" + file);
		// Each load starts from a new object list; the heroes are put back into it at the end,
		// through visit.
		this.objectList = new ObjectList();
		this.triggers.removeAllElements();
		this.world.monsters.removeAllElements();
		this.world.effects.removeAllElements();
		this.world.projectiles.removeAllElements();
		this.world.itemDrops.removeAllElements();
		this.world.setWeather(0, 0, 0);
		this.world.setStatusVisible(true);
		Vector rows = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] args = RandomUtil.split(lines[i], " ");
			String key = args[0];
			if (key.equals("name")) {
				this.name = args[1];
			} else if (key.equals("status")) {
				// substring(7) skips the word "status" and its space, and keeps the rest of the
				// line with its inner spaces.
				this.statusText = lines[i].substring(7);
			} else if (key.equals("row")) {
				rows.addElement(args[1]);
			} else if (key.equals("entry")) {
				this.entryX = Integer.parseInt(args[1]);
				this.entryY = Integer.parseInt(args[2]);
			} else if (key.equals("trigger")) {
				// Tile units become pixels: "trigger 2 3 4 1 s" gives a rectangle at (32, 48) that
				// is 64 by 16. A seventh word "1" makes the trigger run once.
				Rect bounds = new Rect(number(args, 1) * TILE, number(args, 2) * TILE, number(args, 3) * TILE, number(args, 4) * TILE);
				this.triggers.addElement(new Interactable(bounds, args[5], args.length > 6 && args[6].equals("1")));
			} else {
				Hero hero = null;
				if (key.equals("npc") || key.equals("station")) {
					hero = new Hero(null, null, this);
					// NPCs and stations are plain Hero objects, told apart by type 1 or 16, which
					// blocked also checks.
					hero.type = key.equals("npc") ? 1 : 16;
					hero.label = args[3];
				} else if (key.equals("chest")) {
					// The chest is keyed by the file name plus its tile coordinates, for example
					// "map1.map 24 4"; the loot word is optional.
					hero = new Chest(this, args.length > 3 ? args[3] : null, file + " " + args[1] + " " + args[2]);
				} else if (key.equals("monster")) {
					hero = new Monster(number(args, 3), this);
				}
				// Every object stands on the centre of its tile.
				hero.setPosition(this.tileCentre(number(args, 1)), this.tileCentre(number(args, 2)));
				this.addEntity(hero);
			}
		}
		this.rows = new String[rows.size()];
		rows.copyInto(this.rows);
		// An empty map ends up 0 by 0.
		this.mapWidth = this.rows.length == 0 ? 0 : this.rows[0].length() * TILE;
		this.mapHeight = this.rows.length * TILE;
		startMap = file;
		// mapId joins every digit of the file name in order, even digits that are separated:
		// "map1.map" gives 1, "map12.map" gives 12.
		GameConfig.mapId = 0;
		for (int i = 0; i < file.length(); i++) {
			if (file.charAt(i) >= '0' && file.charAt(i) <= '9') {
				GameConfig.mapId = GameConfig.mapId * 10 + file.charAt(i) - '0';
			}
		}
		// This is the last step: the world is visited with this map as visitor, and visit attaches
		// each hero to the rebuilt object list.
		this.world.visitHeroes(this);
	}

	private static int number(String[] args, int i) {
		return Integer.parseInt(args[i]);
	}

	/**
	 * 主角放到这张地图上
	 */
	public final void visit(Hero hero) {
		hero.room = this;
		this.objectList.add(hero);
	}

	/**
	 * Pixel centre of a tile: tile 3 gives 3 * 16 + 8 = 56.
	 */
	public final int tileCentre(int tile) {
		return tile * TILE + TILE / 2;
	}

	public final boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < this.mapWidth && y < this.mapHeight;
	}

	/** 墙、水、树或地图外 */
	public final boolean wall(int x, int y) {
		// The inside check comes first, so a point off the map counts as a wall without indexing
		// rows.
		return !this.inside(x, y) || "#~T".indexOf(this.rows[y / TILE].charAt(x / TILE)) != -1;
	}

	/** 墙，或 NPC、驿站、宝箱所在的格子 */
	public final boolean blocked(int x, int y) {
		if (this.wall(x, y)) {
			return true;
		}
		// Besides walls, an object of type 1, 16 or -2 blocks the whole tile it stands on; tiles
		// are compared by index, not by pixel.
		for (Hero obj = this.objectList.head; obj != null; obj = obj.next) {
			if ((obj.type == 1 || obj.type == 16 || obj.type == -2) && obj.x / TILE == x / TILE && obj.y / TILE == y / TILE) {
				return true;
			}
		}
		return false;
	}

	public final void update() {
		if (!this.frozen) {
			// paint draws objects in list order, so this sort decides which object covers which.
			this.objectList.sort();
		}
	}

	/**
	 * 镜头以 (x, y) 为中心，不超出地图
	 */
	public final void scrollTo(int x, int y) {
		// The screen is centred on the point and then clamped to the range from 0 to map size
		// minus screen size. With a 240-pixel screen, a 480-pixel map and x 100: 100 - 120 = -20,
		// which clamps to 0. A map narrower than the screen gives a negative upper bound, and the
		// outer max still pins the camera at 0.
		this.cameraX = Math.max(0, Math.min(x - GameConfig.screenWidth / 2, this.mapWidth - GameConfig.screenWidth));
		this.cameraY = Math.max(0, Math.min(y - GameConfig.screenHeight / 2, this.mapHeight - GameConfig.screenHeight));
	}

	/**
	 * 加入地图：特效、飞行物、怪物也记入世界的列表，掉落物只在世界的列表中
	 */
	public final void addEntity(Hero entity) {
		// Drops never enter objectList, so they are not sorted and do not block, and paint draws
		// them after every object.
		if (entity instanceof ItemDrop) {
			this.world.itemDrops.addElement(entity);
			return;
		}
		entity.room = this;
		this.objectList.add(entity);
		if (entity instanceof EffectSprite) {
			this.world.effects.addElement(entity);
		} else if (entity instanceof Projectile) {
			this.world.projectiles.addElement(entity);
		} else if (entity instanceof Monster) {
			this.world.monsters.addElement(entity);
		}
	}

	public final void removeMonster(Monster monster) {
		this.world.monsters.removeElement(monster);
		this.objectList.remove(monster);
	}

	/**
	 * 画地图、物体与掉落物；hud 为真时画状态栏
	 */
	public final void paint(Graphics g, int x, int y, boolean hud) {
		// (cx, cy) is the world point drawn at the top-left of the screen, shifted by x and y.
		int cx = this.cameraX - x;
		int cy = this.cameraY - y;
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Only tiles that overlap the screen are filled: drawing starts at the tile under the
		// camera (never below 0) and stops past the last tile or the screen edge.
		for (int row = Math.max(0, cy / TILE); row < this.rows.length && row * TILE < cy + GameConfig.screenHeight; row++) {
			for (int col = Math.max(0, cx / TILE); col < this.rows[row].length() && col * TILE < cx + GameConfig.screenWidth; col++) {
				// Any character that is not listed, grass '.' included, gets the default colour.
				switch (this.rows[row].charAt(col)) {
				case '#':
					g.setColor(0x6b4f2a);
					break;
				case '~':
					g.setColor(0x2a5db0);
					break;
				case 'T':
					g.setColor(0x1f5f1f);
					break;
				case ',':
					g.setColor(0xb09060);
					break;
				case '=':
					g.setColor(0x8a7a6a);
					break;
				default:
					g.setColor(0x3c8d3c);
				}
				g.fillRect(col * TILE - cx, row * TILE - cy, TILE, TILE);
			}
		}
		// Inactive objects stay in the list but are not drawn.
		for (Hero obj = this.objectList.head; obj != null; obj = obj.next) {
			if (obj.active) {
				obj.paint(g, cx, cy);
			}
		}
		for (int i = 0; i < this.world.itemDrops.size(); i++) {
			((ItemDrop) this.world.itemDrops.elementAt(i)).paint(g, cx, cy);
		}
		if (this.world.paused) {
			this.world.pauseSprite.draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
		}
		if (hud) {
			this.world.menu.paint(g);
		}
	}

	/**
	 * 载入人物与物体的精灵
	 */
	public final void prepare() {
		// heroSprites also serves as the loaded flag, so release must clear it for the next
		// prepare to reload.
		if (this.heroSprites == null) {
			this.heroSprites = new MenuPanel2("/H_00");
			this.monsterSprites = new MenuPanel2("/M_00");
			this.objectSprites = new MenuPanel2("/O_00");
			this.projectileSprites = new MenuPanel2("/P_00");
		}
	}

	/**
	 * 离开世界：释放精灵与地图上的物体
	 */
	public final void release() {
		this.heroSprites = null;
		this.monsterSprites = null;
		this.objectSprites = null;
		this.projectileSprites = null;
		this.objectList = new ObjectList();
		this.triggers.removeAllElements();
		this.world.monsters.removeAllElements();
		this.world.effects.removeAllElements();
		this.world.projectiles.removeAllElements();
		this.world.itemDrops.removeAllElements();
	}

	/**
	 * 存档：地图、主角的格子与方向
	 */
	public final void write(DataSink sink) {
		// Only tile coordinates are stored: a hero at pixel (56, 120) saves 3 and 7.
		Hero hero = this.world.getMainHero();
		sink.writeUTF(startMap);
		sink.writeInt(hero.x / TILE);
		sink.writeInt(hero.y / TILE);
		sink.writeInt(hero.direction);
	}

	public final void read(DataInputStream stream) throws IOException {
		String file = stream.readUTF();
		int x = stream.readInt();
		int y = stream.readInt();
		// Fields are read in the order write stores them. The direction is applied after entering,
		// to the main hero of the entered map.
		DialogBox.enter(this.world.canvas, file, x, y);
		this.world.getMainHero().direction = stream.readInt();
	}
}
