/* Stand-in for jfeinstein SlidingMenu: the menu view lies behind the content view; the content slides
 * right (width minus the behind offset) to show it, by showMenu/showContent/toggle or by a horizontal
 * drag where the touch mode allows, with the shadow, fade and behind scroll scale set here. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int touchMargin;
	private Drawable shadow;
	private int shadowWidth;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private float behindScrollScale = 0.33f;
	private OnOpenListener onOpenListener;
	private boolean menuShowing;
	private float offset; // how far the content has slid right
	private float downX, downY, lastX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setBehindOffset(int pixels) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = pixels;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		slideTo(menuWidth());
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - ((LayoutParams) behind.getLayoutParams()).rightMargin);
	}

	private void slideTo(float x) {
		offset = Math.max(0, Math.min(menuWidth(), x));
		above.setTranslationX(offset);
		behind.setTranslationX(-(menuWidth() - offset) * behindScrollScale);
		behind.setVisibility(offset > 0 || menuShowing ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		slideTo(menuShowing ? menuWidth() : 0);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		int width = menuWidth();
		if (child == behind && fadeEnabled && width > 0 && offset > 0) {
			fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1 - offset / width)), 0, 0, 0));
			canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
		} else if (child == above && shadow != null && shadowWidth > 0 && offset > 0) {
			shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
			shadow.draw(canvas);
		}
		return more;
	}

	/** A horizontal drag opens (or, with the menu showing, closes) the menu. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && slidingEnabled && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (menuShowing ? dx < 0 : dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN
						|| touchModeAbove == TOUCHMODE_MARGIN && downX < touchMargin))) {
			dragging = true;
			lastX = ev.getX();
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// with the menu open, a touch on the content belongs to the menu (a tap closes it)
			return slidingEnabled && menuShowing && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return slidingEnabled;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				slideTo(offset + ev.getX() - lastX);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (offset > menuWidth() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return false;
	}
}
