/*
 * Replacement for the rotary knob view of the it.beppi knob library, which no registry serves:
 * a round View with 30 states around its face. Turning it with a finger moves its state, which
 * wraps from the last state to the first (29 to 0) and back, and tells the listener.
 */
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Knob extends View {

	public interface OnStateChanged {
		void onState(int state);
	}

	private final int numberOfStates = 30;
	private int state;
	private OnStateChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Knob(Context context) {
		super(context);
	}

	public Knob(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setState(int newState) {
		newState = ((newState % numberOfStates) + numberOfStates) % numberOfStates;
		if (newState == state) {
			return;
		}
		state = newState;
		invalidate();
		if (listener != null) {
			listener.onState(state);
		}
	}

	public int getState() {
		return state;
	}

	public void setOnStateChanged(OnStateChanged listener) {
		this.listener = listener;
	}

	/** The state under the finger: state 0 points up, states go clockwise. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			int s = (int) Math.round((angle + 360) % 360 / (360.0 / numberOfStates));
			setState(s);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		double a = Math.toRadians(state * 360.0 / numberOfStates);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Math.max(3, r / 8));
		canvas.drawLine(cx, cy, cx + (float) (Math.sin(a) * r * 0.8), cy - (float) (Math.cos(a) * r * 0.8), paint);
	}
}
