/*
 * Builds and shows a themed list dialog. onCreateDialog feeds a title, a SimpleAdapter and an
 * item-click listener into a Builder, whose create inflates view_customlistdialog, sizes its main
 * panel to three quarters of the screen width and wires the adapter and listener into the
 * ListView. A blank title hides both the title text and its divider line. The context must be an
 * Activity, because create casts it to read the display width.
 */
package com.gartevo.dj.utils.dialog;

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
 * 列表自定义对话框
 * 
 */
public class CustomListDialog extends Dialog {
	/**
	 * Click listener stored only by the three-argument constructor; the other constructors leave
	 * it null.
	 */
	DialogInterface.OnClickListener listener;

	public CustomListDialog(Context context) {
		super(context);
	}

	public CustomListDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomListDialog(Context context, int theme,
			OnClickListener addmember) {
		super(context, theme);
		listener = addmember;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static Dialog onCreateDialog(Context context, SimpleAdapter adapter,
			AdapterView.OnItemClickListener listener, int themeid, String title) {
		Builder customBuilder = new Builder(context);
		// The setters only store fields, so they must run before create, which reads them.
		customBuilder.setTitle(title).setAdapter(adapter, listener);
		Dialog dialog = customBuilder.create(themeid);
		// Shown before returning, so the caller gets a visible dialog it can later dismiss.
		dialog.show();
		return dialog;
	}

	/**
	 * Collects the title, adapter and item listener through chained setters that each return this,
	 * then assembles the dialog in create.
	 */
	public static class Builder {
		private String title;
		private Context context;
		private SimpleAdapter adapter;
		private AdapterView.OnItemClickListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = context.getText(title).toString();
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置列表适配器及监听器
		 * 
		 * @param adapter
		 * @param listener
		 * @return
		 */
		public Builder setAdapter(SimpleAdapter adapter,
				AdapterView.OnItemClickListener listener) {
			this.adapter = adapter;
			this.listener = listener;
			return this;
		}

		/**
		 * Assembles the dialog from the stored title, adapter and listener; fields never set stay
		 * null.
		 */
		public CustomListDialog create(int themeid) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomListDialog dialog = new CustomListDialog(context,
					themeid);
			// 获取Dialog布局和控件信息
			View layout = inflater.inflate(
					R.layout.view_customlistdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
//			获取屏幕宽度,特别注意:此处将context强转成activity,完全是为了得到屏幕的宽度
			Activity activity = (Activity) context;
			Display display = activity.getWindowManager().getDefaultDisplay();
			// The panel width is taken from the display width in pixels times 0.75 and truncated
			// by the int cast, e.g. a 1080-pixel screen gives 810 and a 1081-pixel screen gives
			// 810.
			LinearLayout main=(LinearLayout) layout.findViewById(R.id.main);
			
//			宽度为屏幕的四分之三，高度自适应
			main.setLayoutParams(new LinearLayout.LayoutParams((int) (display.getWidth()*0.75), LinearLayout.LayoutParams.WRAP_CONTENT));
			//标题栏和分割线默认显示，如果没有标题就设置不显示
			TextView tvTitle=(TextView) layout.findViewById(R.id.title);
			ImageView ivTitleLine=(ImageView) layout.findViewById(R.id.title_line);
			// TextUtils.isEmpty is true for both null and "", so a title that was never set hides
			// the title row just like an empty one does.
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			}else {
				tvTitle.setVisibility(View.GONE);
				ivTitleLine.setVisibility(View.GONE);
			}
			//添加listview
			final ListView menulist = (ListView) layout
					.findViewById(R.id.menulist);
			//去掉分割线
			menulist.setDividerHeight(0);
			menulist.setAdapter(adapter);
			// Item clicks go straight to the caller's listener; the dialog itself is not dismissed
			// by this code when an item is chosen.
			menulist.setOnItemClickListener(listener);
			// Back key and outside touches both cancel the dialog.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(layout);
			return dialog;

		}

	}
}
