/*
 * Wraps a MotionEvent given through setEvent, passing on its pointer count and pointer ids and
 * reading pointer coordinates, where a failing coordinate read gives 0 instead of throwing.
 * setEvent must be called before any getter, since event starts null.
 */
package ralrarex.android.component;

import android.view.MotionEvent;

final class MotionWrapper {

	private MotionEvent event;
	private TouchInfo owner;

	MotionWrapper(TouchInfo owner) {
		this.owner = owner;
	}

	public final void setEvent(MotionEvent event) {
		this.event = event;
	}

	public final int getPointerCount() {

		return event.getPointerCount();
	}

	public final int getPointerId(int i) {

		return event.getPointerId(i);
	}

	public final float getX(int i) {
		try {
			return event.getX(i);
		} catch (Exception e) {
			// An invalid pointer index reads as 0.
		}
		return 0;
	}

	public final float getY(int i) {
		try {
			return event.getY(i);
		} catch (Exception e) {
			// An invalid pointer index reads as 0.
		}
		return 0;
	}

}
