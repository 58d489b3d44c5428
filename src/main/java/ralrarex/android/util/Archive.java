package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ralrarex.android.system.RuntimeError;

/**
 * 档案。
 * <p>
 * A set of named files packed in one record: a plain zip archive (store 1 record 0, the text
 * tables; record 14, the images; the packaged "system.dat"). Names are the zip entry names.
 * </p>
 */
public final class Archive {

	/** 文件名到内容。 */
	private HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	/**
	 * 构造器。
	 * 
	 * @param data
	 *            zip 档案的字节
	 */
	public Archive(byte[] data) {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					files.put(entry.getName(), StreamUtil.readAll(in));
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeError("archive", e);
		}
	}

	/** 是否有这个文件。 */
	public boolean exists(String name) {
		return files.containsKey(name);
	}

	/** 文件的内容，没有这个文件时抛出 RuntimeError。 */
	public byte[] readBytes(String name) {
		byte[] bytes = files.get(name);
		if (bytes == null) {
			throw new RuntimeError("no file in archive: " + name);
		}
		return bytes;
	}

	/** 读取文件的流，没有这个文件时抛出 RuntimeError。 */
	public InputStream open(String name) {
		return new ByteArrayInputStream(readBytes(name));
	}

	/** 释放内容。 */
	public void close() {
		files.clear();
	}
}
