/*
 * Draws a pale screen with a blue START button in the middle, and calls main.startActivity() when
 * a touch is lifted anywhere on the view.
 */
package com.braronia.dnasdw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** The launcher's screen: a tap opens the other app's main activity through {@link Main#startActivity()}. */
public class MainView extends View {
	private final Main main;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MainView(Main main) {
		super(main);
		this.main = main;
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(244, 253, 255));
		paint.setColor(Color.rgb(40, 90, 160));
		// The button spans the middle half of the width and is 120 px tall, centred vertically.
		canvas.drawRect(getWidth() / 4f, getHeight() / 2f - 60, getWidth() * 3 / 4f, getHeight() / 2f + 60, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("START", getWidth() / 2f, getHeight() / 2f + 16, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			main.startActivity();
		}
		// Returning true claims the gesture at ACTION_DOWN, so the later ACTION_UP is delivered
		// here.
		return true;
	}
}
