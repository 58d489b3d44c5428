package ralrarex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.system.RuntimeError;

/**
 * 流读写工具。
 * <p>
 * Numbers are big-endian and strings are modified UTF-8 with a two-byte length, as
 * DataInputStream and DataOutputStream have them, so records written here and with those read
 * alike. An I/O failure or the end of the stream throws a {@link RuntimeError}.
 * </p>
 */
public final class StreamUtil {

	private StreamUtil() {
	}

	/** 读取一个字节，流结束时抛出。 */
	private static int read(InputStream in) {
		int b;
		try {
			b = in.read();
		} catch (IOException e) {
			throw new RuntimeError("read", e);
		}
		if (b < 0) {
			throw new RuntimeError("read", new EOFException());
		}
		return b;
	}

	public static byte readByte(InputStream in) {
		return (byte) read(in);
	}

	public static boolean readBoolean(InputStream in) {
		return read(in) != 0;
	}

	public static short readShort(InputStream in) {
		return (short) ((read(in) << 8) | read(in));
	}

	public static int readInt(InputStream in) {
		return (read(in) << 24) | (read(in) << 16) | (read(in) << 8) | read(in);
	}

	public static float readFloat(InputStream in) {
		return Float.intBitsToFloat(readInt(in));
	}

	public static String readString(InputStream in) {
		try {
			return new DataInputStream(in).readUTF();
		} catch (IOException e) {
			throw new RuntimeError("read", e);
		}
	}

	/** 读取到流结束为止的全部字节。 */
	public static byte[] readAll(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new RuntimeError("read", e);
		}
		return out.toByteArray();
	}

	/**
	 * 读取字节数组。
	 * 
	 * @param prefixed
	 *            true 时先读 int 长度（-1 为 null），false 时读到流结束
	 */
	public static byte[] readBytes(InputStream in, boolean prefixed) {
		if (!prefixed) {
			return readAll(in);
		}
		int length = readInt(in);
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		try {
			new DataInputStream(in).readFully(bytes);
		} catch (IOException e) {
			throw new RuntimeError("read", e);
		}
		return bytes;
	}

	/** 写入字节 b 的低 8 位。 */
	private static void put(OutputStream out, int b) {
		try {
			out.write(b);
		} catch (IOException e) {
			throw new RuntimeError("write", e);
		}
	}

	public static void writeByte(OutputStream out, byte value) {
		put(out, value);
	}

	public static void writeBoolean(OutputStream out, boolean value) {
		put(out, value ? 1 : 0);
	}

	public static void writeShort(OutputStream out, short value) {
		put(out, value >> 8);
		put(out, value);
	}

	public static void writeInt(OutputStream out, int value) {
		put(out, value >> 24);
		put(out, value >> 16);
		put(out, value >> 8);
		put(out, value);
	}

	public static void writeFloat(OutputStream out, float value) {
		writeInt(out, Float.floatToIntBits(value));
	}

	public static void writeString(OutputStream out, String value) {
		try {
			new DataOutputStream(out).writeUTF(value);
		} catch (IOException e) {
			throw new RuntimeError("write", e);
		}
	}

	/**
	 * 写入字节数组。
	 * 
	 * @param prefixed
	 *            true 时先写 int 长度（null 为 -1），false 时只写字节
	 */
	public static void writeBytes(OutputStream out, byte[] bytes, boolean prefixed) {
		if (prefixed) {
			writeInt(out, bytes == null ? -1 : bytes.length);
		}
		if (bytes != null) {
			try {
				out.write(bytes);
			} catch (IOException e) {
				throw new RuntimeError("write", e);
			}
		}
	}
}
