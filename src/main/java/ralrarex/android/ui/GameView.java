package ralrarex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ralrarex.android.core.PainterGroup;

/**
 * 游戏画面。
 * <p>
 * The game thread draws each frame into a bitmap between {@link #beginDraw()} and
 * {@link #endDraw()}; the UI thread then shows that bitmap.
 * </p>
 */
public class GameView extends View {

	/** 唯一的游戏画面。 */
	private static GameView instance;

	/** 画面的内容。 */
	private Bitmap frame;
	/** 在 frame 上绘制的画笔。 */
	private Graphics graphics;

	/** 画面上的控件。 */
	private PainterGroup painterGroup;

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

	/** 设置当前场景的标题与文本。 */
	public final void setStatus(String title, String text) {
		this.title = title;
		this.text = text;
	}

	/** 请求重画画面。 */
	public final void refresh() {
		postInvalidate();
	}

	/**
	 * 开始绘制一帧。
	 *
	 * @return 画笔，画面尚无大小时为null
	 */
	public final Graphics beginDraw() {
		return graphics;
	}

	/** 结束绘制，显示这一帧。 */
	public final void endDraw() {
		postInvalidate();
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
			g.setOrigin(0, 0);
			g.resetClip();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			graphics = new Graphics(new Canvas(frame));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}
}
