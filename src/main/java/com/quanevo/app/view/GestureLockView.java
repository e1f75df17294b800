/*
 * A 3x3 pattern lock view. Touch events add grid points to an ordered selection, and lifting the
 * finger turns that selection into a digit string. In verify mode the string is compared with the
 * given password and the callback reports success or failure; otherwise it is passed on as new
 * input. onDraw paints the points and lines from the same selection. The selection stays on screen
 * until clearGesture runs or a new touch starts.
 */
package com.quanevo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：依次连接的点(1-9)组成密码
 */
public class GestureLockView extends View {

	private final boolean verify;
	private final String password;
	private final GestureListener.GestureCallback callback;
	/**
	 * Point indices 0-8, numbered row by row, in touch order; the contains check keeps out
	 * duplicates.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean touching;
	/**
	 * Set by a failed verify so points and lines draw red until the next clear.
	 */
	private boolean wrong;
	private float touchX;
	private float touchY;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			selected.clear();
			wrong = false;
			invalidate();
		}
	};

	public GestureLockView(Context context, boolean verify, String password, GestureListener.GestureCallback callback) {
		super(context);
		this.verify = verify;
		this.password = password;
		this.callback = callback;
		paint.setStrokeWidth(8);
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 延时清除手势，0为立即清除
	 */
	public void clearGesture(long delayMs) {
		// Any pending delayed clear is cancelled first, so an earlier request cannot wipe a newer
		// gesture.
		removeCallbacks(clearTask);
		if (delayMs == 0) {
			clearTask.run();
		} else {
			postDelayed(clearTask, delayMs);
		}
	}

	private float centerX(int point) {
		// Centre of the point's cell: point 5 is column 2, so x = 2.5 * width / 3.
		return (point % 3 + 0.5f) * getWidth() / 3;
	}

	private float centerY(int point) {
		return (point / 3 + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		// On a 360-pixel square the radius is 30 and a touch within 60 of a centre selects that
		// point. Centres are 120 apart, so neighbouring hit areas only touch.
		return Math.min(getWidth(), getHeight()) / 12f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearGesture(0);
			touching = true;
			// 按下处的点同样计入，继续执行下面的移动处理
		case MotionEvent.ACTION_MOVE:
			for (int point = 0; point < 9; point++) {
				// Every unselected point within reach joins. If one event reaches several, they
				// join in index order.
				if (!selected.contains(point) && Math.hypot(touchX - centerX(point), touchY - centerY(point)) < radius() * 2) {
					selected.add(point);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// A touch that hit no point reports nothing to the callback.
			if (!selected.isEmpty()) {
				finishGesture();
			}
			break;
		}
		invalidate();
		return true;
	}

	private void finishGesture() {
		StringBuilder pattern = new StringBuilder();
		for (int point : selected) {
			// Indices become digits 1-9, so the selection 0, 3, 6 yields "147".
			pattern.append(point + 1);
		}
		if (!verify) {
			callback.onGestureInput(pattern.toString());
		} else if (pattern.toString().equals(password)) {
			callback.onVerifySuccess();
		} else {
			wrong = true;
			callback.onVerifyFailed();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineColor = wrong ? Color.RED : Color.rgb(0x19, 0x76, 0xD2);
		for (int point = 0; point < 9; point++) {
			boolean on = selected.contains(point);
			paint.setColor(on ? lineColor : Color.GRAY);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(centerX(point), centerY(point), radius(), paint);
		}
		paint.setColor(lineColor);
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)), centerX(selected.get(i)), centerY(selected.get(i)), paint);
		}
		// While the finger is down, a loose line runs from the last selected point to the touch
		// position.
		if (touching && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
	}
}
