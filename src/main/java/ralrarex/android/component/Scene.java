/*
 * Keeps a list of Painter components and runs shared passes over them: layout and depth-ordered
 * screen handling in sortDepth, and drawing and painting from the last component to the first.
 * paint first marks every pooled ButtonSkin free, so skins obtained during one paint can be reused
 * on the next. When the rotation changes, animateRotation draws the scene into one of two square
 * offscreen buffers, lays it out again into the other, and draws them rotated and scaled on the
 * view with easing until the turn ends. The buffers are sized to the larger screen edge, so either
 * orientation fits.
 */
package ralrarex.android.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.view.KeyEvent;

import java.util.Vector;

import ralrarex.android.anim.Easing;
import ralrarex.android.scene.SceneManager;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.OffscreenBuffer;
import ralrarex.android.ui.GameView;

/**
 * A scene made of painters that are laid out, drawn and animated together,
 * including when the screen rotates.
 */
public abstract class Scene {

	/**
	 * Holds Painter objects; every pass casts its elements to Painter, so anything else added here
	 * throws ClassCastException.
	 */
	protected Vector components = new Vector();
	/**
	 * Scratch array reused by sortDepth; it grows to the total screen count and never shrinks, so
	 * entries past the current count may be stale.
	 */
	private Screen[] drawOrder = new Screen[0];

	/*
	 * Used to animate the transition from one screen orientation to another.
	 */
	private int lastRotation = -1;
	/**
	 * Two square buffers picked by rotation parity (rotation % 2); on a half turn both indices
	 * match and one buffer serves the whole animation.
	 */
	private OffscreenBuffer[] buffers;
	private Graphics[] canvases;
	/**
	 * Width and height of the scene drawn into each buffer; a width of 0 or less marks the buffer
	 * as not yet drawn.
	 */
	private int[][] sizes;
	/**
	 * Set once a buffer has been claimed during the current animation; both are cleared when an
	 * animation starts.
	 */
	private boolean[] dirty;
	private int frontIndex;
	private int backIndex;
	private boolean transitioning;

	/**
	 * Scratch array reused by computeBounds, so callers must read it before the next call.
	 */
	private int[] bounds = new int[4];

	/**
	 * Constructs a scene.
	 */
	protected Scene() {

		// Buffers are squares of the larger screen edge, so the scene fits either way round; e.g.
		// a 480x800 screen gives two 800x800 buffers.
		IApplication app = IApplication.getInstance();

		int largestEdge;

		if (app.getScreenWidth() > app.getScreenHeight())
			largestEdge = app.getScreenWidth();
		else
			largestEdge = app.getScreenHeight();

		this.buffers = new OffscreenBuffer[2];
		this.canvases = new Graphics[2];
		this.sizes = new int[this.buffers.length][2];
		this.dirty = new boolean[2];

		for (int i = 0; i < this.buffers.length; i++) {
			this.buffers[i] = OffscreenBuffer.create(largestEdge, largestEdge,
					false);
			this.canvases[i] = this.buffers[i].getGraphics();
		}
	}

	/**
	 * Returns x, y, width and height of the union of all component rectangles, or all zeros when
	 * there are none; e.g. painters at (10,20,100,50) and (50,0,30,30) give (10,0,100,70).
	 */
	private int[] computeBounds() {
		int[] rect = this.bounds;
		if (this.components.size() == 0) {
			rect[0] = rect[1] = rect[2] = rect[3] = 0;
		} else {
			int topX = Integer.MAX_VALUE;
			int topY = Integer.MAX_VALUE;
			int bottomX = Integer.MIN_VALUE;
			int bottomY = Integer.MIN_VALUE;

			/* Iterate over all of the components in the scene. */
			for (int i = 0; i < this.components.size(); i++) {
				/* Cache a reference to the current component. */
				final Painter painter = (Painter) this.components.elementAt(i);

				if (painter.getX() < topX)
					topX = painter.getX();
				if (painter.getY() < topY)
					topY = painter.getY();

				if (painter.getX() + painter.getWidth() > bottomX)
					bottomX = painter.getX() + painter.getWidth();
				if (painter.getY() + painter.getHeight() > bottomY)
					bottomY = painter.getY() + painter.getHeight();
			}
			rect[0] = topX;
			rect[1] = topY;
			rect[2] = (bottomX - topX);
			rect[3] = (bottomY - topY);
		}
		return rect;
	}

	/**
	 * Draws the components, from the last one to the first one.
	 *
	 * @param canvas
	 *            The graphics object to draw to.
	 */
	public final void
			draw(Graphics canvas) {
		/*
		 * Iterate over all of the components in the scene, and paint them.
		 */
		for (int i = this.components.size() - 1; i >= 0; i--) {
			((Painter) this.components.elementAt(i)).draw(canvas);
		}
	}

	/**
	 * Perform any layout updates here (such as rearranging components).
	 */
	protected abstract void
			layout();

	/**
	 * Lays out the components, sorts their screens by depth and passes the
	 * screens, from the deepest one down, to their nodes until one of them is
	 * handled.
	 */
	public final void
			sortDepth() {

		int i;

		// Layout runs first, so the screen counts and depths read below are current.
		for (i = 0; i < this.components.size(); i++) {
			((Painter) this.components.elementAt(i)).layout();
		}

		/*
		 * Iterate over all of the components in the scene, counting the screens
		 * and populating the render queue/draw sequence.
		 */
		int count = 0;
		for (i = 0; i < this.components.size(); i++) {
			Painter component = (Painter) this.components.elementAt(i);
			count += component.getScreenCount();
		}

		if (this.drawOrder.length < count) {
			this.drawOrder = new Screen[count];
		}

		count = 0;
		for (i = 0; i < this.components.size(); i++) {
			Painter component = (Painter) this.components.elementAt(i);
			for (int j = 0; j < component.getScreenCount(); j++) {
				this.drawOrder[count++] = component.getScreen(j);
			}
		}

		/* Use an appropriate sorting algorithm to sort by screen depth. */
		for (i = 0; i < count - 1; i++) {
			// Bubble sort, ascending by depth; the strict > keeps screens of equal depth in the
			// order they were gathered.
			for (int j = count - 1; j > i; j--) {
				if (this.drawOrder[j - 1].getDepth() > this.drawOrder[j]
						.getDepth()) {
					Screen temp = this.drawOrder[j];
					this.drawOrder[j] = this.drawOrder[j - 1];
					this.drawOrder[j - 1] = temp;
				}
			}
		}

		/*
		 * Iterate over all of the screens in the list, and pass each to be
		 * handled, until the system reports it has been handled.
		 */
		for (i = count - 1; i >= 0; i--) {
			// Walks from the highest depth down and stops at the first screen whose node returns
			// true, so screens of lower depth are not passed on in that case.
			final Screen screen = this.drawOrder[i];
			if (screen.node.handle(screen)) {
				break;
			}
		}

		// Resolve runs on every component, last to first, whether or not a screen was handled.
		for (i = this.components.size() - 1; i >= 0; i--) {
			((Painter) this.components.elementAt(i)).resolve();
		}
	}

	public final void
			animateRotation(boolean isImmediate) {

		IApplication app = IApplication.getInstance();
		final Scene scene = this;

		// Nothing happens unless the app allows rotation and reports a changed rotation;
		// lastRotation is only updated past these checks.
		if (!app.isRotatable())
			return;

		int oldRotation = this.lastRotation;

		if (!app.hasRotationChanged()) {
			return;
		}

		this.lastRotation = app.getRotation();

		// The first call only records the rotation (-1 means none yet), and an immediate call
		// records it without animating.
		if (oldRotation == -1
				|| oldRotation == app.getRotation()
				|| null == scene
				|| (isImmediate))
			return;

		// transitioning stays true until the finally block below, also on early returns and on
		// errors.
		this.transitioning = true;

		for (int i = 0; i < this.components.size(); i++) {
			((Painter) this.components.elementAt(i)).onRotationStart();
		}

		try {

			int newRotation = app.getRotation();

			if (null != this.buffers) {

				GameView view = GameView.getInstance();
				app = IApplication.getInstance();
				SceneManager sceneManager = app.getSceneManager();

				final boolean astralNew = Build.VERSION.SDK_INT >= 11;

				/* The bitmap based animation is only used before API level 11. */
				if (!astralNew) {

					// Buffers released by an earlier call are rebuilt here with OffscreenBuffer
					// allocation switched off; a failure releases them, and allocation is switched
					// back on either way.
					if (this.buffers[0] == null) {

						int largestEdge;

						if (app.getScreenWidth() > app.getScreenHeight())
							largestEdge = app.getScreenWidth();
						else
							largestEdge = app.getScreenHeight();

						this.buffers = new OffscreenBuffer[2];
						this.canvases = new Graphics[2];

						this.sizes = new int[this.buffers.length][2];
						this.dirty = new boolean[2];

						boolean allocActual = false;
						OffscreenBuffer.setAllocationEnabled(allocActual);

						try {
							for (int i = 0; i < this.buffers.length; i++) {
								this.buffers[i] = OffscreenBuffer.create(
										largestEdge, largestEdge, false);
								this.canvases[i] = this.buffers[i].getGraphics();
							}
						} catch (Throwable e) {
							releaseBuffers();
						} finally {
							OffscreenBuffer.setAllocationEnabled(true);
						}
					}

					// Both buffers start empty and unclaimed for each animation.
					for (int i = 0; i < this.sizes.length; i++) {
						this.sizes[i][0] = this.sizes[i][1] = 0;
						this.dirty[i] = false;
					}

					int scaledWidth = view.getWidth();
					int scaledHeight = view.getHeight();

					// Equal parity means a half turn: the start size swaps width and height and
					// the view is cleared to black, returning if no drawing surface is available.
					if (oldRotation % 2 == newRotation % 2) {
						scaledHeight = view.getWidth();
						scaledWidth = view.getHeight();

						Graphics g = view.beginDraw();
						if (g == null)
							return;
						g.setColor(0, 0, 0);
						g.fillRect(0.0F, 0.0F, view.getWidth(), view.getHeight());
						view.endDraw();
					}
					// frontIndex holds the old scene and backIndex the new one; they are the same
					// when both rotations have the same parity.
					this.frontIndex = oldRotation % 2;
					this.backIndex = newRotation % 2;

					this.dirty[this.frontIndex] = true;

					OffscreenBuffer buffer = this.buffers[this.frontIndex];
					Graphics canvas = this.canvases[this.frontIndex];
					int[] size = this.sizes[this.frontIndex];

					int[] bounds;
					// The old scene is drawn into the front buffer at its current layout, clipped
					// to its bounds, before any new layout runs.
					bounds = computeBounds();
					size[0] = bounds[2];
					size[1] = bounds[3];

					if (null != (canvas = view.pushTarget(canvas))) {
						if (null != sceneManager)
							sceneManager.invalidate();
						canvas.setColor(0, 0, 0);
						canvas.fillRect(0.0F, 0.0F, buffer.getWidth(),
								buffer.getHeight());
						canvas.setClip(0, 0, size[0], size[1]);
						drawAll(canvas);
						view.popTarget(canvas);
						canvas.reset();
					}

					// startAngle is old minus new rotation in degrees, and delta the signed
					// shortest turn back to 0; e.g. old 1, new 0 gives startAngle 90 and delta
					// -90.
					int startAngle = oldRotation * 90 - newRotation * 90;
					float delta = 0 - startAngle;

					if (delta < 0)
						delta += 360;
					if (delta > 180)
						delta -= 360;

					// Duration scales at 1300 ms per 180 degrees, so 90 degrees gives 650 ms, and
					// it is then capped at 650.
					int duration = (int) java.lang.Math.abs(delta) * 1300 / 180;

					/*
					 * Cap the transition time at that of a 90 degree turn.
					 */
					if (duration > 650)
						duration = 650;

					int halfDuration = duration / 2;

					long startTime = System.currentTimeMillis();

					float angle = startAngle;
					int fromHeight = scaledWidth;
					int fromWidth = scaledHeight;

					// One frame is drawn per pass until the scene manager asks to exit, the app
					// quits, drawing fails or the time runs out.
					while (!sceneManager.isExitRequested()) {

						// A further rotation during the animation restarts it from the current
						// angle toward the newest rotation, with a fresh duration and layout,
						// starting from the size reached so far.
						if (newRotation != app.getRotation()) {

							this.lastRotation = app.getRotation();

							if (newRotation % 2 == app.getRotation() % 2) {
								Graphics g = view.beginDraw();
								if (g == null)
									break;
								g.setColor(0, 0, 0);
								g.fillRect(0.0F, 0.0F, view.getWidth(),
										view.getHeight());
								view.endDraw();
							}

							this.backIndex = this.lastRotation % 2;

							// E.g. angle 45 with newRotation 0 and a new rotation 3 gives
							// startAngle 45 - 270 = -225 and delta 225 - 360 = -135.
							startAngle = (int) angle
									- ((this.lastRotation - newRotation) * 90);
							delta = 0 - startAngle;

							if (delta < 0)
								delta += 360;
							if (delta > 180)
								delta -= 360;

							duration = (int) java.lang.Math.abs(delta) * 1300
									/ 180;

							/*
							 * Cap the transition time at that of a 90 degree
							 * turn.
							 */
							if (duration > 650)
								duration = 650;

							halfDuration = duration / 2;

							newRotation = this.lastRotation;

							layout();

							startTime = System.currentTimeMillis();

							/* Continue from the size reached so far. */
							fromHeight = scaledHeight;
							fromWidth = scaledWidth;
						}

						// The back buffer is claimed once per animation after layout for the new
						// orientation, and it is drawn only if its size is still unset.
						if (!this.dirty[this.backIndex]) {

							layout();

							this.dirty[this.backIndex] = true;

							if (this.sizes[this.backIndex][0] <= 0) {
								buffer = this.buffers[this.backIndex];
								canvas = this.canvases[this.backIndex];
								size = this.sizes[this.backIndex];

								bounds = computeBounds();

								final int width = bounds[2];
								final int height = bounds[3];

								if (null != (canvas = view.pushTarget(canvas))) {
									if (null != sceneManager)
										sceneManager.invalidate();
									canvas.setColor(0, 0, 0);
									canvas.fillRect(0.0F, 0.0F, buffer.getWidth(),
											buffer.getHeight());
									canvas.setClip(0, 0, width, height);
									drawAll(canvas);
									view.popTarget(canvas);
									canvas.reset();
								}
								size[0] = width;
								size[1] = height;
							}
						}

						/* Handle abort of this transition animation. */
						if (app.isQuitting())
							break;

						Graphics gc = view.beginDraw();

						if (gc == null) {
							// Abort processing on exit or error.
							break;
						}

						int elapsed;
						boolean rotatedAgain = false;
						boolean abort = false;

						try {

							elapsed = (int) (System.currentTimeMillis() - startTime);

							int index;

							// The first half eases the size and angle halfway from the start
							// toward the target; the second half finishes both and makes the back
							// buffer the front.
							if (elapsed < halfDuration) {
								scaledWidth = Easing.ease(
										fromWidth,
										(view.getWidth() - fromWidth) / 2 + fromWidth,
										halfDuration, elapsed, -90);
								scaledHeight = Easing.ease(
										fromHeight,
										(view.getHeight() - fromHeight) / 2 + fromHeight,
										halfDuration, elapsed, -90);
								angle = Easing.easef(startAngle, startAngle
										+ delta / 2.0F, halfDuration, elapsed,
										-90.0F);

								index = this.frontIndex;
							} else {
								scaledWidth = Easing.ease(
										(view.getWidth() - fromWidth) / 2 + fromWidth,
										view.getWidth(), halfDuration,
										elapsed - halfDuration, 90);
								scaledHeight = Easing.ease(
										(view.getHeight() - fromHeight) / 2 + fromHeight,
										view.getHeight(), halfDuration,
										elapsed - halfDuration, 90);
								angle = Easing.easef(startAngle + delta / 2.0F,
										startAngle + delta, halfDuration,
										elapsed - halfDuration, 90.0F);

								index = this.backIndex;
								this.frontIndex = this.backIndex;
							}

							/* Use the other buffer while this one is still empty. */
							if (this.sizes[index][0] <= 0) {
								index++;
								index %= 2;
							}

							size = this.sizes[index];
							buffer = this.buffers[index];

							gc.setColor(0, 0, 0);
							gc.fillRect(0.0F, 0.0F, view.getWidth(), view.getHeight());

							// The bitmap is centred on its origin, scaled to the eased size,
							// rotated by angle and moved to the view centre, in that order; e.g.
							// an 800x480 scene eased to 400x240 is scaled by 0.5 each way.
							Canvas nc = (Canvas) gc.getCanvas();

							Matrix m = new Matrix();
							m.postTranslate(-size[0] / 2, -size[1] / 2);
							m.postScale((float) scaledWidth / size[0],
									(float) scaledHeight / size[1]);
							m.postRotate(angle);
							m.postTranslate(view.getWidth() / 2,
									view.getHeight() / 2);

							Paint paint = new Paint();
							paint.setFilterBitmap(true);

							nc.drawBitmap((Bitmap) buffer.getBitmap(), m, paint);

							/*
							 * If the orientation changed again, restart the
							 * animation from the current state.
							 */
							if (newRotation != app.getRotation()) {
								rotatedAgain = true;

								if (newRotation % 2 == app.getRotation() % 2) {
									Graphics g = view.beginDraw();
									if (g != null) {
										g.setColor(0, 0, 0);
										g.fillRect(0.0F, 0.0F, view.getWidth(),
												view.getHeight());
										view.endDraw();
									} else {
										abort = true;
									}
								}
							}

						} finally {

							// endDraw runs for the frame begun above even when drawing throws.
							view.endDraw();
						}

						if (abort)
							break;

						// A new rotation seen after drawing skips the end check, so the next pass
						// restarts the animation from the current state.
						if (rotatedAgain)
							continue;

						/*
						 * Test to see if we have reached the end of the
						 * transition.
						 */
						if (elapsed >= duration)
							break;
					}
				} else {
					// From API level 11 the buffers are released and the rotation is not animated.
					releaseBuffers();
				}
			}

		} catch (Throwable e) {
			// Any failure just ends the animation.
		} finally {

			this.transitioning = false;
		}
	}

	public void
			drawAll(Graphics canvas) {
		for (int i = this.components.size() - 1; i >= 0; i--) {
			((Painter) this.components.elementAt(i)).drawAll(canvas);
		}
	}

	/**
	 * Same as a non-immediate animateRotation, so after a rotation change it returns only once the
	 * animation loop ends.
	 */
	public final void
			refresh() {
		this.animateRotation(false);
	}

	/**
	 * @param canvas
	 */
	public void
			drawDebugOutlines(Graphics canvas) {

		// Each screen is drawn as a filled cyan box with a red outline at the component position
		// plus the screen offset, both scaled by the component's scale percent; e.g. 150 percent
		// maps screen x 20 to 30.
		for (int i = 0; i < this.components.size(); i++) {
			final Painter component = (Painter) this.components.elementAt(i);

			final double scale = (double) component.getScalePercent() / 100;

			for (int j = component.getScreenCount() - 1; j >= 0; j--) {
				final Screen screen = (Screen) component.getScreen(j);

				canvas.setColor(0, 0xff, 0xff);

				canvas.setStroke(1, 0x20, 0xdf);

				canvas.fillRect(component.getX() + (int) (screen.x * scale),
						component.getY() + (int) (screen.y * scale),
						(int) (screen.width * scale) - 0,
						(int) (screen.height * scale) - 0);

				canvas.flush();

				canvas.setColor(0xff, 0x0, 0);

				canvas.drawRect(component.getX() + (int) (screen.x * scale),
						component.getY() + (int) (screen.y * scale),
						(int) (screen.width * scale) - 1,
						(int) (screen.height * scale) - 1);
			}
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect every later pass.
	 */
	public final Vector
			getComponents() {
		return this.components;
	}

	public final void
			onEnd(int code) {
		for (int i = this.components.size() - 1; i >= 0; i--) {
			((Painter) this.components.elementAt(i)).onEnd();
		}
	}

	public final void
			onPause() {
		for (int i = this.components.size() - 1; i >= 0; i--) {
			((Painter) this.components.elementAt(i)).onPause();
		}
	}

	/**
	 * 
	 * @param canvas
	 */
	public final void
			paint(Graphics canvas) {

		// A skin kept from an earlier paint can be handed out again and reset by
		// ButtonSkin.obtain, so components need to obtain their skins anew on each paint.
		for (int i = 0; i < ButtonSkin.pool.size; i++) {
			((ButtonSkin) ButtonSkin.pool.items[i]).inUse = false;
		}

		for (int i = this.components.size() - 1; i >= 0; i--) {
			((Painter) this.components.elementAt(i)).paint(canvas);
		}
	}

	public final void
			releaseBuffers() {

		// Checking only the first buffer is enough because both are released together; afterwards
		// the arrays hold nulls, which animateRotation detects to rebuild them.
		if (this.buffers != null && this.buffers[0] != null) {

			for (int i = this.buffers.length - 1; i >= 0; i--) {

				if (this.canvases[i] != null) {
					this.canvases[i].release();
				}
				this.canvases[i] = null;

				if (this.buffers[i] != null) {
					this.buffers[i].release();
				}
				this.buffers[i] = null;
			}
		}
	}

	/**
	 * 
	 * @param keyCode
	 * @param event
	 */
	public final void
			dispatchKeyDown(int keyCode, KeyEvent event) {
		for (int i = this.components.size() - 1; i >= 0; i--) {
			this.components.elementAt(i);
		}
	}

	/**
	 * 
	 * @param keyCode
	 * @param event
	 */
	public final void
			dispatchKeyUp(int keyCode, KeyEvent event) {
		for (int i = this.components.size() - 1; i >= 0; i--) {
			this.components.elementAt(i);
		}
	}

	/**
	 * 
	 * @param keyCode
	 */
	public final void
			dispatchTouchUp(int keyCode) {
		for (int i = this.components.size() - 1; i >= 0; i--) {
			this.components.elementAt(i);
		}
	}
}
