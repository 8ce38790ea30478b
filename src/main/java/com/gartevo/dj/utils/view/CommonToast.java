/*
 * Builds and shows a toast with a custom centred layout holding an optional icon and a line of
 * text; the constructors only store values, and show inflates a fresh view on every call.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;

public class CommonToast {
	private Context context;
	private Drawable icon;
	private String text;
	private int duration = Toast.LENGTH_SHORT;

	/**
	 * 构造函数
	 */
	public CommonToast(Context context, Drawable icon, String text) {
		this.context = context;
		this.icon = icon;
		this.text = text;
	}

	/**
	 * 构造函数
	 */
	public CommonToast(Context context, Drawable icon, String text,
			int duration) {
		this.context = context;
		this.icon = icon;
		this.text = text;
		this.duration = duration;
	}

	/**
	 * 构造函数
	 */
	public CommonToast(Context context, String text) {
		// Leaves icon null, so show hides the icon view, and the duration stays short.
		this.context = context;
		this.text = text;
	}

	/**
	 * 显示toast
	 */
	public void show() {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_common_toast, null);

		// Alpha 200 of 255 makes the background drawable partly transparent; the layout root must
		// have a background or this throws.
		layout.getBackground().setAlpha(200);
		
		//设置图片
		ImageView ivIcon = (ImageView) layout.findViewById(R.id.iv_icon);
		if (icon != null) {
			ivIcon.setImageDrawable(icon);
		} else {
			ivIcon.setVisibility(View.GONE);
		}

		TextView tvText = (TextView) layout.findViewById(R.id.tv_text);
		tvText.setText(text);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
