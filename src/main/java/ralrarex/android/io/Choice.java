package ralrarex.android.io;

import ralrarex.android.system.RuntimeError;

/**
 * 打包的文件。
 * <p>
 * Named files packaged with the app as assets: store 3 holds them at the top of the assets
 * ({@code assets/load.dat}, {@code assets/system.dat}); any other store N under
 * {@code assets/storeN/}. See {@link SaveStore} for the stores.
 * </p>
 */
public final class Choice {

	private Choice() {
	}

	/**
	 * 读取打包的文件。
	 * 
	 * @param store
	 *            存储的编号
	 * @param optional
	 *            true 时没有这个文件返回 null，false 时抛出 RuntimeError
	 * @param name
	 *            文件名
	 * @return 文件的字节
	 */
	public static byte[] open(int store, boolean optional, String name) {
		byte[] bytes = SaveStore.readAsset(store == 3 ? name : "store" + store + "/" + name);
		if (bytes == null && !optional) {
			throw new RuntimeError("no packaged file: " + name);
		}
		return bytes;
	}
}
