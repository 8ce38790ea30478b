/*
 * An ImageView whose background is a frame animation. setGifImage picks one of two animation
 * drawables and caches it as an AnimationDrawable. showAnimation starts it, and showCover stops it
 * on frame 0. animDestroy stops it and drops the reference, and destroyDrawingCache also calls it.
 */
package com.gartevo.dj.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.gartevo.dj.R;

/**
 * @ClassName: GifView
 * @Description: 显示gif动画的view
 *
 */
public class GifView extends ImageView {
	private AnimationDrawable anim = null;
	public GifView(Context context){
		super(context);
		
		// Only this constructor caches an existing background; the XML constructor leaves anim
		// null until setGifImage or showAnimation fills it.
		Drawable ob = this.getBackground();
		if(ob!=null){
			anim = (AnimationDrawable)ob;
		}
	}
	
	public GifView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @Description: 设置gif的类型,0 为第一种,其他为第二种
	 */
	public void setGifImage(int flag){
		Log.w("setGifImage", "setGifImage");
		if(flag == 0){
			this.setBackgroundResource(R.drawable.voice_anim0);
		}else{
			this.setBackgroundResource(R.drawable.voice_anim1);
		}
		
		Drawable ob = this.getBackground();
		if(ob!=null){
			anim = (AnimationDrawable)ob;
		}
	}

	/**
	 * @Description: 显示默认的静态图
	 * 
	 */
	public void showCover() {
		Log.w("showCover", "showCover");
		// Rewinding to frame 0 happens only when the animation was running, which leaves the first
		// frame as the static cover.
		if (anim != null && anim.isRunning()) {
			anim.stop();
			anim.selectDrawable(0);
		}
	}

	/**
	 * @Description: 开始显示动画
	 * 
	 */
	public void showAnimation(){
		// After animDestroy, anim is null, so this branch re-reads the current background and
		// starts it again.
		if(anim == null){
			Log.w("showAnimation", "anim   null");
			Drawable ob = this.getBackground();
			if(ob!=null){
				anim = (AnimationDrawable)ob;
				if(!anim.isRunning()) {
					anim.start();
				}
			}
		}else{
			Log.w("showAnimation", "showAnimation");
			if (!anim.isRunning()) {
				anim.start();
			}
		}
	}
	
	/**
	 * @Description: 销毁动画  停止动画
	 */
	public void animDestroy(){
		if(anim!=null){
			if(anim.isRunning()){
				anim.stop();
			}
			anim = null;
		}

	}
	
	@Override
	public void destroyDrawingCache() {
		Log.w("destroyDrawingCache", "destroyDrawingCache");
		super.destroyDrawingCache();
		animDestroy();
	}
}
