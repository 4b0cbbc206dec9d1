/*
 * Loads a text sprite file into three parts: images, sprites built from image pieces, and actions
 * that list a sprite index per frame. It then plays one action at a time through action and frame.
 * A second instance with the same path can share the first one's arrays instead of reading the
 * file again. setFrame moves playback forward or restarts it, draw paints the sprite for the
 * current frame, and release drops the arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵文件：若干精灵与若干动作（每帧一个精灵）。文本格式，每行一项：
 * img 图片路径 | s（开始一个新精灵）| f 图片 sx sy 宽 高 dx dy | p x y 宽 高 | a 精灵 精灵 ...
 */
public final class MenuPanel2 {

	/** 当前动作播放到的帧 */
	public int frame;

	private String path;

	private Image[] images;

	private SpriteFrame[] sprites;

	private int[][] actions;

	private int action;

	public MenuPanel2(String path) {
		this(null, path);
	}

	/**
	 * @param previous 之前载入的同一文件，可直接共用
	 */
	public MenuPanel2(MenuPanel2 previous, String path) {
		this.path = path;
		// Sharing happens only while the earlier instance still has its data, meaning it has not
		// been released.
		if (previous != null && previous.sprites != null && path.equals(previous.path)) {
			this.images = previous.images;
			this.sprites = previous.sprites;
			this.actions = previous.actions;
			return;
		}
		Vector images = new Vector();
		Vector sprites = new Vector();
		Vector actions = new Vector();
		Vector parts = null;
		Vector pieces = null;
		String[] lines = RandomUtil.readLines(path);
		// Runs one step past the last line with a made-up s line, so the last sprite is also
		// closed and stored.
		for (int i = 0; i <= lines.length; i++) {
			String[] args = i < lines.length ? RandomUtil.split(lines[i], " ") : new String[] { "s" };
			// An s line first closes the sprite being built, from its f parts and p rectangles;
			// the first s has nothing to close.
			if (args[0].equals("s") && parts != null) {
				int[][] p = new int[parts.size()][];
				parts.copyInto(p);
				Rect[] r = new Rect[pieces.size()];
				pieces.copyInto(r);
				sprites.addElement(new SpriteFrame(p, r));
			}
			if (args[0].equals("img")) {
				images.addElement(RandomUtil.loadImage(args[1]));
			} else if (args[0].equals("s")) {
				parts = new Vector();
				pieces = new Vector();
			} else if (args[0].equals("f")) {
				// f and p lines belong to the sprite opened by the most recent s line.
				parts.addElement(numbers(args));
			} else if (args[0].equals("p")) {
				int[] n = numbers(args);
				pieces.addElement(new Rect(n[0], n[1], n[2], n[3]));
			} else if (args[0].equals("a")) {
				actions.addElement(numbers(args));
			}
		}
		this.images = new Image[images.size()];
		images.copyInto(this.images);
		this.sprites = new SpriteFrame[sprites.size()];
		sprites.copyInto(this.sprites);
		// All sprites get the same image array, filled only after every line is read, so img lines
		// may come anywhere in the file.
		for (int i = 0; i < this.sprites.length; i++) {
			this.sprites[i].images = this.images;
		}
		this.actions = new int[actions.size()][];
		actions.copyInto(this.actions);
	}

	private static int[] numbers(String[] args) {
		// Every argument after the keyword is parsed as an integer; a non-number throws
		// NumberFormatException.
		int[] n = new int[args.length - 1];
		for (int i = 0; i < n.length; i++) {
			n[i] = Integer.parseInt(args[i + 1]);
		}
		return n;
	}

	public final SpriteFrame getSprite(int i) {
		return this.sprites[i];
	}

	/**
	 * 播放动作：换了动作时从第一帧开始，否则前进一帧
	 * 
	 * @param loops -1 循环，否则播完停在最后一帧
	 */
	public final void setFrame(int action, int loops) {
		// A different action restarts at frame 0. action starts at 0, so a first call with action
		// 0 moves to frame 1 instead of restarting.
		if (action != this.action) {
			this.action = action;
			this.frame = 0;
		} else if (this.frame < this.actions[action].length - 1) {
			this.frame++;
		} else if (loops < 0) {
			// Without looping, playback stays on the last frame.
			this.frame = 0;
		}
	}

	/**
	 * 从头播放动作
	 */
	public final void setCursor(int action) {
		this.action = action;
		this.frame = 0;
	}

	/** 当前动作已到最后一帧 */
	public final boolean isFinished() {
		// True at once for an action with only one frame.
		return this.frame >= this.actions[this.action].length - 1;
	}

	public final void draw(Graphics g, int x, int y) {
		// frame indexes the action's list, and that entry is the sprite index.
		this.sprites[this.actions[this.action][this.frame]].draw(g, x, y);
	}

	public final void release() {
		this.images = null;
		this.sprites = null;
		this.actions = null;
	}
}
