package com.gartevo.dj.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round text avatar: the name (or its first characters) in white on a filled circle of the
 * colour given by setBackgroundColor.
 */
public class CircleView extends TextView {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(Color.GRAY);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setSingleLine(true);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	}

	/**
	 * Colours the circle; the corners outside it stay transparent.
	 */
	@Override
	public void setBackgroundColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
		super.onDraw(canvas);
	}
}
