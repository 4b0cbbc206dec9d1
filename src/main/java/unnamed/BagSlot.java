/*
 * One bag entry: an item and how many items of that name are held.
 */
package unnamed;

/**
 * 背包中的一种物品与数量
 */
public final class BagSlot {

	public Item item;

	public int count;

	public BagSlot(Item item) {
		this.item = item;
	}
}
