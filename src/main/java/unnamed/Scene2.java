/*
 * Scene contract: per-frame update and paint, key press and release, pause and resume.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas2 主循环驱动的场景
 */
public interface Scene2 {

	void update();

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void pause();

	void resume();
}
