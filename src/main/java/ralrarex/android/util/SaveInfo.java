package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import ralrarex.android.system.RuntimeError;

/**
 * 存档信息。
 * <p>
 * Reads the head of a save record by a schema of sections, in order: each section has a name, an
 * element type (0 int, 1 long, 2 text), the bytes per element (1, 2, 4 or 8, big-endian; -1 for a
 * modified-UTF-8 string with a two-byte length), an element count and the array it fills:
 * "values" (int), "counts" (long) or "labels" (text). Whatever follows the sections is not read.
 * </p>
 */
public final class SaveInfo {

	/** 各节的名称。 */
	private final String[] names;

	/** 各节的元素类型：0 int，1 long，2 文本。 */
	private final int[] types;

	/** 各节每个元素的字节数，-1 为字符串。 */
	private final int[] sizes;

	/** 各节的元素数。 */
	private final int[] lengths;

	/** 各节填入的数组："values"、"counts" 或 "labels"。 */
	private final String[] targets;

	/** 整数值。 */
	public int[] values = new int[0];

	/** 长整数值。 */
	public long[] counts = new long[0];

	/** 文本。 */
	public String[] labels = new String[0];

	public SaveInfo(String[] names, int[] types, int[] sizes, int[] counts, String[] targets) {
		this.names = names;
		this.types = types;
		this.sizes = sizes;
		this.lengths = counts;
		this.targets = targets;
	}

	/** 按结构读取存档的开头。 */
	public void parse(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (int s = 0; s < names.length; s++) {
				int n = lengths[s];
				long[] numbers = new long[n];
				String[] texts = new String[n];
				for (int i = 0; i < n; i++) {
					if (types[s] == 2 || sizes[s] < 0) {
						texts[i] = in.readUTF();
					} else if (sizes[s] == 1) {
						numbers[i] = in.readByte();
					} else if (sizes[s] == 2) {
						numbers[i] = in.readShort();
					} else if (sizes[s] == 4) {
						numbers[i] = in.readInt();
					} else {
						numbers[i] = in.readLong();
					}
				}
				if ("values".equals(targets[s])) {
					values = new int[n];
					for (int i = 0; i < n; i++) {
						values[i] = (int) numbers[i];
					}
				} else if ("counts".equals(targets[s])) {
					counts = numbers;
				} else if ("labels".equals(targets[s])) {
					labels = texts;
				}
			}
		} catch (IOException e) {
			throw new RuntimeError("save info", e);
		}
	}
}
