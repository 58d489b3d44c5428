package ralrarex.android.system;

import java.io.ByteArrayOutputStream;

/**
 * 字节流。
 * <p>
 * A growing byte buffer that is written to as an OutputStream and read back in pieces.
 * </p>
 */
public class ByteStream extends ByteArrayOutputStream {

	/** 已写入的字节数。 */
	public final int length() {
		return count;
	}

	/**
	 * 取出一段字节。
	 * 
	 * @param offset
	 *            开始位置
	 * @param length
	 *            字节数
	 * @param dest
	 *            存放的数组，null 时新建
	 * @return 存放了字节的数组
	 */
	public final byte[] getBytes(int offset, int length, byte[] dest) {
		if (dest == null) {
			dest = new byte[length];
		}
		System.arraycopy(buf, offset, dest, 0, length);
		return dest;
	}
}
