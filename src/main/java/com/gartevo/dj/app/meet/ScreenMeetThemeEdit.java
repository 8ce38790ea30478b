/*
 * Lets the user edit a meeting name and hands the result back to the screen that opened this one.
 * onCreate builds the views through initView, which prefills the field from the "theme" extra. It
 * then calls initListener, which wires the back and finish buttons and adds a watcher that keeps a
 * remaining-count label in step with the text. On finish, the trimmed text is measured with
 * CommonFunction.calculateLength, and if it is between 1 and MAX_NAME_COUNT it is returned under
 * the same "theme" key with RESULT_OK before the screen closes.
 */
package com.gartevo.dj.app.meet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.BaseActivity;
import com.gartevo.dj.app.ScreenGroupCreate;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.EInputFilter;

public class ScreenMeetThemeEdit extends BaseActivity {

	private static final String TAG = ScreenGroupCreate.class.getCanonicalName();

	private RelativeLayout nameLayout;
	private EditText meetName;

	private TextView finishButton;
	private TextView nameNumberPrompt;

	private ImageButton back;

	private String theme;

	/**
	 * One limit is shared by the input filter, the remaining-count label and the final length
	 * check in finishModify.
	 */
	private static final int MAX_NAME_COUNT = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_meet_name_edit);
		// initView must run before initListener, because the listeners are attached to the views
		// that initView looks up.
		initView();
		initListener();
	}

	private void initData() {
		theme = getIntent().getStringExtra("theme");
	}

	private void initView() {
		// The extra is read before the views are filled, so theme is already set when the prefill
		// check below runs.
		initData();

		back = (ImageButton) findViewById(R.id.back);
		meetName = (EditText) findViewById(R.id.meet_name);
		finishButton = (TextView) findViewById(R.id.finish_button);
		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		nameNumberPrompt = (TextView) findViewById(R.id.name_number_prompt);

		// A null or empty extra leaves the field empty, so the hint shows instead.
		if (theme != null && !theme.equals("")) {
			meetName.setText(theme);
		} else
			meetName.setText("");
		meetName.setHint("请填写会议名称（1-30字符）");

		nameLayout.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenMeetThemeEdit.this.onBackPressed();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishModify();
			}
		});

		EInputFilter inputFilter = new EInputFilter(MAX_NAME_COUNT);
		meetName.setFilters(new EInputFilter[] { inputFilter });
		meetName.addTextChangedListener(new EditTextWatcher(MAX_NAME_COUNT, meetName, nameNumberPrompt));
		// The count is set once here for the prefilled text, because the watcher only fires on
		// later edits.
		setLeftCount(MAX_NAME_COUNT, meetName, nameNumberPrompt);

	}

	/**
	 * 完成编辑
	 */
	private void finishModify() {
		// The trimmed text is both checked and returned, while the label counts the untrimmed
		// field contents.
		String modifyText = meetName.getText().toString().trim();
		long modifyTextLen = CommonFunction.calculateLength(modifyText);

		// Empty or whitespace-only input shows a toast and keeps the screen open.
		if (!TextUtils.isEmpty(modifyText)) {
			if (modifyTextLen < 1) {
				Toast.makeText(ScreenMeetThemeEdit.this, "群名称不能小于1个字符", Toast.LENGTH_SHORT).show();
			} else if (modifyTextLen > MAX_NAME_COUNT) {
				Toast.makeText(ScreenMeetThemeEdit.this, "群名称不能大于30个字符", Toast.LENGTH_SHORT).show();
			} else {
				// The caller reads the result under the same "theme" key it passed in.
				Intent intent = new Intent();
				intent.putExtra("theme", modifyText);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		} else {
			Toast.makeText(this, "群组名不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private class EditTextWatcher implements TextWatcher {
		private int maxCount;
		private EditText edit;
		private TextView text;

		EditTextWatcher(int maxCount, EditText edit, TextView text) {
			super();
			this.maxCount = maxCount;
			this.edit = edit;
			this.text = text;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setLeftCount(maxCount, edit, text);
		}
	}

	private void setLeftCount(int maxCount, EditText edit, TextView text) {
		// The label shows the limit minus the counted length, for example 30 - 12 = 18, and it
		// goes negative if the count exceeds the limit.
		text.setText(String.valueOf((maxCount - getInputCount(edit))));
	}

	private long getInputCount(EditText edit) {
		String input = edit.getText().toString();
		return CommonFunction.calculateLength(input);
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		super.onDestroy();
	}

}
