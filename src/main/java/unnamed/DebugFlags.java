/*
 * Static switches for debug logging and trigger drawing, plus the frame length and where and how a
 * new game starts.
 */
package unnamed;

/**
 * 调试与启动设置
 */
public final class DebugFlags {

	public static boolean debugLog = false;

	/** 画出触发区域 */
	public static boolean showTriggers = false;

	/** 每帧毫秒数 */
	public static int frameTime = 60;

	/** 新游戏的地图、脚本与位置（-1：地图的入口） */
	public static String startMapId = "map1.map";

	public static String startScript = "start.s";

	public static int startX = -1;

	public static int startY = -1;
}
