/*
 * Draws the in-world status bar from GameConfig: health and qi bars, the level, and six shortcut
 * boxes shaded by the cooldown left. update counts the shared cooldowns down once per call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 世界中的状态栏：生命、真气、等级，以及 1、3、7、9、*、# 快捷键的冷却
 */
public final class MenuPanel {

	private static final String[] KEYS = { "1", "3", "7", "9", "*", "#" };

	public MenuPanel(WorldController world) {
	}

	/**
	 * 冷却倒数
	 */
	public final void update() {
		for (int i = 0; i < GameConfig.shortcutCooldown.length; i++) {
			// Counts down to -5 and stops there; -5 is the value at which a shortcut is ready.
			if (GameConfig.shortcutCooldown[i] >= -4) {
				GameConfig.shortcutCooldown[i]--;
			}
		}
	}

	public final void paint(Graphics g) {
		PlayerStats stats = GameConfig.playerStats;
		bar(g, 4, stats.hp, stats.getStat(7), 0xe04040);
		bar(g, 12, stats.qi, stats.getStat(8), 0x4080ff);
		g.setFont(GameConfig.font);
		TextDrawer.drawOutlined(g, "Lv" + stats.level, 88, 2, Graphics.TOP | Graphics.LEFT, 0, 0xffffff);
		int y = GameConfig.screenHeight - 18;
		for (int i = 0; i < KEYS.length; i++) {
			int x = 4 + i * 20;
			TextDrawer.drawBox(g, x, y, 18, 16, 8046847, 1148086);
			int total = GameConfig.shortcutCooldownTotal[i];
			int left = GameConfig.shortcutCooldown[i];
			if (left > 0 && total > 0) {
				g.setColor(0x202020);
				// Shades the bottom of the box in proportion to the time left: left 5 of total 10
				// gives 7 of the 14 pixels.
				g.fillRect(x + 1, y + 1 + 14 - 14 * left / total, 16, 14 * left / total);
			}
			g.setColor(0xffffff);
			TextDrawer.drawText(g, KEYS[i], x + 9, y + 1, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void bar(Graphics g, int y, int value, int max, int colour) {
		g.setColor(0x202020);
		g.fillRect(4, y, 80, 6);
		g.setColor(colour);
		// The fill is capped at full and the divisor is at least 1: hp 30 of 60 fills 40 of 80
		// pixels, and max 0 draws an empty bar.
		g.fillRect(4, y, 80 * Math.min(value, max) / Math.max(max, 1), 6);
	}
}
