/*
 * Builds a cancelable list dialog. Builder inflates view_customlistdialog, sizes its main panel to
 * three quarters of the screen width, shows or hides the title, and binds a SimpleAdapter with an
 * item-click listener. onCreateDialog chains these Builder calls, shows the dialog and returns it
 * so the caller can dismiss it later.
 */
package com.gartevo.dj.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartevo.dj.R;

/**
 * 列表对话框辅助类
 * 
 */
public class CustomListDialog extends Dialog {
	DialogInterface.OnClickListener listener;

	public CustomListDialog(Context context, int theme,
			DialogInterface.OnClickListener listener) {
		super(context, theme);

		this.listener = listener;
	}

	public CustomListDialog(Context context, int theme) {
		super(context, theme);

	}

	public CustomListDialog(Context context) {
		super(context);
	}

	public void dismiss() {
		super.dismiss();
	}

	/**
	 * The listener argument becomes the list's item-click listener, not the DialogInterface
	 * listener held by the three-argument constructor.
	 */
	public static Dialog onCreateDialog(Context context, SimpleAdapter adapter,
			AdapterView.OnItemClickListener sl, int themeid, String title) {

		CustomListDialog.Builder customBuilder = new CustomListDialog.Builder(
				context);

		customBuilder.setTitle(title).setAdapter(adapter, sl);

		Dialog dialog = customBuilder.create(themeid);
		dialog.show();
		return dialog;
	}

	public static class Builder {
		private Context context;
		private String title;
		private SimpleAdapter adapter;
		private AdapterView.OnItemClickListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// Resolves a string resource id through the stored context.
			this.title = context.getText(title).toString();
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setAdapter(SimpleAdapter adapter, AdapterView.OnItemClickListener sel) {
			this.adapter = adapter;
			this.listener = sel;

			return this;
		}

		public CustomListDialog create(int themeid) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomListDialog dialog = new CustomListDialog(context,
					themeid);
			View layout = inflater.inflate(R.layout.view_customlistdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The context is cast to Activity to reach the display, so create throws
			// ClassCastException for any other context.
			Display d = ((Activity) context).getWindowManager()
					.getDefaultDisplay();// 获取屏幕对象
			LinearLayout main = (LinearLayout) layout.findViewById(R.id.main);
			// A 1080-pixel-wide display gives an 810-pixel panel, and the height follows the
			// content.
			LinearLayout.LayoutParams menuparams = new LinearLayout.LayoutParams(
					(int) (d.getWidth() * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
			main.setLayoutParams(menuparams);

			TextView tvTitle = ((TextView) layout.findViewById(R.id.title));
			ImageView ivTitleLine = (ImageView) layout
					.findViewById(R.id.title_line);
			// TextUtils.isEmpty treats null and the empty string alike, and either one hides both
			// the title text and its divider line.
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
				ivTitleLine.setVisibility(View.GONE);
			}

			ListView menulist = ((ListView) layout.findViewById(R.id.menulist));
			// Zero divider height removes the list's own separators between rows.
			menulist.setDividerHeight(0);
			menulist.setAdapter(adapter);
			menulist.setOnItemClickListener(listener);
			// A back press and a tap outside the panel both cancel the dialog.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(layout);

			return dialog;
		}
	}
}
