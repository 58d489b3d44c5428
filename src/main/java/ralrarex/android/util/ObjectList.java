package ralrarex.android.util;

/**
 * 对象列表。
 * <p>
 * A growing array of objects with public {@code size} and {@code items}; objects are found by
 * identity.
 * </p>
 */
public class ObjectList {

	/** 对象的数量。 */
	public int size;

	/** 对象，前 size 个有效。 */
	public Object[] items;

	/** 容量不足时增加的数量，0 时加倍。 */
	private final int increment;

	public ObjectList() {
		this(8, 0);
	}

	/**
	 * @param capacity
	 *            初始容量
	 * @param increment
	 *            容量不足时增加的数量，0 时加倍
	 */
	public ObjectList(int capacity, int increment) {
		items = new Object[capacity];
		this.increment = increment;
	}

	public final void add(Object item) {
		add(item, size);
	}

	/** 插入到指定位置，其后的对象后移。 */
	public final void add(Object item, int index) {
		if (size == items.length) {
			Object[] grown = new Object[size + (increment > 0 ? increment : Math.max(size, 1))];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = item;
		size++;
	}

	public final Object last() {
		return items[size - 1];
	}

	/** @return 索引，不存在时为-1 */
	public final int indexOf(Object item) {
		for (int i = 0; i < size; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	public final void removeAt(int index) {
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
	}

	/** 去掉这个对象（按同一性查找），没有时什么也不做。 */
	public final void remove(Object item) {
		int index = indexOf(item);
		if (index != -1) {
			removeAt(index);
		}
	}

	/** 只保留前 length 个对象。 */
	public final void truncate(int length) {
		for (int i = length; i < size; i++) {
			items[i] = null;
		}
		size = length;
	}

	/** 去掉 null，容量缩小到对象的数量。 */
	public final void compact() {
		int n = 0;
		for (int i = 0; i < size; i++) {
			if (items[i] != null) {
				items[n++] = items[i];
			}
		}
		Object[] shrunk = new Object[Math.max(n, 1)];
		System.arraycopy(items, 0, shrunk, 0, n);
		items = shrunk;
		size = n;
	}

	public final void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}
}
