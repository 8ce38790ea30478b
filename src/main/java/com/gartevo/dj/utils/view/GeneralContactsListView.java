/*
 * Extends ListView to track whether the user is scrolling and to fill in avatar images without
 * doing it mid-scroll. When scrolling stops, each visible LatestContactObject of type 0 and each
 * visible GroupMember gets its avatar from SyncImageLoader's cache, placed in the ImageView tagged
 * with the uid. ShowIconHandler takes messages with what 1 that carry a uid and a bitmap. It
 * clears that uid's pending flag in the adapter's iconRequstMap and, if the list is not scrolling,
 * sets the bitmap on the view tagged with PosListAdapter.getIconTag(uid). Both paths read the
 * adapter field, so the adapter must be set through setAdapter(PosListAdapter).
 */
package com.gartevo.dj.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartevo.dj.adapter.PosListAdapter;
import com.gartevo.dj.utils.SyncImageLoader;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.utils.FileUtils;

/**
 * 一般列表展示
 * 
 */
@SuppressWarnings("deprecation")
public class GeneralContactsListView extends ListView {
	private static final String TAG = GeneralContactsListView.class
			.getCanonicalName();

	// 显示用户头像Handler
	protected ShowIconHandler showIconHandler;

	/**
	 * Exposed so code outside the list can send avatar messages; the handler is created in the
	 * constructor and bound to that thread's looper.
	 */
	public ShowIconHandler getShowIconHandler() {
		return showIconHandler;
	}

	protected Context context;
	protected LayoutInflater inflater;
	protected PosListAdapter adapter;

	/**
	 * Scroll callbacks write this and the handler reads it; it is public, so it can also be read
	 * outside this class.
	 */
	public volatile boolean isScrolling = false;

	/**
	 * An overload, not an override of ListView.setAdapter(ListAdapter); attaching through the
	 * ListAdapter overload skips this method and leaves the field unset.
	 */
	public void setAdapter(PosListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * Same set-up as the AttributeSet constructor.
	 */
	public GeneralContactsListView(Context context) {
		this(context, null);
	}

	public GeneralContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		showIconHandler = new ShowIconHandler();
		initListener();
	}

	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
	}

	/**
	 * 初始化列表滚动监听事件
	 */
	private void initListener() {
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the change to idle triggers avatar loading; fling and touch scrolling just
				// raise the flag.
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
					Log.d(TAG, "isScrolling" + isScrolling);
					showVisableContactsIcon();

				} else if (scrollState == SCROLL_STATE_FLING
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isScrolling = true;
					Log.d(TAG, "isScrolling" + isScrolling);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 为可见条目加载缓存中的用户头像
	 */
	protected void showVisableContactsIcon() {
		int first = getFirstVisiblePosition();
		// Covers positions from the first visible one through the number of child views currently
		// laid out, stopping early at the first null item.
		int last = first + getChildCount();
		for (int i = first; i < last; i++) {
			Object listItem = adapter.getItem(i);
			if (listItem == null) {
				break;
			}

			if (listItem instanceof LatestContactObject
					&& ((LatestContactObject) listItem).getType() == 0) {
				String uid = ((LatestContactObject) listItem).getCid();
				String iconPath = ((LatestContactObject) listItem)
						.getUserIcon();
				if (iconPath != null) {
					try {
						String fileName = FileUtils.getFileNameByUrl(iconPath);
						loadUserIcon(uid, iconPath, fileName);
					} catch (BaseException e) {
						e.printStackTrace();
					}
				}
			}else if(listItem instanceof GroupMember){
				String uid = ((GroupMember) listItem)
						.getUid();
				String iconPath = ((GroupMember) listItem)
						.getIconPath();
				if (iconPath != null) {
					try {
						String fileName = FileUtils.getFileNameByUrl(iconPath);
						loadUserIcon(uid, iconPath, fileName);
					} catch (BaseException e) {
						e.printStackTrace();
					}
				}
				
			}

		}
	}

	private void loadUserIcon(String uid, String iconPath, String fileName) {
		if (uid != null) {
			ImageView user_icon = (ImageView) findViewWithTag(uid);
			if (user_icon != null) {
				Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(
						fileName);
				// A cache miss leaves the current image as it is; nothing is fetched here.
				if (bitmap != null) {
					user_icon.setImageBitmap(FileUtils
							.getRoundedCornerBitmap(bitmap, 2.0f));
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class ShowIconHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d(TAG, "handleMessage");
				Bundle bundle = msg.getData();
				String uid = bundle.getString("com.galrazo.chat.ldap.LDAPControler.uid");

				// The pending flag is cleared before the checks, so a null bitmap or an active
				// scroll still ends the request.
				adapter.iconRequstMap.put(uid, false);

				Bitmap bitmap = (Bitmap) bundle.getParcelable("com.galrazo.chat.ldap.LDAPControler.bitmap");
				if (uid != null && bitmap != null && !isScrolling) {
					ImageView user_icon = (ImageView) findViewWithTag(PosListAdapter
							.getIconTag(uid));
					Log.d(TAG, "user_icon is:" + user_icon);
					if (user_icon != null) {
						// A corner radius of 2.0f matches the rounding used on the idle path in
						// loadUserIcon.
						user_icon.setImageBitmap(FileUtils
								.getRoundedCornerBitmap(bitmap, 2.0f));
					}

				}

				break;
			default:
				break;
			}
		}
	}

}
