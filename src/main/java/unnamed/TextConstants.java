package unnamed;

/**
 * 文字排版
 */
public final class TextConstants {

	/** 帮助与关于文字的折行宽度（U_00 第 23 个精灵的文字区） */
	public static int wrapWidth = 190;
}
