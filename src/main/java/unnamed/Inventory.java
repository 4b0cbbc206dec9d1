/*
 * Keeps two views of the bag: one BagSlot per item name with a count, and one entry per item
 * object. add and remove update both views and match items by name, so each count equals the
 * number of items with that name.
 */
package unnamed;

import java.util.Vector;

/**
 * 背包
 */
public final class Inventory {

	/** 每种物品一格（BagSlot） */
	public Vector slots = new Vector();

	/** 每件物品一个（Item） */
	public Vector items = new Vector();

	public final void add(Item item) {
		this.items.addElement(item);
		BagSlot slot = this.find(item.name);
		if (slot == null) {
			slot = new BagSlot(item);
			this.slots.addElement(slot);
		}
		slot.count++;
	}

	/**
	 * 去掉一件同名物品
	 */
	public final void remove(Item item) {
		BagSlot slot = this.find(item.name);
		// Names that are not held are ignored.
		if (slot == null) {
			return;
		}
		if (--slot.count == 0) {
			this.slots.removeElement(slot);
		}
		for (int i = 0; i < this.items.size(); i++) {
			// Removes the first item with that name, which need not be the object passed in.
			if (((Item) this.items.elementAt(i)).name.equals(item.name)) {
				this.items.removeElementAt(i);
				break;
			}
		}
	}

	public final boolean hasItem(String name) {
		return this.find(name) != null;
	}

	private BagSlot find(String name) {
		for (int i = 0; i < this.slots.size(); i++) {
			BagSlot slot = (BagSlot) this.slots.elementAt(i);
			if (slot.item.name.equals(name)) {
				return slot;
			}
		}
		return null;
	}
}
