package com.gartevo.dj.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevo.dj.R;

/**
 * 自定义号码对话框: asks for a name and a telephone number. Confirm passes both to the
 * HandleListener and leaves the dialog open (the listener closes it through the builder's dialog
 * once the number is taken); cancel closes it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface HandleListener {
		public void addMember(String name, String tel);
	}

	public static class Builder {
		private Context context;
		private String title;
		private HandleListener handleListener;
		public CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setHandleListener(HandleListener handleListener) {
			this.handleListener = handleListener;
			return this;
		}

		public CustomDialog show() {
			dialog = new CustomDialog(context, R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.view_phone_dialog, null);
			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
			final EditText name = (EditText) layout.findViewById(R.id.user_name);
			final EditText tel = (EditText) layout.findViewById(R.id.contact_phone_num);
			((Button) layout.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handleListener != null) {
						handleListener.addMember(name.getText().toString().trim(),
								tel.getText().toString().trim());
					}
				}
			});
			((Button) layout.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setCancelable(true);
			dialog.setContentView(layout);
			dialog.show();
			return dialog;
		}
	}
}
