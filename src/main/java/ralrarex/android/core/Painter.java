package ralrarex.android.core;

import ralrarex.android.component.ButtonSkin;
import ralrarex.android.component.Screen;
import ralrarex.android.component.TouchEvent;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.ObjectList;

/**
 * 控件。
 * <p>
 * A rectangle of the game view (x, y, width, height in pixels) that draws at a scale in percent
 * (100: one unit is one pixel). While it draws, it registers its touch areas
 * ({@link #addElement}); a touch on the view goes to the areas of the frame before, deepest and
 * last registered first, and reaches the painter as {@link #onEvent(TouchEvent)}: DOWN when
 * pressed, ON on every frame while held, MOVE while moving, LEAVE and ENTER when the pointer leaves
 * or comes back, UP and CLICK when released over the area, LOST when released elsewhere, CANCEL
 * when the areas change under it. Every event but ON goes to all the areas under the point as
 * well as the one held; the event's value and param are the distance moved since the press,
 * down and across.
 * </p>
 * <p>
 * A disposable painter is released whenever a scene closes or starts.
 * </p>
 */
public abstract class Painter {

	protected int x;
	protected int y;
	protected int width;
	protected int height;

	/** 缩放比例（百分比）。 */
	protected int scale = 100;

	public boolean enabled = true;
	public boolean visible = true;

	/** 本帧登记的触摸区域，与上一帧的（用于触摸）。 */
	private ObjectList elements = new ObjectList();
	private ObjectList lastElements = new ObjectList();

	/** 按住的区域（按下时最上面的），指针是否在它之内。 */
	private Screen touched;
	private boolean inside;
	/** 最后的触摸位置（缩放后的单位）。 */
	public int touchX;
	public int touchY;
	/** 按下的位置。 */
	private int downX;
	private int downY;
	/** 这次触摸之前的位置（事件带着其后的移动量）。 */
	private int lastX;
	private int lastY;
	/** 按住的区域被拖动。 */
	private boolean dragging;

	/** 正在送出的一次触摸所到的区域与事件种类。 */
	private final ObjectList dispatched = new ObjectList();
	private int[] dispatchedTypes = new int[8];

	private final TouchEvent event = new TouchEvent();

	public boolean isDisposable() {
		return false;
	}

	/** 释放。 */
	public void dispose() {
		close();
	}

	/* 位置与大小 ====================================================== */

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

	/** 缩放比例（百分比）。 */
	public final int getScale() {
		return scale;
	}

	/** 按高度 h 等比缩小或放大（宽度随之改变，缩放比例不变）。 */
	public final void fitHeight(int h) {
		if (height > 0) {
			width = width * h / height;
		}
		height = h;
	}

	/** 是否有画在最上面的部分。 */
	public boolean hasOverlay() {
		return false;
	}

	/** 是否涂满自己的区域。 */
	public boolean isOpaque() {
		return false;
	}

	/* 绘制 ============================================================ */

	/** 绘制：背景、画面、精灵。 */
	public void draw(Graphics g) {
		drawBackground(g);
		captureScreen(g);
		drawSprites(g);
	}

	/** 不透明的控件先涂黑自己的区域。 */
	public void drawBackground(Graphics g) {
		if (isOpaque()) {
			g.setColor(0, 0, 0);
			g.fillRect(x, y, width, height);
		}
	}

	/** 画面的内容。 */
	public void captureScreen(Graphics g) {
	}

	/** 画在内容之上的部分。 */
	public void drawSprites(Graphics g) {
	}

	/** 画在所有控件之上的部分。 */
	public void drawOverlay(Graphics g) {
	}

	/** 显示时。 */
	public void onEnter() {
	}

	/** 隐藏时。 */
	public void onExit() {
	}

	/** 清除触摸区域与触摸状态。 */
	public void reset() {
		elements.clear();
		lastElements.clear();
		touched = null;
		dragging = false;
	}

	/** 关闭：同 reset。 */
	protected void close() {
		reset();
	}

	/* 触摸区域 ======================================================== */

	/** 新的一帧：本帧登记的区域成为触摸的对象。 */
	public final void beginFrame() {
		ObjectList t = lastElements;
		lastElements = elements;
		elements = t;
		elements.clear();
		if (touched != null) {
			Screen same = find(lastElements, touched.kind, touched.id);
			if (same != null) {
				touched = same;
			}
		}
	}

	/**
	 * 登记触摸区域（以缩放后的单位，相对于控件）。
	 *
	 * @return 登记的区域
	 */
	public final Screen addElement(int kind, int x, int y, int w, int h, int id, ButtonSkin skin) {
		Screen e = new Screen(kind, x, y, w, h, id, skin, 0);
		elements.add(e);
		return e;
	}

	public final int elementCount() {
		return elements.size;
	}

	public final Screen elementAt(int index) {
		return (Screen) elements.items[index];
	}

	/** 这一种类的第一个区域，没有时为null。 */
	public final Screen findElement(int kind) {
		for (int i = 0; i < elements.size; i++) {
			if (((Screen) elements.items[i]).kind == kind) {
				return (Screen) elements.items[i];
			}
		}
		return null;
	}

	/** 正在送出的触摸中，收到 action 种类事件的这一种类的区域，没有时为null。 */
	public final Screen findByType(int kind, int action) {
		for (int i = 0; i < dispatched.size; i++) {
			Screen e = (Screen) dispatched.items[i];
			if (e.kind == kind && dispatchedTypes[i] == action) {
				return e;
			}
		}
		return null;
	}

	/** 正在送出的触摸中，收到 action 种类事件的键为 key 的区域，没有时为null。 */
	public final Screen findByKey(long key, int action) {
		for (int i = 0; i < dispatched.size; i++) {
			Screen e = (Screen) dispatched.items[i];
			if (e.key() == key && dispatchedTypes[i] == action) {
				return e;
			}
		}
		return null;
	}

	private static Screen find(ObjectList list, int kind, int id) {
		for (int i = 0; i < list.size; i++) {
			Screen e = (Screen) list.items[i];
			if (e.kind == kind && e.id == id) {
				return e;
			}
		}
		return null;
	}

	/** 这个区域是否正被按住（指针在区域内）。 */
	public final boolean isActive(int kind, int id) {
		return touched != null && inside && touched.kind == kind && touched.id == id;
	}

	/** 这个区域是否正被拖动。 */
	public final boolean isLocked(int kind, int id) {
		return touched != null && dragging && touched.kind == kind && touched.id == id;
	}

	/** 是否有区域被按住。 */
	public final boolean isBusy() {
		return touched != null;
	}

	/** 这一种类的区域是否正被按住。 */
	public final boolean isPressed(int kind) {
		return touched != null && inside && touched.kind == kind;
	}

	/* 触摸 ============================================================ */

	/**
	 * 处理一次触摸：事件送到点所在的所有区域（最后登记的先），以及按住的区域。
	 *
	 * @param action 0 按下，1 放开，2 移动，3 取消
	 * @param px 画面上的 x（像素）
	 * @param py 画面上的 y（像素）
	 * @return 是否由本控件处理
	 */
	public final boolean touch(int action, int px, int py) {
		if (!enabled || !visible) {
			return false;
		}
		int ux = (px - x) * 100 / Math.max(1, scale);
		int uy = (py - y) * 100 / Math.max(1, scale);
		if (action != 0 && touched == null) {
			return false;
		}
		lastX = action == 0 ? ux : touchX;
		lastY = action == 0 ? uy : touchY;
		touchX = ux;
		touchY = uy;
		dispatched.clear();
		switch (action) {
			case 0: {
				for (int i = lastElements.size - 1; i >= 0; i--) {
					Screen e = (Screen) lastElements.items[i];
					if (e.contains(ux, uy)) {
						record(e, TouchEvent.TYPE_DOWN);
					}
				}
				if (dispatched.size == 0) {
					return false;
				}
				touched = (Screen) dispatched.items[0];
				inside = true;
				dragging = false;
				downX = ux;
				downY = uy;
				break;
			}
			case 2: {
				if (Math.abs(ux - downX) + Math.abs(uy - downY) > 4) {
					dragging = true;
				}
				boolean now = touched.contains(ux, uy);
				if (now != inside) {
					inside = now;
					record(touched, now ? TouchEvent.TYPE_ENTER : TouchEvent.TYPE_LEAVE);
				}
				recordAll(ux, uy, dragging ? TouchEvent.TYPE_DRAG : TouchEvent.TYPE_MOVE);
				// A region drawn with a repeat skin (the board's field) is dragged step by step.
				if (dragging && touched.skin != null && touched.skin.repeat > 0) {
					record(touched, TouchEvent.TYPE_GRID_DRAG);
				}
				break;
			}
			case 1: {
				recordAll(ux, uy, TouchEvent.TYPE_UP);
				record(touched, touched.contains(ux, uy) ? TouchEvent.TYPE_CLICK : TouchEvent.TYPE_LOST);
				break;
			}
			default:
				record(touched, TouchEvent.TYPE_CANCEL);
				break;
		}
		for (int i = 0; i < dispatched.size; i++) {
			send((Screen) dispatched.items[i], dispatchedTypes[i], ux, uy);
		}
		dispatched.clear();
		if (action == 1 || action == 3) {
			touched = null;
			dragging = false;
		}
		return true;
	}

	/** 两指缩放：按住的区域收到 12，value 为两指间距离的变化（缩放后的单位）。 */
	public final void zoom(int step) {
		if (touched != null) {
			event.reset();
			event.type = 12;
			event.component = touched;
			event.x = touchX;
			event.y = touchY;
			event.pointerCount = 2;
			event.value = step * 100 / Math.max(1, scale);
			onEvent(event);
		}
	}

	/** 点所在的所有区域与按住的区域收到 type。 */
	private void recordAll(int ux, int uy, int type) {
		boolean held = false;
		for (int i = lastElements.size - 1; i >= 0; i--) {
			Screen e = (Screen) lastElements.items[i];
			if (e.contains(ux, uy)) {
				record(e, type);
				held |= e == touched;
			}
		}
		if (!held) {
			record(touched, type);
		}
	}

	private void record(Screen e, int type) {
		if (dispatched.size == dispatchedTypes.length) {
			int[] t = new int[dispatchedTypes.length * 2];
			System.arraycopy(dispatchedTypes, 0, t, 0, dispatchedTypes.length);
			dispatchedTypes = t;
		}
		dispatchedTypes[dispatched.size] = type;
		dispatched.add(e);
	}

	/** 每帧：按住的区域收到 ON。 */
	public final void hold() {
		if (touched != null && inside) {
			send(touched, TouchEvent.TYPE_ON, touchX, touchY);
		}
	}

	private void send(Screen target, int type, int ux, int uy) {
		event.reset();
		event.type = type;
		event.component = target;
		event.x = ux;
		event.y = uy;
		event.pointerCount = 1;
		event.value = uy - lastY;
		event.param = ux - lastX;
		onEvent(event);
	}

	/** 触摸区域收到事件。 */
	protected void onEvent(TouchEvent e) {
	}
}
