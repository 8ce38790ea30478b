/*
 * Lets the user pick one label for a contact and returns it as an activity result. The launching
 * intent supplies the contact key and the label in use. A background query then fills the
 * recent-label list. A label can be typed (length-checked, then wrapped in '#'), tapped in the
 * list, or cleared; each way rewrites currentLabel and the on-use text. The back button and the
 * system back key both end in GoBack, which strips '#' and returns the label under "label" with
 * RESULT_OK.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;

import java.util.List;

public class ScreenAddLabel extends Activity {

	/**
	 * Label shown as in use; typed labels are stored wrapped in '#', and null means none, which
	 * GoBack hands back as a null "label" extra.
	 */
	private String currentLabel = null;
	/**
	 * Contact key from the intent; the background query reads it, so initData sets it before
	 * starting the load.
	 */
	private String contacts = null;

	private ImageButton back;
	private EditText inputLabel;
	private Button addLabel;
	private Button removeLabel;
	private TextView onUse;
	private ListView recentUse;
	private RecentLabelAdapter recentLabelAdapter;
	/**
	 * Null until the background query delivers; the adapter and the item click handler treat null
	 * as an empty list.
	 */
	private List<String> recentLabelArr = null;
	
	public static final int SELECT_LABEL= 735328522;
	public static final int LABEL_LENTH_LIMIT = 10;// 标签长度限制
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题

		setContentView(R.layout.screen_add_label);
		
		// Views must be looked up first, because initListener and initData call methods on them
		// directly.
		initView();
		initListener();
		initData();
	}

	/**
	 * Shows the remove button only when a label is present, so null or "" hides it, and starts the
	 * recent-label load last, after contacts has been read.
	 */
	private void initData() {
		Intent intent = getIntent();
		contacts = intent.getStringExtra("contacts");
		currentLabel = intent.getStringExtra("currentLabel");
		if(onUse != null){
			onUse.setText(currentLabel);
		}
		
		if(!TextUtils.isEmpty(currentLabel)){
			removeLabel.setVisibility(View.VISIBLE);
		}else{
			removeLabel.setVisibility(View.INVISIBLE);
		}

		getRecentUseLabel();
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBack();
			}
		});

		addLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAndSetLabel();
			}
		});
		
		removeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onUse.setText("");
				currentLabel = null;
				removeLabel.setVisibility(View.INVISIBLE);
			}
		});
		
		recentUse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a list that is still null before the load finishes, and against a
				// position past its end.
				if(recentLabelArr != null && recentLabelArr.size() > position && recentLabelArr.get(position) != null){
					String temp = recentLabelArr.get(position);
					currentLabel = new String(temp);
					onUse.setText(temp);
				}
			}
		});
	}

	

	private void initView() {
		back = (ImageButton) this.findViewById(R.id.back);
		inputLabel = (EditText) this.findViewById(R.id.input_button);
		addLabel = (Button) this.findViewById(R.id.add_label);
		removeLabel = (Button) this.findViewById(R.id.remove_label);
		onUse = (TextView) this.findViewById(R.id.on_use);
		recentUse = (ListView) this.findViewById(R.id.always_use);
		
		recentLabelAdapter = new RecentLabelAdapter(this);
		recentUse.setAdapter(recentLabelAdapter);
		recentLabelAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the outer recentLabelArr field directly, so new data reaches the list only by
	 * replacing that field and calling notifyDataSetChanged.
	 */
	private class RecentLabelAdapter extends BaseAdapter {

		private LayoutInflater myInflater;

		public RecentLabelAdapter(Context context) {
			myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return recentLabelArr != null ? recentLabelArr.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return recentLabelArr != null && recentLabelArr.size() > position ? recentLabelArr.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecentLabelHolder recentLabel = null;
			// A row is inflated once and its TextView cached in the tag; recycled rows reuse the
			// cached view.
			if (convertView == null) {
				recentLabel = new RecentLabelHolder();
				convertView = myInflater.inflate(R.layout.screen_add_label_item, null);
				recentLabel.labelName = (TextView) convertView.findViewById(R.id.label_name);
				convertView.setTag(recentLabel);
			} else {
				recentLabel = (RecentLabelHolder) convertView.getTag();
			}
			if(recentLabelArr != null){
				recentLabel.labelName.setText(recentLabelArr.get(position));
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	private class RecentLabelHolder {
		private TextView labelName;
	}

	/**
	 * An empty field shows the please-input toast and overlong text the over-limit toast; either
	 * way currentLabel stays as it was.
	 */
	private void checkAndSetLabel() {
		if (inputLabel.getEditableText() == null || inputLabel.getEditableText().toString() == null) {
			Toast.makeText(this, R.string.please_input_text, Toast.LENGTH_SHORT).show();
			return;
		}
		String temp = inputLabel.getEditableText().toString();
		if (TextUtils.isEmpty(temp)) {
			Toast.makeText(this, R.string.please_input_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The limit counts the text before '#' is added: "abcdefghij" (10 chars) passes and
		// becomes "#abcdefghij#", while 11 chars are rejected.
		if(temp.length() > LABEL_LENTH_LIMIT){
			Toast.makeText(this, R.string.label_text_over_limit, Toast.LENGTH_SHORT).show();
			return;
		}
		
		temp = "#" + temp + "#";
		currentLabel = new String(temp);
		onUse.setText(temp);
		inputLabel.setText("");
		removeLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * The query runs off the main thread and onPostExecute applies it on the main thread; with no
	 * logged-in user it returns null and the list keeps its old value.
	 */
	private void getRecentUseLabel() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				if (result != null) {
					List<String> res = (List<String>) result;
					if (res != null) {
						recentLabelArr = res;
						if (recentLabelAdapter != null) {
							recentLabelAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				List<String> res = null;
				if (MyApp.userInfo != null) {
					res = DatabaseControler.getInstance().getLabelByUser(contacts, MyApp.userInfo.getUid());
					// 最多不超过10条
					if (res != null && res.size() > LABEL_LENTH_LIMIT) {
						// Keeps the first LABEL_LENTH_LIMIT entries in query order, so a 15-entry
						// result shows entries 0 to 9.
						res = res.subList(0, LABEL_LENTH_LIMIT);
					}
				}
				return res;
			}

		}.execute();
	}
	
	
	/**
	 * Every '#' is removed, not just the wrapping pair: "#ab#" returns "ab", and a typed "a#b"
	 * (stored "#a#b#") also returns "ab". The result is RESULT_OK even when nothing changed.
	 */
	private void GoBack(){
		Intent i = new Intent();
		if(currentLabel != null){
			currentLabel = currentLabel.replaceAll("#", "");
		}
		i.putExtra("label", currentLabel);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		GoBack();
	}

}
