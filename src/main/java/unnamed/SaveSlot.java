/*
 * next starts at 0, since the constructor leaves it unset.
 */
package unnamed;

/**
 * 载入的脚本：每行一条命令，以及运行到的位置
 */
public final class SaveSlot {

	String[] lines;

	int next;

	SaveSlot(String[] lines) {
		this.lines = lines;
	}
}
