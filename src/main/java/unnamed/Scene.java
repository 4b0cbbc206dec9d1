/*
 * The current GameCanvas scene: updated and rendered once per frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas 当前场景：标题、世界、游戏菜单
 */
public interface Scene {

	void update();

	void render(Graphics g);
}
