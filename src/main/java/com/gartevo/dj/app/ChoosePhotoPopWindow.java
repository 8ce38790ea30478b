/*
 * Shows a bottom popup with three buttons: cancel, take photos and choose from album. All three
 * send their clicks to the single listener the caller passes in, so that listener must tell them
 * apart by view id. Creating the window clears JavaScriptInterfaceImpl.allowBack, and the
 * overridden dismiss sets it back to true.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gartevo.dj.R;
import com.gartevo.dj.app.webbrowser.JavaScriptInterfaceImpl;

public class ChoosePhotoPopWindow extends PopupWindow {

	private Button cancel, takePhotos, chooseFromAlbum;
	private View myChooseView;
	private LayoutInflater inflater;

	@SuppressWarnings("deprecation")
	public ChoosePhotoPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myChooseView = inflater.inflate(
				R.layout.choose_photo_pop_window_layout, null);
		// 取消按钮
		cancel = (Button) myChooseView.findViewById(R.id.cancel);
		takePhotos = (Button) myChooseView.findViewById(R.id.take_photos);
		chooseFromAlbum = (Button) myChooseView.findViewById(R.id.album);
		// 设置按钮监听
		cancel.setOnClickListener(itemsOnClick);
		takePhotos.setOnClickListener(itemsOnClick);
		chooseFromAlbum.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		setContentView(myChooseView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体不获取焦点
		setFocusable(false);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.AnimBottom);
		// With setFocusable(false), touches outside the popup do not close it. Closing is left to
		// the caller's listener or to code that calls dismiss. The background below is black with
		// alpha 0xb0 (176 of 255).
		setOutsideTouchable(false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// The flag is cleared when the window is built, not when it is shown. A window that is
		// constructed but never shown still leaves allowBack false until dismiss runs.
		JavaScriptInterfaceImpl.allowBack = false;
	}

	@Override
	public void dismiss() {
		// allowBack is set to true after the window is gone. Every call to dismiss goes through
		// this override, so the flag is always restored.
		super.dismiss();
		JavaScriptInterfaceImpl.allowBack = true;
	}

}
