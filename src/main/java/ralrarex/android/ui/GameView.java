package ralrarex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import ralrarex.android.core.PainterGroup;
import ralrarex.android.event.EventQueue;

/**
 * 游戏画面。
 * <p>
 * The game thread draws each frame into a bitmap between {@link #beginDraw()} and
 * {@link #endDraw()} (or into a target pushed in its place); the UI thread then shows a copy
 * of the finished frame. Touches and keys on the view go to the input manager's event queue and
 * reach the game thread there: touches to the painters of {@link #getPainterGroup()}; keys set the
 * input manager's key bits at once, so a key held while a dialog blocks the game thread counts.
 * </p>
 */
public class GameView extends View {

	/** 唯一的游戏画面。 */
	private static GameView instance;

	/** 画面的内容。 */
	private Bitmap frame;
	/** 画完的一帧，界面线程显示它。 */
	private Bitmap shown;
	/** 在 frame 上绘制的画笔。 */
	private Graphics graphics;

	/** 代替画面的绘制目标，最后压入的有效。 */
	private final Vector targets = new Vector();

	/** 画面上的控件。 */
	private final ScreenManager painterGroup = ScreenManager.getInstance();

	/** 标题与文本。 */
	private String title = "";
	private String text = "";

	public GameView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		instance = this;
	}

	/** 获取游戏画面。 */
	public static GameView getInstance() {
		return instance;
	}

	public final PainterGroup getPainterGroup() {
		return painterGroup;
	}

	/** 设置当前场景的标题与文本（左右软键的标签）。 */
	public final void setStatus(String title, String text) {
		this.title = title == null ? "" : title;
		this.text = text == null ? "" : text;
	}

	public final String getStatusTitle() {
		return title;
	}

	public final String getStatusText() {
		return text;
	}

	/** 请求重画画面。 */
	public final void refresh() {
		postInvalidate();
	}

	/**
	 * 开始绘制一帧。
	 *
	 * @return 画笔（压入了绘制目标时为最后的目标），画面尚无大小时为null
	 */
	public final Graphics beginDraw() {
		if (!targets.isEmpty()) {
			return (Graphics) targets.lastElement();
		}
		if (graphics != null) {
			graphics.reset();
		}
		return graphics;
	}

	/** 结束绘制，显示这一帧。 */
	public final void endDraw() {
		synchronized (this) {
			if (shown != null) {
				new Canvas(shown).drawBitmap(frame, 0, 0, null);
			}
		}
		postInvalidate();
	}

	/** 以指定画笔代替画面作为绘制目标。 */
	public final Graphics pushTarget(Graphics g) {
		targets.addElement(g);
		return g;
	}

	public final void popTarget(Graphics g) {
		targets.removeElement(g);
	}

	/** 失去焦点时重新取得焦点。 */
	public final void regainFocus() {
		if (!hasFocus()) {
			post(new Runnable() {
				public void run() {
					requestFocus();
				}
			});
		}
	}

	/** 重设绘制窗口：原点回到左上角，裁剪区域回到整个画面。 */
	public final void resetWindow() {
		Graphics g = graphics;
		if (g != null) {
			g.translate(0, 0);
			g.resetClip();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			graphics = new Graphics(frame);
			synchronized (this) {
				shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (shown != null) {
			canvas.drawBitmap(shown, 0, 0, null);
		}
	}

	/* 输入 ============================================================ */

	/** 两指间的距离（像素）：两指移动时画面缩放。 */
	private int spread;

	private static int spread(MotionEvent event) {
		return (int) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				action = 0;
				break;
			case MotionEvent.ACTION_UP:
				action = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				spread = spread(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2) {
					final int step = spread(event) - spread;
					spread += step;
					InputManager.getInstance().getEventQueue().post(new Runnable() {
						public void run() {
							ScreenManager.getInstance().zoom(step);
						}
					});
					return true;
				}
				action = 2;
				break;
			case MotionEvent.ACTION_CANCEL:
				action = 3;
				break;
			default:
				return true;
		}
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		EventQueue queue = InputManager.getInstance().getEventQueue();
		queue.post(new Runnable() {
			public void run() {
				ScreenManager.getInstance().touch(action, x, y);
			}
		});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final InputManager input = InputManager.getInstance();
		final int bits = input.keyBits(keyCode);
		if (bits == 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() == 0) {
			input.press(bits);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final InputManager input = InputManager.getInstance();
		final int bits = input.keyBits(keyCode);
		if (bits == 0) {
			return super.onKeyUp(keyCode, event);
		}
		input.release(bits);
		return true;
	}
}
