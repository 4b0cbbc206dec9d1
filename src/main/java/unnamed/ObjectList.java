/*
 * Doubly linked list of room entities, with the links stored in Hero.next and prev, so a hero can
 * sit in only one list at a time. add puts a hero at the head, and sort orders the list by y.
 */
package unnamed;

/**
 * 地图上的物体，按 y 排序以便由远到近绘制
 */
public final class ObjectList {

	public Hero head;

	public final void add(Hero hero) {
		hero.prev = null;
		hero.next = this.head;
		if (this.head != null) {
			this.head.prev = hero;
		}
		this.head = hero;
	}

	public final void remove(Hero hero) {
		if (hero.prev != null) {
			hero.prev.next = hero.next;
		} else if (this.head == hero) {
			this.head = hero.next;
		} else {
			// A hero with no prev that is not the head is not in this list, so it is left alone.
			return;
		}
		if (hero.next != null) {
			hero.next.prev = hero.prev;
		}
		hero.prev = null;
		hero.next = null;
	}

	/**
	 * 插入排序：y 小的在前
	 */
	public final void sort() {
		Hero hero = this.head == null ? null : this.head.next;
		while (hero != null) {
			Hero following = hero.next;
			Hero before = hero.prev;
			// Only a hero smaller in y than the one before it is moved, so heroes with equal y
			// keep their order.
			if (before.y > hero.y) {
				this.remove(hero);
				while (before.prev != null && before.prev.y > hero.y) {
					before = before.prev;
				}
				hero.next = before;
				hero.prev = before.prev;
				if (before.prev != null) {
					before.prev.next = hero;
				} else {
					this.head = hero;
				}
				before.prev = hero;
			}
			hero = following;
		}
	}
}
