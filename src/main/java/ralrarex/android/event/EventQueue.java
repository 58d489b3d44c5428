package ralrarex.android.event;

import java.util.Vector;

/**
 * 事件队列。
 * <p>
 * Input posted by the UI thread (keys and touches, as {@link Runnable}s) and run on the game thread
 * by {@link #dispatch()}, in the order posted. {@link #setChanged(boolean)} marks that the touch
 * areas changed, so that a touch in progress is dropped at the next dispatch.
 * </p>
 */
public final class EventQueue {

	private final Vector events = new Vector();
	private boolean changed;
	/** 变化后要执行的处理。 */
	private Runnable onChanged;

	/** 由界面线程加入一个事件。 */
	public synchronized void post(Runnable event) {
		events.addElement(event);
	}

	/** 在游戏线程上执行所有已加入的事件。 */
	public void dispatch() {
		Runnable drop = null;
		synchronized (this) {
			if (changed) {
				changed = false;
				drop = onChanged;
			}
		}
		if (drop != null) {
			drop.run();
		}
		while (true) {
			Runnable event;
			synchronized (this) {
				if (events.isEmpty()) {
					return;
				}
				event = (Runnable) events.elementAt(0);
				events.removeElementAt(0);
			}
			event.run();
		}
	}

	public synchronized void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** 设置触摸区域变化时的处理。 */
	public synchronized void setOnChanged(Runnable onChanged) {
		this.onChanged = onChanged;
	}
}
