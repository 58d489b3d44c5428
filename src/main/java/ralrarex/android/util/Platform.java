/*
 * Reads the system resources' configuration to tell whether the device screen belongs to the small
 * size class.
 */
package ralrarex.android.util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 平台信息。
 */
public final class Platform {

	private Platform() {
	}

	/** 是否为小画面：设备的画面尺寸类别为 small 时用紧凑的布局。 */
	public static boolean isCompactLayout() {
		int size = Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
