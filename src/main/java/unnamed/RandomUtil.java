/*
 * Static helpers sharing one Random: bounded random numbers, resource loading that logs and
 * returns null or nothing on failure, and text splitting by separator or pixel width.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 随机数、资源读取与文字拆分
 */
public final class RandomUtil {

	private static Random rng = new Random();

	/** 0 到 n-1 */
	public static int nextInt(int n) {
		return rng.nextInt(n);
	}

	/** 非负的随机整数 */
	public static int nextRaw() {
		// The unsigned shift clears the sign bit, giving 0 to 2^31-1.
		return rng.nextInt() >>> 1;
	}

	/** -n 到 n */
	public static int randomSigned(int n) {
		// n = 3 draws from 0..6 and shifts to -3..3.
		return rng.nextInt(2 * n + 1) - n;
	}

	/** 概率 a/b */
	public static boolean chance(int a, int b) {
		// b must be positive; chance(1, 4) is true only when 0 of 0..3 is drawn.
		return rng.nextInt(b) < a;
	}

	public static boolean randomBoolean() {
		return rng.nextInt(2) == 0;
	}

	public static long sqrt(long value) {
		// Rounds down: sqrt(10) gives 3.
		return (long) Math.sqrt(value);
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	public static DataInputStream openStream(String path) {
		return new DataInputStream(RandomUtil.class.getResourceAsStream(path));
	}

	/**
	 * 读一个 UTF-8 文本资源的各行，跳过空行与 # 开头的注释
	 */
	public static String[] readLines(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = RandomUtil.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// A missing resource leaves in null, so this read throws and the catch yields an empty
			// array.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String[] all = split(new String(bytes.toByteArray(), "UTF-8"), "\n");
			for (int i = 0; i < all.length; i++) {
				// trim also drops the carriage return left by CRLF line ends.
				String line = all[i].trim();
				if (line.length() > 0 && line.charAt(0) != '#') {
					lines.addElement(line);
				}
			}
		} catch (Exception e) {
			System.out.println("cannot read " + path + ": " + e);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, start)) {
			parts.addElement(text.substring(start, i));
			start = i + separator.length();
		}
		// Text after the last separator is always added, so a trailing separator yields a final
		// empty string.
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * 按宽度折行
	 */
	public static String[] wrapText(Font font, String text, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Breaks before the character that would overflow; a line always keeps at least one
			// character, even one wider than width, and empty text gives one empty line.
			if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
