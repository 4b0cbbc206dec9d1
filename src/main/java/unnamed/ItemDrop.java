/*
 * A loot drop, shown as an item icon, that bounces through z and vz before it lands and is
 * collected. Its position is also held in fixed point times 1000, so x 400 becomes fixedX 400000
 * and is drawn at fixedX / 1000. Drops live only in the world's itemDrops list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 掉落物：弹跳落地后飞向主角被拾取（位置与速度乘以 1000）
 */
public final class ItemDrop extends Hero {

	public Item item;

	/** 离地高度与向上的速度；从略低于地面处弹起，落回时才会低于地面而停下（从 0 弹起会一直弹） */
	public int z = -2;

	public int vz;

	public int gravity = -1;

	public int vx;

	public int vy;

	public int fixedX;

	public int fixedY;

	public int speed;

	/** 飞向的人物 */
	public Hero target;

	public boolean landed;

	public boolean collected;

	public ItemDrop(Item item, int x, int y, Hero target) {
		super(null, null, null);
		this.type = 5;
		this.item = item;
		this.target = target;
		this.setPosition(x, y);
		this.fixedX = x * 1000;
		this.fixedY = y * 1000;
		// The upward speed is 4 plus RandomUtil.nextInt(3); the sideways speeds come from
		// randomSigned(1000) in fixed point.
		this.vz = 4 + RandomUtil.nextInt(3);
		this.vx = RandomUtil.randomSigned(1000);
		this.vy = RandomUtil.randomSigned(1000);
	}

	public final boolean isWithin(Hero other, int distance) {
		int dx = other.x - this.x;
		int dy = other.y - this.y;
		// Squared distances are compared, so no square root is needed.
		return dx * dx + dy * dy <= distance * distance;
	}

	/**
	 * 从 (x, y) 看 other 的角度（每 5 度，y 向上）
	 */
	public final int angleTo(int x, int y, Hero other) {
		int dx = other.x - x;
		int dy = y - other.y;
		int best = 0;
		// Of the 72 table directions, the one with the largest dot product with the vector is
		// kept; a tie keeps the lower index.
		for (int i = 1; i < 72; i++) {
			if (dx * TrigTable.cos[i] + dy * TrigTable.sin[i] > dx * TrigTable.cos[best] + dy * TrigTable.sin[best]) {
				best = i;
			}
		}
		return best * 5;
	}

	public final void paint(Graphics g, int cx, int cy) {
		int icon = this.item.iconIndex;
		int columns = ImageUtil.iconSheet.getWidth() / 16;
		// Icons are 16-pixel cells laid out in rows. On a 128-pixel-wide sheet (8 columns), icon
		// 10 sits at (32, 16). The icon is drawn centred and raised by z.
		ImageUtil.drawRegion(g, ImageUtil.iconSheet, icon % columns * 16, icon / columns * 16, 16, 16, this.fixedX / 1000 - cx - 8, this.fixedY / 1000 - this.z - cy - 8, 0);
	}
}
