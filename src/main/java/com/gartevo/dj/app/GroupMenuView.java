/*
 * Shows a two-item popup menu below an anchor view and starts a group-creation screen for the item
 * tapped. The constructor inflates the layout, then gives each item an image and a click listener
 * keyed by the same index. Index 0 opens group creation for a normal group; index 1 opens the
 * member picker for a discussion group. Either choice closes the popup, and closing resets the
 * trigger button's background.
 */
package com.gartevo.dj.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.gartevo.dj.R;

public class GroupMenuView{
	/**
	 * Order matters: each index picks both the image and the action in onClick.
	 */
	int[] menu_image_array = { R.drawable.es_group_sel, R.drawable.es_discussion_sel};
	private PopupWindow pop;
	private Context context;
	private View parent;
	
	public GroupMenuView(Context context, View parent,  final View button, int w, int h) {
		this.context = context;
		this.parent = parent;
		View view = View.inflate(context, R.layout.group_custom_menu, null);
		pop = new PopupWindow(view, w, h);
		// A background drawable lets outside touches dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		
		View create_my_group = view.findViewById(R.id.create_my_group);
		View create_discussion_group = view.findViewById(R.id.create_discussion_group);
		
		initItem(create_my_group, 0);
		initItem(create_discussion_group, 1);
		
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The button may be null, in which case there is no background to reset.
				if (button != null) {
					button.setBackgroundResource(R.drawable.group_add);
				}
				
			}
		});
	}
	
	private void initItem(View view, int index) {
		ImageButton item = (ImageButton) view.findViewById(R.id.item_image);
		item.setBackgroundResource(menu_image_array[index]);
		item.setOnClickListener(new MyOnClickListener(index));
		
	}
	
	public void show() {
		Log.w("GroupMenuView", "pop show");
		// Drops below parent, not below the button given to the constructor.
		pop.showAsDropDown(parent);
	}
	
	public void dismiss() {
		Log.w("GroupMenuView", "pop dismiss");
		// Calling this while hidden only logs.
		if (isShowing()) {
			pop.dismiss();
		}
	}
	
	public boolean isShowing() {
		return pop.isShowing();
	}
	
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (index) {
			case 0:
				intent = new Intent(context, ScreenGroupCreate.class);
				intent.putExtra("groupType", ScreenGroupMain.TYPE_NORMAL);
				context.startActivity(intent);
				dismiss();
				break;
			case 1:
				intent = new Intent(context, ScreenGroupMemberPicker.class);
				intent.putExtra("groupType", ScreenGroupMain.TYPE_DISCUSSION);
				intent.putExtra("isCreateDisGroup", true);
				context.startActivity(intent);
				dismiss();
				break;
			// Only indices 0 and 1 are ever created.
			default:
				break;
			}
		}
		
	}
}
