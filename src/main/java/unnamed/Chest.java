/*
 * A chest entity that stays open across loads by storing its task key in GameConfig.tasks. When
 * opened, it drops its named or random loot at its own position, to be picked up by the main hero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 宝箱：打开时掉出宝物
 */
public final class Chest extends Hero {

	public boolean opened;

	/** 宝物名，null 为随机 */
	private String loot;

	/** 打开后记入 GameConfig.tasks 的名字：地图文件与格子 */
	private String task;

	public Chest(Constants room, String loot, String task) {
		super(null, null, room);
		this.type = -2;
		this.loot = loot;
		this.task = task;
		this.opened = GameConfig.tasks.containsKey(task);
	}

	public final void open() {
		this.opened = true;
		GameConfig.tasks.put(this.task, this.task);
		Item item = this.loot == null ? Item.randomLoot() : new Item(this.loot);
		this.room.addEntity(new ItemDrop(item, this.x, this.y, GameConfig.mainHero));
	}

	public final void paint(Graphics g, int cx, int cy) {
		// Sprite 2 is the closed chest and sprite 3 the open one.
		this.room.objectSprites.getSprite(this.opened ? 3 : 2).draw(g, this.x - cx, this.y - cy);
	}
}
