// Stand-in for android.support.v4.widget.SwipeRefreshLayout (support-v4 r7 predates it): holds one
// child filling it; a downward drag past a threshold while the child is scrolled to its top starts
// a refresh: isRefreshing() turns true, a bar in the first scheme colour shows along the top, and
// OnRefreshListener.onRefresh() is called. setRefreshing(false) ends it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private final int touchSlop;
    private final float triggerDistance;
    private final float barHeight;
    private final Paint paint = new Paint();

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 120 * density;
        barHeight = 4 * density;
        paint.setColor(0xFF33B5E5);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** The colour resources of the progress bar; the first one is drawn. */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        paint.setColor(getContext().getColor(colorRes1));
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canStartPull() {
        View child = getChildAt(0);
        return isEnabled() && !refreshing && child != null && !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (ev.getY() - downY > touchSlop) {
                dragging = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return canStartPull();
        case MotionEvent.ACTION_MOVE:
            if (canStartPull() && ev.getY() - downY > triggerDistance) {
                dragging = false;
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            return true;
        default:
            dragging = false;
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        if (child != null) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            canvas.drawRect(0, 0, getWidth(), barHeight, paint);
        }
    }
}
