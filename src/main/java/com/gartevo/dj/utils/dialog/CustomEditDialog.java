/*
 * Builds a themed dialog from the view_user_defined_item layout that can be cancelled with the
 * back key or by touching outside it. The static onCreateDialog creates a Builder for the context,
 * has it inflate the layout into a new dialog, then shows the dialog and returns it, so the caller
 * can later dismiss it.
 */
package com.gartevo.dj.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.gartevo.dj.R;

/**
 * 自定义对话框
 * 
 */
public class CustomEditDialog extends Dialog {
	public CustomEditDialog(Context context) {
		super(context);
	}

	public CustomEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomEditDialog(Context context, int theme,
			DialogInterface.OnClickListener addmember) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Callback contract for handing an entered number back to the caller through addMember.
	 */
	public interface HandleListener {
		public void addMember(String number);
	}

	/**
	 * 手动生成自定义对话框
	 * 
	 * @param context
	 * @param handleListen
	 * @param themeid
	 * @param title
	 * @return
	 */
	public static Dialog onCreateDialog(Context context,
			HandleListener handleListen, int themeid, String title) {
		// The Builder needs the context both to get the layout inflater and to construct the
		// dialog.
		Builder customBuilder = new Builder(context);

		Dialog dialog = customBuilder.create(themeid, handleListen);
		// The dialog is shown before it is returned, so the caller receives a dialog that is
		// already visible.
		dialog.show();
		return dialog;

	}

	/**
	 * Holds dialog options behind chained setters; each setter returns this so that calls can be
	 * strung together before create.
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
			// Resolves a string resource id through the context, so this needs the context passed
			// to the constructor.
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

		public Builder setAdapter(SimpleAdapter adapter,
				AdapterView.OnItemClickListener listener) {
			this.adapter = adapter;
			this.listener = listener;
			return this;
		}

		
		public CustomEditDialog create(int themeid, HandleListener handleListen) {
			// The inflater comes from the context's system services, so the layout is inflated
			// with that context's theme resources.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			CustomEditDialog dialog = new CustomEditDialog(context, themeid);
			// 获取Dialog布局和控件信息
			View layout = inflater.inflate(R.layout.view_user_defined_item, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			
			EditText number=(EditText)layout.findViewById(R.id.number);
			
			// Both the back key and a touch outside the window cancel the dialog.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(layout);
			
			return dialog;

		}

	}
}
