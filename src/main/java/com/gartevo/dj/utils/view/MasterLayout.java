package com.gartevo.dj.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The play button of a recorded clip: a play triangle; while playing (animation()) a stop square
 * with a ring that cusview fills as the clip plays (setupprogress 0-100); reset() returns to
 * play.
 */
public class MasterLayout extends FrameLayout {

	public CusImage cusview;

	private boolean playing = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public MasterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setColor(Color.rgb(0x48, 0x84, 0xca));
		paint.setStyle(Paint.Style.FILL);
		cusview = new CusImage(context);
		addView(cusview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the playing state with an empty ring.
	 */
	public void animation() {
		playing = true;
		cusview.setupprogress(0);
		invalidate();
	}

	/**
	 * Back to the play triangle with no progress.
	 */
	public void reset() {
		playing = false;
		cusview.setupprogress(0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) / 3f;
		if (playing) {
			canvas.drawRect(cx - r * 0.8f, cy - r * 0.8f, cx + r * 0.8f, cy + r * 0.8f, paint);
		} else {
			path.reset();
			path.moveTo(cx - r * 0.7f, cy - r);
			path.lineTo(cx + r, cy);
			path.lineTo(cx - r * 0.7f, cy + r);
			path.close();
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * The progress ring.
	 */
	public static class CusImage extends View {
		private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();
		private int progress = 0;

		public CusImage(Context context) {
			super(context);
			ringPaint.setStyle(Paint.Style.STROKE);
		}

		public void setupprogress(int progress) {
			this.progress = Math.max(0, Math.min(100, progress));
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float stroke = Math.min(getWidth(), getHeight()) / 16f;
			ringPaint.setStrokeWidth(stroke);
			oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
			ringPaint.setColor(Color.LTGRAY);
			canvas.drawArc(oval, 0, 360, false, ringPaint);
			ringPaint.setColor(Color.rgb(0x48, 0x84, 0xca));
			canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
		}
	}
}
