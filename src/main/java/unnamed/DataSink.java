/*
 * Collects save data in memory through a DataOutputStream over a byte array. Fields are written in
 * call order, and toByteArray returns everything written so far, so a reader must read fields back
 * in that same order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 存档数据的写入
 */
public final class DataSink {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private DataOutputStream out = new DataOutputStream(this.bytes);

	public final void writeInt(int value) {
		try {
			this.out.writeInt(value);
		} catch (IOException e) {
			// 写入内存，不会失败
		}
	}

	public final void writeUTF(String value) {
		try {
			this.out.writeUTF(value);
		} catch (IOException e) {
			// 写入内存，不会失败
		}
	}

	public final byte[] toByteArray() {
		return this.bytes.toByteArray();
	}
}
