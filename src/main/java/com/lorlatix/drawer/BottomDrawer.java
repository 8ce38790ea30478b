/*
 * A drawer that rises from the bottom of the screen and changes its height as the user drags it up
 * or down. Its height is the available screen height minus a top offset, mTopSpaceCopy, which
 * dragging moves between mTopSpace (full height) and mMaxTopSpace (mBottomSpace tall) before each
 * relayout. onInterceptTouchEvent decides when the drawer takes a drag away from its
 * BorderScrollView child, and onTouchEvent applies the drag and, on release, starts a
 * ValueAnimator to the top or bottom depending on the last move's direction. State and PosState
 * follow these phases, and the Callback is told when a drag or animation ends.
 */
package com.lorlatix.drawer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.galrazo.viewlibrary.R;

/**
 * 从底部滑出的抽屉，上下滑动切换高度
 * 
 */
public class BottomDrawer extends RelativeLayout {
	private static final String TAG = BottomDrawer.class.getCanonicalName()
			.toString();
	private Callback callback;
	float downY;
	int mPointerId;
	private int mContentId;
	private Interpolator mInterpolator;// 插值器，可以控制动画的渐变效果
	private int mDuration;// 每次平滑滚动的时间
	private int mAvailableHeight;// 抽屉可允许的最大高度
	private int mTopSpace = 0;// 到顶部的距离
	/**
	 * The working top offset; measured height is mAvailableHeight minus this value.
	 */
	private int mTopSpaceCopy = 0;// 产生的一个副本，用来存在滑动的值
	private int mMaxTopSpace = 0;// 底部到顶部的距离
	private int mBottomSpace = 0;// 底部到底部的距离
	private int mContentHeight = 0;// 内容的高度
	private int mContentInitHeight = 0;// 第一次设置时的高度，要减去y值
	private int mBottomLayoutHeight = 0;// 最底部的高度
	private int mTouchSlop = 0;// 触发滑动的最小距离
	private float mStartY;// 点击事件时记录的y值
	private float mDeltaY;// 滑动过程中afterY - beforeY
	private boolean mHasInited = false;// 是否已经初始化

	private BorderScrollView mBorderScrollView;

	private boolean mCanChangeLayout = true;// 是否允许通过滑动改变布局高度

	private State mState;// 控件的3种状态
	private PosState mPosState;// 控件的3种展示位置

	public enum State {
		READY, SCROLLING, ANIMATING
	}

	public enum PosState {
		TOP, MIDDLE, BOTTOM
	}

	public BottomDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		RuntimeException e = null;

		setLongClickable(false);

		// Attributes are read by position: 0 top space, 2 bottom space, 3 bottom layout height, 4
		// animation duration, 5 content child id. A missing space is -1, which turns off the
		// matching branch in onMeasure.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.BottomDrawer);
		mTopSpace = ta.getDimensionPixelSize(0, -1);
		mTopSpaceCopy = mTopSpace;
		mBottomSpace = ta.getDimensionPixelSize(2, -1);
		mBottomLayoutHeight = ta.getDimensionPixelSize(3, 0);
		mDuration = ta.getInteger(4, 750);
		mContentId = ta.getResourceId(5, 0);
		if (mContentId == 0) {
			e = new IllegalArgumentException(
					ta.getPositionDescription()
							+ ": The content attribute is required and must refer to a valid child.");
		}
		ta.recycle();

		// The exception is held until after recycle so the TypedArray is released before throwing.
		if (e != null) {
			throw e;
		}

		mState = State.READY;
		mPosState = PosState.TOP;

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// 获取屏幕高度，状态栏根据手机品牌而定
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int statusBarHeight = getStatusBarHeight();
		// For example a 1920 px screen, a 150 px bottom layout and a 72 px status bar give 1698
		// px.
		mAvailableHeight = dm.heightPixels - (mBottomLayoutHeight + statusBarHeight);

	}

	public boolean isCanChangeLayout() {
		return mCanChangeLayout;
	}

	public void setCanChangeLayout(boolean mCanChangeLayout) {
		this.mCanChangeLayout = mCanChangeLayout;
	}

	public State getState() {
		return mState;
	}

	public PosState getPosState() {
		return mPosState;
	}

	public void setPosState(PosState posState) {
		this.mPosState = posState;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 判断内容的height是否是最高，是最高则返回true
	 * 
	 * @return
	 */
	public boolean isInitHeight() {
		return mContentHeight == mContentInitHeight ? true : false;
	}

	/**
	 * 判断内容是否到最下面，即隐藏
	 * 
	 * @return
	 */
	public boolean isMinHeight() {
		return mContentHeight == mBottomSpace ? true : false;
	}

	/**
	 * 获得当前状态栏的高度
	 * 
	 * @return
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// Returns 0 when the platform has no such dimension.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content child must be a BorderScrollView, since interception reads its border state.
		mBorderScrollView = (BorderScrollView) findViewById(mContentId);
		if (mBorderScrollView == null) {
			String name = getResources().getResourceEntryName(mContentId);
			throw new RuntimeException(
					"Your Panel must have a child View whose id attribute is 'R.id."
							+ name + "'");
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mTopSpace >= 0 && mAvailableHeight >= 0) {
			if (!mHasInited) {
				// 这里初始化一次，值赋值一次，因为mContentHeight需要修改,且这个值不能改
				mContentInitHeight = mAvailableHeight - mTopSpace;
				mHasInited = true;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mAvailableHeight
					- mTopSpaceCopy, MeasureSpec.EXACTLY);
		}
		if (mBottomSpace >= 0) {
			// With a 200 bottom space this is 1498, which leaves the drawer exactly mBottomSpace
			// tall, the height isMinHeight tests for.
			mMaxTopSpace = mAvailableHeight - mBottomSpace;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 每次onLayout都返回该控件的整体高度，该高度在变
		// 因此保存滑动而变化的值
		mContentHeight = getHeight();
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean isIntercept = false;
		if (!mCanChangeLayout) {// 如果不能改变布局的大小，则不进行拦截
			return isIntercept;
		}
		int action = e.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// DOWN is never intercepted, so the child still receives the gesture start.
			mStartY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentY = e.getRawY();
			if (currentY - mStartY <= 0 && isInitHeight()) {// 手指上滑
				isIntercept = false;
			}
			if (currentY - mStartY > 0 && isInitHeight()
					&& mBorderScrollView.borderState == BorderScrollView.BorderState.TOP) {// 手指下滑,且内容已经是最高了
				isIntercept = true;
			}
			if (!isInitHeight()) {// 内容不是最高高度时，拦截点击事件，自己处理滑动
				isIntercept = true;
			}
			// Restarting from the point of interception makes the first delta in onTouchEvent
			// cover only movement after the drawer took over.
			if (isIntercept) {
				mStartY = currentY;
			}

			break;

		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!mCanChangeLayout) {// 如果不能改变布局的大小，则不进行响应
			return true;
		}
		int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mStartY = e.getRawY();
			Log.d(TAG, "mStartY is : " + mStartY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == State.ANIMATING) {
				break;
			}
			// 标记为正在滑动
			mState = State.SCROLLING;
			float mCurrentY = e.getRawY();
			mDeltaY = mCurrentY - mStartY;
			// The compound assignment truncates the float sum to an int; a downward drag (positive
			// delta) raises the offset and shrinks the drawer.
			mTopSpaceCopy += mDeltaY;
			// Clamps to [mTopSpace, mMaxTopSpace], e.g. 290 becomes 300 and 1510 becomes 1498 with
			// the values above.
			mTopSpaceCopy = mTopSpaceCopy <= mTopSpace ? mTopSpace
					: mTopSpaceCopy;// 避免高度过大，越界刷新
			mTopSpaceCopy = mTopSpaceCopy >= mMaxTopSpace ? mMaxTopSpace
					: mTopSpaceCopy;
			requestLayout();
			mStartY = mCurrentY;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.e(TAG, mState.toString());
			if (mState == State.ANIMATING) {
				break;
			}
			Log.e(TAG, "mDeltaY is : " + mDeltaY);
			// Direction comes from the last move's delta; the two conditions exclude each other,
			// so at most one animation starts.
			if (mDeltaY < 0 && !isInitHeight()) {// 手指上滑处理
				startSmoothToTopAnimation();// 调用平滑滚动
			}
			if (mDeltaY >= 0 && !isMinHeight()) {
				startSmoothToBottomAnimation();
			}
			// 滑动结束，更新状态并回调
			if (mState == State.SCROLLING) {
				mState = State.READY;
				if (isInitHeight()) {
					mPosState = PosState.TOP;
				}
				if (isMinHeight()) {
					mPosState = PosState.BOTTOM;
				}
				if (callback != null) {
					callback.processAfterScrollOrAnimation();
				}
			}
			break;
		default:

			break;
		}
		return true;
	}

	/**
	 * 动画效果，平滑上滑
	 */
	public void startSmoothToTopAnimation() {

		// Animates the top offset from its current value, derived from the laid-out height, to
		// mTopSpace.
		ValueAnimator vAnimator = ValueAnimator.ofInt(mAvailableHeight
				- mContentHeight, mTopSpace);
		initAnimator(vAnimator, true);
		vAnimator.setDuration(mDuration).start();

	}

	/**
	 * 动画效果，平滑下滑
	 */
	public void startSmoothToBottomAnimation() {

		ValueAnimator vAnimator = ValueAnimator.ofInt(mAvailableHeight
				- mContentHeight, mAvailableHeight - mBottomSpace);
		initAnimator(vAnimator, false);
		vAnimator.setDuration(mDuration).start();
	}

	/**
	 * 为动画设置更新和结束的监听
	 * 
	 * @param animator
	 * @param isToTop
	 */
	public void initAnimator(ValueAnimator animator, final boolean isToTop) {
		animator.setTarget(this);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame writes the offset and relayouts, passing through onMeasure and
				// onLayout as a drag does.
				mPosState = PosState.MIDDLE;
				mTopSpaceCopy = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mState = State.ANIMATING;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mState = State.READY;
				if (isToTop) {
					mPosState = PosState.TOP;
				} else {
					mPosState = PosState.BOTTOM;
				}
				if (callback != null) {
					callback.processAfterScrollOrAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	public interface Callback {
		/**
		 * 滑动或者执行动画后的操作
		 */
		public void processAfterScrollOrAnimation();
	}

}
