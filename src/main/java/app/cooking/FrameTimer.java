package app.cooking;

import app.core.ArrayUtil;
import ralrarex.android.event.EventQueue;
import ralrarex.android.scene.Scene;
import ralrarex.android.scene.SceneManager;
import ralrarex.android.ui.InputManager;

public final class FrameTimer extends SceneManager {
	private int prevKind = -1;
	private long timestamp;
	private long currentTime = System.currentTimeMillis();
	private boolean throttled;
	private int phaseRemaining;
	private int prevCount = -1;
	private int tickCount;
	private int fps = 1;
	private int secondCount;
	/**
	 * Stored as the limit plus one: setTargetFps(20) keeps 21, getFpsLimit() returns 20, and each
	 * frame lasts 1000 / 21 = 47 ms.
	 */
	private int targetFps = 21;
	private static FrameTimer timer = null;
	private int prevValue;
	private int phase;
	/** Passes of the main loop in a row that drew no frame. */
	private int idleSteps;

	protected FrameTimer() {
	}

	public final int getFps() {
		return this.fps;
	}

	public static FrameTimer getInstance() {
		if (timer == null) {
			timer = new FrameTimer();
		}
		return timer;
	}

	@Override
	protected final void onPrepare() {
		super.onPrepare();
		Scene scene = peek();
		if (scene.getSceneId() == 4) {
			CookingScreen pharse = (CookingScreen) scene;
			// The same scene 4 comes back with mode2 0 both times but a different depth.
			if ((scene.getSceneId() == this.prevKind) && (pharse.mode2 == 0) && (pharse.mode2 == this.prevCount) && (pharse.depth != this.prevValue)) {
				pharse.buyCount = 5;
			}
			if ((this.prevKind == 2) && (pharse.mode2 == 0)) {
				pharse.elapsedTime = System.currentTimeMillis();
			}
			this.prevCount = pharse.mode2;
			this.prevValue = pharse.depth;
		}
		this.prevKind = scene.getSceneId();
	}

	// Waits out the rest of the frame while dispatching input events, then updates the FPS counter.
	@Override
	protected final void restoreFocus() {
		ArrayUtil state = ArrayUtil.getInstance();
		int i = this.targetFps;
		state.tick();
		// Integer division; targetFps must stay above 0 or this throws.
		int frameMillis = 1000 / i;
		if (!(this.throttled)) {
			try {
				EventQueue eventq = InputManager.getInstance().getEventQueue();
				// Spins while dispatching input until the frame budget since the previous frame
				// end has passed. Any exception ends the wait early.
				for (; System.currentTimeMillis() - this.currentTime < frameMillis;) {
					Thread.sleep(0L);
					eventq.dispatch();
				}
			} catch (Exception localException) {
			}
		}
		this.currentTime = System.currentTimeMillis();
		long elapsed = System.currentTimeMillis() - this.currentTime;
		if (elapsed < 0L)
			elapsed = frameMillis;
		// fps is the number of frames counted over at least one second, never below 1.
		if (System.currentTimeMillis() - this.timestamp >= 1000L) {
			this.fps = this.secondCount;
			if (this.fps <= 0)
				this.fps = 1;
			this.secondCount = 0;
			this.timestamp = System.currentTimeMillis();
		} else {
			this.secondCount += 1;
		}
		int current = this.phase;
		// Phase 1 moves to 2 on the next frame; phase 2 counts phaseRemaining down and returns to
		// 0 at or below zero.
		if (current == 1)
			this.phase = 2;
		else if (current == 2) {
			this.phaseRemaining = (int) (this.phaseRemaining - elapsed);
			if (this.phaseRemaining <= 0) {
				this.phase = 0;
				this.phaseRemaining = 0;
			}
		}
		this.tickCount = (this.tickCount + 1) % 2147483647;
		super.restoreFocus();
	}

	public final void setTargetFps(int i) {
		this.targetFps = (i + 1);
	}

	/**
	 * Starts one pass of the main loop (one step of the stack): returns the number of frames drawn
	 * so far, for endFrame.
	 */
	public final int beginFrame() {
		return this.tickCount;
	}

	/**
	 * Ends one pass of the main loop. A pass that drew no frame right after another that drew none
	 * (a scene that stays loading) waits out a frame while dispatching input, as restoreFocus does,
	 * so such a scene still gets its keys and the loop does not spin.
	 */
	public final void endFrame(int frame) {
		if (frame != this.tickCount) {
			this.idleSteps = 0;
			return;
		}
		this.idleSteps++;
		if (this.idleSteps < 2) {
			return;
		}
		long start = System.currentTimeMillis();
		try {
			EventQueue eventq = InputManager.getInstance().getEventQueue();
			while (System.currentTimeMillis() - start < 1000 / this.targetFps) {
				Thread.sleep(1L);
				eventq.dispatch();
			}
		} catch (Exception localException) {
		}
	}

	/** True while the measured rate keeps up with the limit set by setTargetFps. */
	public final boolean isSmooth() {
		return this.fps >= getFpsLimit();
	}

	public final int getFpsLimit() {
		return this.targetFps - 1;
	}
}
