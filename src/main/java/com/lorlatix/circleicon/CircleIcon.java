/*
 * Draws, on a background thread, a square icon made of a stroked outer ring, a filled inner
 * circle, a bitmap clipped to an ellipse in the centre and a small ball that travels around the
 * outer ring. The constructor reads sizes and colours from styled attributes, and onMeasure forces
 * a square and derives the ring radius and centre from the width. surfaceCreated sets up the
 * paints, decodes the bitmap if none was set and starts the thread; surfaceDestroyed clears the
 * running flag and joins the thread. Each frame clears the surface, repaints every layer and
 * advances the ball's angle.
 */
package com.lorlatix.circleicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Interpolator;

import com.galrazo.viewlibrary.R;

public class CircleIcon extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private Paint mInnerImgPaint;// 内图paint
	private Paint mInnerCirclePaint;// 内圈paint
	private Paint mOuterCirclePaint;// 外圈paint
	private Paint mMovingBallPaint;// 小球Paint
	private int mInnerImgId;// 图片ID
	private int mInnerImgDiameter;// 内图的直径
	private int mInnerImgRadius;// 内图半径
	private int mInnerCircleDiameter;// 内圈直径
	private int mInnerCircleRadius;// 内圈半径
	private int mOuterCircleDiameter;// 外圈直径
	private int mOuterCircleRadius;// 外圈半径
	private int mMovingBallRadius;//小球半径
	private int mMovingBallDiameter;//小球直径
	private int mOuterCircleColor;
	private int mInnerCircleColor;
	private int mMovingBallColor;// 小球颜色
	private int mMovingBallSpeed;// 小球移动速度
	private Bitmap mInnerImgBitmap;
	private int mCenter;
	private int mPadding;
	
	/**
	 * Angle in degrees, measured clockwise from the positive x axis because screen y grows
	 * downward, so 270 puts the ball at the top of the ring; the draw thread keeps adding to it
	 * without wrapping.
	 */
	private volatile float mStartAngle;//小球移动开始角度
	
	private Canvas mCanvas;
	
	private SurfaceHolder mHolder;
	private boolean isRunning;
	private Thread mDrawThread;
	/**
	 * Target frame period in milliseconds, about 20 frames per second.
	 */
	private final int threadSleepTime=50;
	private boolean movingBallVisible;//小球是否显示
	
	@SuppressLint("NewApi")
	public void setInnerImgBitmap(Bitmap innerBitmap) { 
		mInnerImgBitmap = innerBitmap;
		Log.e("CircleIcon_setInnerImgBitmap:", "mInnerImgBitmap:"+mInnerImgBitmap.getByteCount());
	}
	
	public void setMovingBallVisiable(boolean isVisible){
		this.movingBallVisible = isVisible;
	}
	
	public CircleIcon(Context context) {
		this(context, null);
	}

	public CircleIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircleIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化画笔
		mInnerImgPaint = new Paint();
		mInnerCirclePaint = new Paint();
		mOuterCirclePaint = new Paint();
		mMovingBallPaint = new Paint();
		mInnerImgBitmap=null;
		// Start the ball at the top of the ring, where the interpolator in draw gives its slowest
		// step.
		mStartAngle=270; // 小球移动初始角度
		movingBallVisible=true;
		// 初始化SurfaceHolder callback
		mHolder=getHolder();
		mHolder.addCallback(this);
		
		//置于顶层并设置透明背景
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		// The styleable is read by position: 0 image resource, 1 to 3 diameters of image, inner
		// circle and ball, 4 to 6 colours, 7 ball speed in degrees per frame. Radii are derived by
		// integer division, so an odd diameter loses half a pixel.
		TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleIcon, defStyle, 0);
		mInnerImgId=a.getResourceId(0, 0);
		mInnerImgDiameter= (int) a.getDimension(1, 0);
		mInnerImgRadius=mInnerImgDiameter/2;
		mInnerCircleDiameter= (int) a.getDimension(2, 0);
		mInnerCircleRadius=mInnerCircleDiameter/2;
		mMovingBallDiameter = (int) a.getDimension(3, 0);
		mMovingBallRadius = mMovingBallDiameter/2;
		mOuterCircleColor=a.getColor(4,0);
		mInnerCircleColor=a.getColor(5, 0);
		mMovingBallColor=a.getColor(6, 0);
		mMovingBallSpeed=a.getInt(7, 0);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The smaller side wins so the view is square. For a 200x300 measure with left padding 10
		// and a 20 px ball: outer diameter 200-20-20 = 160, radius 80, centre 100, so the ball's
		// far edge reaches 100+80+10 = 190, inside the padding.
		int width=Math.min(getMeasuredWidth(), getMeasuredHeight());
		
		// Only the left padding is read and is applied to both sides.
		mPadding=getPaddingLeft();
		mOuterCircleDiameter=width-mPadding*2-mMovingBallDiameter;
		mOuterCircleRadius=mOuterCircleDiameter/2;
		mCenter=width/2;
		
		setMeasuredDimension(width,width);
	}

	/**
	 * surfaceview变化
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
	
	/**
	 * surfaceview创建后的处理
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 初始化画笔
		setPaint(mInnerImgPaint, Color.WHITE, null);
		setPaint(mInnerCirclePaint, mInnerCircleColor, Paint.Style.FILL_AND_STROKE);
		setPaint(mOuterCirclePaint, mOuterCircleColor, Paint.Style.STROKE);
		setPaint(mMovingBallPaint, mMovingBallColor, Paint.Style.FILL);
		// A bitmap passed to setInnerImgBitmap before the surface exists is kept; otherwise the
		// attribute resource is decoded and clipped here.
		if(mInnerImgBitmap==null){
			mInnerImgBitmap=getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), mInnerImgId), 2.0f);
		}
		
		isRunning=true;
		mDrawThread = new Thread(this);
		mDrawThread.start();
	}

	/**
	 * A null style leaves that property of the paint unchanged. Every colour is set, white (-1)
	 * included.
	 */
	private void setPaint(Paint paint, int color, Paint.Style style) {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		if (style != null) {
			paint.setStyle(style);
		}
	}
	
	/**
	 * surfaceview销毁
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isRunning=false;
		try {
			// Blocks until run sees the cleared flag and finishes its current frame, so the loop
			// stops before this callback returns.
			mDrawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动线程开始绘制
	 */
	@Override
	public void run() {
		while (isRunning) {
			long start=System.currentTimeMillis();
			draw();
			long end=System.currentTimeMillis();
			if(end-start<threadSleepTime){
				try{
					// Sleeps only the remainder of the period, e.g. a 12 ms frame is followed by a
					// 38 ms sleep.
					Thread.sleep(threadSleepTime-(end-start));
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 线程绘制视图
	 */
	private void draw() {
		try {
			// lockCanvas yields null when the surface cannot be drawn on; that frame is then
			// skipped and nothing is posted.
			mCanvas = mHolder.lockCanvas();
			if(mCanvas!=null){
				// Clearing with CLEAR mode makes every pixel transparent before the layers are
				// drawn back to front.
				mCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				drawOuterCircle();
				drawInnerCircle();
				drawIcon();
				// 绘制小球
				if(movingBallVisible){
					// The ball is drawn at the current angle before the angle is moved on for the
					// next frame.
					float tmpAngle=mStartAngle;
					drawMovingBall(tmpAngle);
					// The input is the fraction of a turn past the top: angle 270 gives 0, so f =
					// 0 and the step equals the speed; angle 450 (the bottom) gives 0.5, so f = 1
					// and the step doubles, e.g. 5 then 10 degrees.
					float f=mInterpolator.getInterpolation(((mStartAngle - 270)%360) / 360.0f);
					// 当滑动到上方，滑动速度慢，反之则快
					mStartAngle += mMovingBallSpeed * (1+ f);
				}
			}
		} catch (Exception e) {
		} finally {
			if(mCanvas!=null){
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}
	
	private class MyInterpolator implements Interpolator{
		@Override
		public float getInterpolation(float input){
			// A parabola that is 0 at inputs 0 and 1 and peaks at 1 for input 0.5.
			return -4 * input * input + 4 * input;
		}
	}
	
	Interpolator mInterpolator = new MyInterpolator();
	/**
	 * 绘制小球
	 * @param mStartAngle
	 */
	private void drawMovingBall(float mStartAngle){
		// 中心点 + 半径*cos(角度)
		int movingBallCenterX = (int) (mCenter+ (mOuterCircleRadius) 
				* Math.cos((float) (mStartAngle* Math.PI / 180)));
		int movingBallCenterY = (int) (mCenter+ (mOuterCircleRadius)
				* Math.sin((float) (mStartAngle* Math.PI / 180)));
		mCanvas.drawCircle(movingBallCenterX, movingBallCenterY,
				mMovingBallRadius, mMovingBallPaint);
	}
	
	/**
	 * 绘制图标
	 */
	@SuppressLint("NewApi")
	private void drawIcon(){
		int x1=mCenter-mInnerImgRadius;
		int y1=mCenter-mInnerImgRadius;
		int x2=mCenter+mInnerImgRadius;
		int y2=mCenter+mInnerImgRadius;
		
		//绘制图标图片
		Rect rect2=new Rect(x1, y1, x2, y2);
		// A null source rectangle scales the whole bitmap into the square of the inner image
		// diameter centred on the view.
		mCanvas.drawBitmap(mInnerImgBitmap, null, rect2, mInnerImgPaint);
	}
	/**
	 * 绘制内圆
	 */
	private void drawInnerCircle(){
		mCanvas.drawCircle(mCenter, mCenter,
				mInnerCircleRadius, mInnerCirclePaint);
	}
	
	/**
	 * 绘制外圆
	 */
	private void drawOuterCircle() {
		mCanvas.drawCircle(mCenter, mCenter,
				mOuterCircleRadius, mOuterCirclePaint);
	}
	
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float cropLen){         
		Bitmap output = null;              
		if(bitmap != null){                   
		  output= Bitmap.createBitmap(bitmap.getWidth(),                              
		    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(output); 
		  
		  final Paint paint = new Paint();  
		  final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
		  final RectF rectF = new RectF(rect);  
		  
		  paint.setAntiAlias(true);  
		  paint.setDither(true);  
		  
		  canvas.drawARGB(0, 0, 0, 0);             
		  // With cropLen 2 the corner radii are half the width and half the height, so the mask is
		  // an ellipse, a circle for a square bitmap.
		  canvas.drawRoundRect(rectF, bitmap.getWidth() / cropLen, bitmap.getHeight() / cropLen, paint);  
		  
		  // SRC_IN keeps the bitmap's pixels only where the mask was drawn, leaving the rest
		  // transparent.
		  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));             
		  canvas.drawBitmap(bitmap, rect, rect, paint);       
		}              
		// A null input bitmap gives a null result.
		return output;           
	}  
}
