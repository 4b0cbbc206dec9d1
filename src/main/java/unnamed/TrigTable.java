/*
 * Entry i holds degrees 5*i, so 72 entries cover 0 to 355; values are rounded half up.
 */
package unnamed;

/**
 * 每 5 度一项的正弦、余弦表，乘以 1000
 */
public final class TrigTable {

	public static int[] sin = new int[72];

	public static int[] cos = new int[72];

	static {
		for (int i = 0; i < 72; i++) {
			double a = Math.toRadians(i * 5);
			sin[i] = (int) Math.floor(Math.sin(a) * 1000 + 0.5);
			cos[i] = (int) Math.floor(Math.cos(a) * 1000 + 0.5);
		}
	}
}
