package ralrarex.android.ui;

import java.util.Vector;

import ralrarex.android.component.Screen;
import ralrarex.android.core.Painter;
import ralrarex.android.core.PainterGroup;
import ralrarex.android.view.Layer;
import ralrarex.app.config.AppConfig;

/**
 * 画面管理器。
 * <p>
 * The painter group of the {@link GameView}: it lays out and draws the {@link Layer} set with
 * {@link #setLayer(Layer)} (then any painter added to {@link #getPainters()}), hands touches to
 * the painters (the one pressed first keeps the pointer until it is released), and starts each
 * frame of input ({@link InputManager#nextFrame()}).
 * </p>
 * <p>
 * The canvas is the view less the message bar (a line of text at the application's scale) below
 * it, or the whole view while the message floats over the painters.
 * </p>
 */
public final class ScreenManager extends PainterGroup {

	private static final ScreenManager instance = new ScreenManager();

	private Layer layer;

	/** 持有指针的控件。 */
	private Painter touchOwner;

	private int barHeight = -1;
	private boolean prepared;
	private boolean messageFloating;

	private ScreenManager() {
		InputManager.getInstance().getEventQueue().setOnChanged(new Runnable() {
			public void run() {
				touch(3, 0, 0);
			}
		});
	}

	public static ScreenManager getInstance() {
		return instance;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	/* 大小 ============================================================ */

	/** 画面的宽度（像素）。 */
	public int getWidth() {
		GameView view = GameView.getInstance();
		return view == null ? 0 : view.getWidth();
	}

	public int getHeight() {
		GameView view = GameView.getInstance();
		return view == null ? 0 : view.getHeight();
	}

	public static int getCanvasWidth() {
		return instance.getWidth();
	}

	public int getCanvasHeight() {
		return getHeight() - (messageFloating ? 0 : getBarHeight());
	}

	public boolean isBarMeasured() {
		return barHeight >= 0;
	}

	/** 消息栏的高度（像素）。 */
	public int getBarHeight() {
		if (barHeight < 0) {
			IApplication app = IApplication.getInstance();
			barHeight = new Font().getHeight() * 3 / 2 * (app == null ? 100 : app.getScale()) / 100;
		}
		return barHeight;
	}

	/** 画面已有大小。 */
	public boolean isPrepared() {
		return prepared;
	}

	/** 画面有大小时记下已准备好。 */
	public void prepare() {
		prepared = getWidth() > 0 && getHeight() > 0;
	}

	public boolean isMessageFloating() {
		return messageFloating;
	}

	public void setMessageFloating(boolean floating) {
		messageFloating = floating;
	}

	/* 控件 ============================================================ */

	/** 所有控件：层中的，再是另外加入的。 */
	private Vector all() {
		Vector v = new Vector();
		if (layer != null) {
			for (int i = 0; i < layer.children.size; i++) {
				v.addElement(layer.children.items[i]);
			}
		}
		for (int i = 0; i < painters.size(); i++) {
			v.addElement(painters.elementAt(i));
		}
		return v;
	}

	/**
	 * 处理一次触摸（游戏线程）。
	 *
	 * @param action 0 按下，1 放开，2 移动，3 取消
	 */
	public void touch(int action, int x, int y) {
		if (action == 0) {
			Vector v = all();
			touchOwner = null;
			for (int i = v.size() - 1; i >= 0; i--) {
				Painter p = (Painter) v.elementAt(i);
				if (p.touch(0, x, y)) {
					touchOwner = p;
					break;
				}
			}
		} else if (touchOwner != null) {
			touchOwner.touch(action, x, y);
			if (action != 2) {
				touchOwner = null;
			}
		}
	}

	/** 两指缩放：按住的控件收到两指间距离的变化（像素）。 */
	public void zoom(int step) {
		if (touchOwner != null) {
			touchOwner.zoom(step);
		}
	}

	public void update() {
		if (layer != null) {
			layer.update();
		}
	}

	/** 执行界面线程送来的输入。 */
	public void handleInput() {
		InputManager.getInstance().getEventQueue().dispatch();
	}

	/** 画布立即绘制，没有待处理的内容。 */
	public void flush() {
	}

	/** 新的一帧：按键与触摸区域更新，按住的区域收到 ON。 */
	public void prepareDraw() {
		InputManager.getInstance().nextFrame();
		Vector v = all();
		for (int i = 0; i < v.size(); i++) {
			Painter p = (Painter) v.elementAt(i);
			p.beginFrame();
			p.hold();
		}
	}

	public void drawScene(Graphics g) {
		g.setColor(Device.getInstance().getBackgroundColor());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (layer != null) {
			layer.draw(g);
		}
	}

	public void drawWidgets(Graphics g) {
		for (int i = 0; i < painters.size(); i++) {
			Painter p = (Painter) painters.elementAt(i);
			if (p.visible) {
				p.draw(g);
			}
		}
	}

	public void drawControls(Graphics g) {
		if (layer != null) {
			layer.drawOverlay(g);
		}
	}

	/** 调试时画出触摸区域。 */
	public void drawTouchLayer(Graphics g) {
		if (!AppConfig.debugOverlay) {
			return;
		}
		Vector v = all();
		g.setColor(255, 0, 0);
		for (int i = 0; i < v.size(); i++) {
			Painter p = (Painter) v.elementAt(i);
			for (int k = 0; k < p.elementCount(); k++) {
				Screen e = p.elementAt(k);
				g.drawRect(p.getX() + e.x * p.getScale() / 100f, p.getY() + e.y * p.getScale() / 100f,
						e.width * p.getScale() / 100f, e.height * p.getScale() / 100f);
			}
		}
	}
}
