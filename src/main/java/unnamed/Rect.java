/*
 * Integer rectangle with half-open edges: the right and bottom edges lie outside.
 */
package unnamed;

/**
 * 矩形
 */
public final class Rect {

	public int x;

	public int y;

	public int width;

	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean contains(int px, int py) {
		// Rect(0,0,10,10) contains (9,9) but not (10,0).
		return px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
	}

	public final boolean intersects(Rect r) {
		// Rectangles that only share an edge do not intersect.
		return r.x < this.x + this.width && this.x < r.x + r.width && r.y < this.y + this.height && this.y < r.y + r.height;
	}
}
