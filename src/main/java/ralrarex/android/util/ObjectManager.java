package ralrarex.android.util;

/**
 * 对象列表。
 * <p>
 * A growing array of objects with public {@code count} and {@code items}; objects are found by
 * identity.
 * </p>
 */
public class ObjectManager {

	/** 对象的数量。 */
	public int count;

	/** 对象，前 count 个有效。 */
	public Object[] items = new Object[8];

	public final void add(Object item) {
		insert(item, count);
	}

	/** 插入到指定位置，其后的对象后移。 */
	public final void insert(Object item, int index) {
		if (count == items.length) {
			Object[] grown = new Object[count * 2];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		System.arraycopy(items, index, items, index + 1, count - index);
		items[index] = item;
		count++;
	}

	public final Object last() {
		return items[count - 1];
	}

	/** @return 索引，不存在时为-1 */
	public final int indexOf(Object item) {
		for (int i = 0; i < count; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	public final void removeAt(int index) {
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		items[--count] = null;
	}

	public final void clear() {
		for (int i = 0; i < count; i++) {
			items[i] = null;
		}
		count = 0;
	}
}
