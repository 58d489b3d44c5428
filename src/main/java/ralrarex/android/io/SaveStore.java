package ralrarex.android.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ralrarex.android.system.RuntimeError;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.Sync;

/**
 * 记录存储。
 * <p>
 * Stores of numbered records, as the game uses them:
 * </p>
 * <ul>
 * <li>store 0, the saves: record 0 the system record, 1 and 2 the save slots, 3 and 4 the auto
 * ("中断") slots. Writable; each record is the file {@code store0/<record>} in the app's private
 * files directory, so it survives restarts.</li>
 * <li>store 1, the resources: read-only records packaged as the assets
 * {@code assets/store1/<record>} (0 the text archive, 14 the image archive, the others sprite
 * sheets).</li>
 * <li>store 3, named packaged files ("load.dat", "system.dat"): the assets
 * {@code assets/<name>}, read through {@link Choice}.</li>
 * </ul>
 * <p>
 * No reader throws a checked exception: a record that does not exist reads as null, and an I/O
 * failure throws a {@link RuntimeError}. Writes to store 0 run one at a time, and {@link Sync}
 * reports them as busy.
 * </p>
 */
public final class SaveStore {

	/** 存储的编号。 */
	private final int store;

	/** skip 的位置。 */
	private int cursor;

	private SaveStore(int store) {
		this.store = store;
	}

	/** 准备存档的存储（存储 0）。 */
	public static void init() {
		File dir = directory();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new RuntimeError("cannot create " + dir);
		}
	}

	/** 打开存储。 */
	public static SaveStore open(int store) {
		return new SaveStore(store);
	}

	/**
	 * 读取记录。
	 * 
	 * @return 记录的字节，没有这个记录时为 null
	 */
	public static byte[] read(int store, int record) {
		if (store != 0) {
			return readAsset("store" + store + "/" + record);
		}
		File file = file(record);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return StreamUtil.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeError("read " + file, e);
		}
	}

	/** 写入记录（只有存储 0 可写）：先写临时文件，再换掉原来的记录。 */
	public static void writeRecord(int store, int record, byte[] data) {
		if (store != 0) {
			throw new RuntimeError("store " + store + " is read-only");
		}
		Sync.enter();
		try {
			synchronized (SaveStore.class) {
				File file = file(record);
				File temp = new File(file.getPath() + ".tmp");
				FileOutputStream out = new FileOutputStream(temp);
				try {
					out.write(data);
					out.getFD().sync();
				} finally {
					out.close();
				}
				if (!temp.renameTo(file)) {
					throw new IOException("cannot replace " + file);
				}
			}
		} catch (IOException e) {
			throw new RuntimeError("write record " + record, e);
		} finally {
			Sync.exit();
		}
	}

	/** 移到下一个记录；存储 0 中还没有这个记录时，建立一个空的记录。 */
	public void skip() {
		if (store == 0 && !file(cursor).isFile()) {
			writeRecord(store, cursor, new byte[0]);
		}
		cursor++;
	}

	/** 记录的数量：从 0 起连续存在的记录。 */
	public int count() {
		int n = 0;
		if (store == 0) {
			while (file(n).isFile()) {
				n++;
			}
		} else {
			try {
				String[] names = IApplication.getInstance().getAssets().list("store" + store);
				while (contains(names, String.valueOf(n))) {
					n++;
				}
			} catch (IOException e) {
				throw new RuntimeError("list store " + store, e);
			}
		}
		return n;
	}

	/** 记录的字节数，没有这个记录时为 0。 */
	public int size(int record) {
		if (store == 0) {
			return (int) file(record).length();
		}
		byte[] bytes = read(store, record);
		return bytes == null ? 0 : bytes.length;
	}

	public byte[] read(int record) {
		return read(store, record);
	}

	public void write(int record, byte[] data) {
		writeRecord(store, record, data);
	}

	/**
	 * 读取应用的资产文件。
	 * 
	 * @return 文件的字节，没有这个文件时为 null
	 */
	static byte[] readAsset(String path) {
		try {
			InputStream in = IApplication.getInstance().getAssets().open(path);
			try {
				return StreamUtil.readAll(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw new RuntimeError("read asset " + path, e);
		}
	}

	private static File directory() {
		return new File(IApplication.getInstance().getFilesDir(), "store0");
	}

	private static File file(int record) {
		return new File(directory(), String.valueOf(record));
	}

	private static boolean contains(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}
}
