/*
 * Shows the signed-in user's groups or discussion groups in a pull-to-refresh list, with two
 * alternative scroll layouts for a missing list and an empty one. Data comes from two paths:
 * getGroupData reads the local database on a background task, and getGroupFromService asks the
 * server and hands the result to a GetGroupHandler, which calls updateGroupUiAndDataBase to save
 * it and redraw. Both paths end in updateList, which sorts groupData and chooses which layout is
 * visible. The flags isGetGroupRunning, isRefreshingNow and isScrollViewRefresh are shared between
 * these paths so that overlapping loads and pulls are dropped. A timer started in onStart fetches
 * once from the server after 30 seconds.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.GroupAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.ExtraGroup;
import com.galrazo.library.model.Group;
import com.galrazo.library.utils.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenGroupFragment extends Fragment {
	
	/**
	 * Parent group, if any: it is left out of the listed groups and passed on as "pGroup" when a
	 * member is picked.
	 */
	Group group = null;
	

	private String TAG = ScreenGroupFragment.class.getCanonicalName();

	public static enum TYPE {
		TYPE_NORMAL, TYPE_DISCUSSION
	}

	private View rootView;
	private GroupAdapter groupAdapter;
	private PullToRefreshListView groupList;
	private ImageView noneGroupImage;
	private PullToRefreshScrollView noneGroupLayout;
	private PullToRefreshScrollView nullGroupLayout;
	private ImageView line;
	private List<Group> groupData = null;
	private GetGroupHandler handler = new GetGroupHandler(false);
	private TextView null_state;
	private ImageButton createGroupButton;
	/**
	 * Volatile because the timer task reads it from a non-UI thread; each load compares its own
	 * type with this value when it finishes.
	 */
	private volatile TYPE currentSelect = TYPE.TYPE_NORMAL;
	/**
	 * Set while a database load is in flight, so getGroupData ignores further calls until
	 * onPostExecute or the handler clears it.
	 */
	private volatile boolean isGetGroupRunning = false;
	private boolean isRefreshingNow = false;
	/**
	 * True from a pull on either scroll layout until haveASleepBeforeRefreshComplete(1) runs;
	 * while it is set, updateList does not switch layouts.
	 */
	private boolean isScrollViewRefresh = false;
	private boolean isGroupMemberPick = false;
	private boolean isCreateDisGroup = false;
	/**
	 * Per-group extra data holding latest-activity times, reloaded in the background and used only
	 * to order discussion groups.
	 */
	private List<ExtraGroup> extraGroupList = new ArrayList<ExtraGroup>();
	/**
	 * Orders newest first: with times 500 and 300, compare returns -1, so 500 comes first; equal
	 * times give 0 and keep their relative order under Collections.sort.
	 */
	private Comparator<ExtraGroup> comparator = new Comparator<ExtraGroup>() {

		@Override
		public int compare(ExtraGroup lhs, ExtraGroup rhs) {
			int result = 0;
			if (lhs.getLastestTime() != rhs.getLastestTime()) {
				if (lhs.getLastestTime() > rhs.getLastestTime()) {
					result = -1;
				} else if (lhs.getLastestTime() < rhs.getLastestTime()) {
					result = 1;
				} else {
					result = 0;
				}
			}

			return result;
		}

	};

	public void setIsGroupMemberPick(boolean isGroupMemberPick) {
		this.isGroupMemberPick = isGroupMemberPick;
	}

	public void setIsCreateDisGroup(boolean isCreateDisGroup) {
		this.isCreateDisGroup = isCreateDisGroup;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceStatei) {
		// The inflated view is kept across view recreation, so lookups and listeners are set up
		// only on the first call.
		if (rootView == null) {
			Log.i(TAG, "oncreateview 1");
			rootView = inflater.inflate(R.layout.screen_group_fragment, null);
			init(rootView);
			initListener();

		}
		// The kept view may still be attached to the container it was given before; it is detached
		// so the framework can add it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void init(View rootView) {
		groupList = (PullToRefreshListView) rootView
				.findViewById(R.id.group_list);
		noneGroupImage = (ImageView) rootView
				.findViewById(R.id.none_group_image);
		noneGroupLayout = (PullToRefreshScrollView) rootView
				.findViewById(R.id.none_group_layout);
		nullGroupLayout = (PullToRefreshScrollView) rootView
				.findViewById(R.id.null_group_layout);
		line = (ImageView) rootView.findViewById(R.id.line);
		createGroupButton = (ImageButton) rootView
				.findViewById(R.id.create_group_button);
		null_state = (TextView) rootView.findViewById(R.id.text_null_state);
		// Overscroll modes exist from API level 9, so older platforms skip this call.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
			groupList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		groupAdapter = new GroupAdapter(getActivity());
		if (currentSelect == TYPE.TYPE_DISCUSSION) {
			groupAdapter.setDiscussion(true);
		}
		// On first setup groupData is null, and sortCollection turns that into an empty list, so
		// the adapter never gets null.
		groupData = sortCollection(groupData);
		groupAdapter.setListData(groupData);
		groupList.setAdapter(groupAdapter);
		Log.i(TAG, "oncreateview 2");
		// The first database load always asks for normal groups; if the selection is discussion by
		// the time it finishes, onPostExecute starts a second load for the current type.
		getGroupData(TYPE.TYPE_NORMAL);
	}

	public String getCurDateString() {
		Date dateNow = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return getActivity().getResources().getString(
				R.string.pulldownview_last_update)
				+ dateFormat.format(dateNow);
	}

	private void initListener() {

		createGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Normal groups open the create screen directly; discussions go through the member
				// picker, with isCreateDisGroup set to true.
				if (currentSelect.equals(TYPE.TYPE_NORMAL)) {
					Intent intent = new Intent(getActivity(),
							ScreenGroupCreate.class);
					intent.putExtra("groupType", ScreenGroupMain.TYPE_NORMAL);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							ScreenGroupMemberPicker.class);
					intent.putExtra("groupType",
							ScreenGroupMain.TYPE_DISCUSSION);
					intent.putExtra("isCreateDisGroup", true);
					startActivity(intent);
				}

			}
		});
		if (isGroupMemberPick) {
			groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The position is used one-based: position 1 maps to groupData.get(0), so the
					// check allows position up to size.
					if (groupData != null && groupData.size() >= position) {
						Intent intent = new Intent(getActivity(),
								ScreenGroupMemberPick.class);
						intent.putExtra("isCreateDisGroup",
								ScreenGroupFragment.this.isCreateDisGroup);
						intent.putExtra("group", groupData.get(position - 1));
						intent.putExtra("pGroup", group);
						// Request code 2 identifies this pick when a result comes back to the
						// fragment.
						startActivityForResult(intent, 2);
					}

				}
			});
		} else {
			groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.w("setOnItemClickListener", position + "|||");
					if (groupData != null && groupData.size() >= position) {
						Intent intent = new Intent(getActivity(),
								ScreenIMChat.class);
						intent.putExtra("imType", 1);
						intent.putExtra("group", groupData.get(position - 1));
						startActivity(intent);
					}
				}
			});
		}

		groupList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores further pulls until the current list refresh has finished; the flag is
				// cleared when that refresh ends.
				if (!isRefreshingNow) {
					isRefreshingNow = true;
					if (MyApp.userInfo == null
							|| MyApp.userInfo.getAuthToken() == null) {
						// Without a token no request is made, but the list's refresh indicator is
						// still closed after the one-second delay.
						haveASleepBeforeRefreshComplete(0);
						isRefreshingNow = false;
						return;
					}
					String token = MyApp.userInfo.getAuthToken();
					// A new handler with isRefresh true is used, so its result closes the list
					// refresh and clears isRefreshingNow.
					getGroupFromService(currentSelect, token,
							new GetGroupHandler(true));
				}

			}
		});

		nullGroupLayout
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The two scroll layouts share isScrollViewRefresh and the shared handler
						// (isRefresh false); the pull is closed by
						// haveASleepBeforeRefreshComplete(1), which also clears the flag,
						// including on the no-token path.
						if (!isScrollViewRefresh) {
							isScrollViewRefresh = true;
							if (MyApp.userInfo == null
									|| MyApp.userInfo.getAuthToken() == null) {
								haveASleepBeforeRefreshComplete(1);
								return;
							}
							String token = MyApp.userInfo.getAuthToken();
							getGroupFromService(currentSelect, token, handler);
						}
					}

				});

		noneGroupLayout
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						if (!isScrollViewRefresh) {
							isScrollViewRefresh = true;
							if (MyApp.userInfo == null
									|| MyApp.userInfo.getAuthToken() == null) {
								haveASleepBeforeRefreshComplete(1);
								return;
							}
							String token = MyApp.userInfo.getAuthToken();
							getGroupFromService(currentSelect, token, handler);
						}

					}
				});
	}

	@SuppressLint("HandlerLeak")
	private class GetGroupHandler extends Handler {

		private TYPE type;
		private boolean isRefresh = false;

		public GetGroupHandler(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (currentSelect.equals(type)) {
				List<Group> groupArr = null;
				switch (msg.what) {
				// What 0 is the network-error case: the current groupData is redrawn and nothing
				// is saved.
				case 0:
					updateGroupUiAndDataBase(type, groupData, isRefresh, false);
					break;
				case 1:
					groupArr = msg.getData()
							.getParcelableArrayList("groupArr");
					updateGroupUiAndDataBase(type, groupArr, isRefresh, true);
					break;
				// This status code is treated as an empty server result: an empty list is saved
				// and shown.
				case 20401:
					groupArr = new ArrayList<Group>();
					updateGroupUiAndDataBase(type, groupArr, isRefresh, true);
					break;
				// Covers the -1000 not-logged-in message and other failure codes; existing data is
				// kept and reported as not successful.
				default:
					updateGroupUiAndDataBase(type, groupData, isRefresh, false);
					break;
				}
				isGetGroupRunning = false;
			} else {
				// The selection changed while the request ran, so the result is dropped, any list
				// pull is closed, and the database is reloaded for the new type.
				if (isRefresh) {
					haveASleepBeforeRefreshComplete(0);
					isRefreshingNow = false;
				}
				isGetGroupRunning = false;
				getGroupData(currentSelect);
			}

		}

		public void setType(TYPE type) {
			this.type = type;
		}

	}

	public void changeSelectedType(TYPE type) {
		this.currentSelect = type;
	}

	/**
	 * Chooses one of three states: null data shows the null layout with a message that depends on
	 * connectivity, an empty list shows the empty layout with type-specific artwork, and anything
	 * else shows the list.
	 */
	private void changeShowListOrNone() {

		if (groupData == null) {
			Log.i(TAG, "GroupData is null");
			line.setVisibility(View.GONE);
			groupList.setVisibility(View.GONE);
			noneGroupLayout.setVisibility(View.GONE);
			nullGroupLayout.setVisibility(View.VISIBLE);
			if (getActivity() != null && null_state != null) {
				if (getIsNowNetState()) {
					null_state.setText(getActivity().getResources().getString(
							R.string.group_null));
				} else {
					null_state.setText(getActivity().getResources().getString(
							R.string.group_null_no_net));
				}
			}
		} else if (groupData != null && groupData.size() == 0) {
			line.setVisibility(View.GONE);
			groupList.setVisibility(View.GONE);
			noneGroupLayout.setVisibility(View.VISIBLE);
			nullGroupLayout.setVisibility(View.GONE);
			if (currentSelect.equals(TYPE.TYPE_NORMAL)) {
				noneGroupImage.setImageResource(R.drawable.group);
				createGroupButton
						.setBackgroundResource(R.drawable.establish_group_sel);
			} else {
				noneGroupImage.setImageResource(R.drawable.discussion);
				createGroupButton
						.setBackgroundResource(R.drawable.establish_discussion_sel);
			}
		} else {
			line.setVisibility(View.VISIBLE);
			groupList.setVisibility(View.VISIBLE);
			noneGroupLayout.setVisibility(View.GONE);
			nullGroupLayout.setVisibility(View.GONE);

		}
	}

	private boolean getIsNowNetState() {
		ConnectivityManager manager = null;
		NetworkInfo.State gprs = null;
		NetworkInfo.State wifi = null;
		try {
			manager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
		} catch (Exception e) {
			return true;
		}
		if (gprs == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	private void getGroupData(final TYPE type) {
		if (!isGetGroupRunning) {

			// Returns without setting isGetGroupRunning, so a later call can still start once
			// login succeeds.
			if (!LoginControler.checkIsElggLogin()) {
				return;
			}
			isGetGroupRunning = true;
			int[] groupTypeArr = null;
			if (type.equals(TYPE.TYPE_DISCUSSION)) {
				// Discussion groups are stored under type 3; normal groups are read from types 1
				// and 2 together.
				groupTypeArr = new int[] { 3 };
			} else {
				groupTypeArr = new int[] { 1, 2 };
			}
			final String loginUid = MyApp.userInfo.getUid();
			String authToken = MyApp.userInfo.getAuthToken();
			final int[] groupTypes = groupTypeArr;
			new AsyncTask<Object, Object, List<Group>>() {

				@Override
				protected List<Group> doInBackground(Object... params) {
					// Extras are only needed to order discussions, so they are read only when that
					// is the current selection.
					if (currentSelect == TYPE.TYPE_DISCUSSION) {
						extraGroupList = DatabaseControler.getInstance()
								.getAllDiscussExtra(loginUid);

					}
					return DatabaseControler.getInstance()
							.getGroupArr(groupTypes, loginUid);
				}

				@Override
				protected void onPostExecute(List<Group> groupArr) {

					if (currentSelect.equals(type)) {

						// the parent group itself is not listed
						if (group != null) {
							// The loop stops right after the removal, so removing inside the
							// for-each loop is not followed by another iteration.
							for (Group tempGroup : groupArr) {
								if (group.getId().equals(tempGroup.getId())) {
									groupArr.remove(tempGroup);
									break;
								}
							}
						}
						groupData = groupArr;
						updateList();
						if (isScrollViewRefresh) {
							haveASleepBeforeRefreshComplete(1);
						}
						isGetGroupRunning = false;
					} else {
						isGetGroupRunning = false;
						// The finished load is for a type that is no longer selected, so it is
						// discarded and the current type is loaded instead.
						getGroupData(currentSelect);
					}

				}

			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}

	}

	private void getGroupFromService(final TYPE type, String authToken,
			final GetGroupHandler handler) {
		// Server group type 2 is asked for normal groups and 3 for discussions.
		int groupType = 2;
		if (type.equals(TYPE.TYPE_DISCUSSION)) {
			groupType = 3;
		}
		// The type is set first so that even the immediate -1000 message is checked against the
		// selection.
		handler.setType(type);
		if (!LoginControler.checkIsElggLogin()) {
			handler.sendEmptyMessage(-1000);
			return;
		} else {
			MyApp.getIelggControler().asyncGetGroup(groupType, authToken,
					new RequestListener() {

						@Override
						public void onError(BaseException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
							Log.w(TAG, "getGroupFromService error");
						}

						@Override
						public void onComplete(String response) {
							try {
								ArrayList<Group> groupArr = (ArrayList<Group>) MyApp
										.getIelggResultHandle()
										.analysisGetGroupResult(response);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("groupArr",
										groupArr);
								msg.setData(bundle);
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (BaseException e) {
								e.printStackTrace();
								Message msg = new Message();
								Bundle bundle = new Bundle();
								// The exception's status code becomes the message code, which is
								// how a code like 20401 reaches the handler's empty-list case.
								msg.what = e.getStatusCode();
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.i(TAG, "group from server is exception.........."
										+ e.getStatusCode());
							}

						}
					});
		}
	}

	/**
	 * Called from GetGroupHandler on the UI thread. groupData is replaced at once; on success the
	 * new list is saved under type 3 or 2 and the extras are reloaded in the background before
	 * redrawing, while on failure the redraw happens straight away.
	 */
	public void updateGroupUiAndDataBase(final TYPE type,
			List<Group> newGroupData, final boolean isRefresh,
			final boolean isSuccess) {

		final String uid = MyApp.userInfo.getUid();
		groupData = newGroupData;
		final List<Group> saveGroupData = newGroupData;

		boolean isDiscussionGroup = false;
		if (type.equals(TYPE.TYPE_DISCUSSION)) {
			isDiscussionGroup = true;
		}

		if (isSuccess) {
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					Log.i(TAG, "now in dataThread");
					String uid = MyApp.userInfo.getUid();
					boolean isDiscussionGroup = false;
					if (type.equals(TYPE.TYPE_DISCUSSION)) {
						isDiscussionGroup = true;
					}
					if (isDiscussionGroup) {
						DatabaseControler.getInstance().saveGroupArr(3,
								saveGroupData, uid);
					} else {
						DatabaseControler.getInstance().saveGroupArr(2,
								saveGroupData, uid);
					}
					extraGroupList = DatabaseControler.getInstance()
							.getAllDiscussExtra(uid);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					updateList();
					// A list pull gets a success note and is closed; a scroll-layout pull is
					// closed through the delayed type 1 path, which also redraws the layout.
					if (isRefresh) {
						groupList.setRefreshCompleteNofity(getResources()
								.getString(R.string.refresh_success));
						haveASleepBeforeRefreshComplete(0);
						isRefreshingNow = false;
					} else if (isScrollViewRefresh) {
						haveASleepBeforeRefreshComplete(1);
					}
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		} else {
			updateList();
			if (isRefresh) {
				groupList.setRefreshCompleteNofity(getResources().getString(
						R.string.refresh_failed));
				haveASleepBeforeRefreshComplete(0);
				isRefreshingNow = false;
			} else if (isScrollViewRefresh) {
				haveASleepBeforeRefreshComplete(1);
			}
		}
	}

	/**
	 * Reloads from the database on update or delete broadcasts. A groupType of 1 or 2 reloads only
	 * if normal groups are shown and 3 only if discussions are shown; a missing extra (-1) reloads
	 * whatever is selected.
	 */
	public void handleBroadCast(Intent intent) {

		String action = intent.getAction();
		if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)
				|| MyApp.ACTION_GROUP_DELETED.equals(action)) {
			int groupType = intent.getIntExtra("groupType", -1);
			if (groupType != -1) {
				if (groupType == 2 || groupType == 1) {
					if (currentSelect.equals(TYPE.TYPE_NORMAL)) {
						getGroupData(TYPE.TYPE_NORMAL);
					}
				} else if (groupType == 3) {
					if (currentSelect.equals(TYPE.TYPE_DISCUSSION)) {
						getGroupData(TYPE.TYPE_DISCUSSION);
					}
				}
			} else {
				getGroupData(currentSelect);
			}
		}
	}

	private void updateList() {
		// Discussions are ordered by latest activity through extraGroupList; normal groups put
		// those owned by the current user first.
		if (currentSelect == TYPE.TYPE_DISCUSSION) {
			sortAsLastestTime();
		} else {
			groupData = sortCollection(groupData);
		}
		if (groupAdapter != null) {
			groupAdapter.setListData(groupData);
			groupAdapter.notifyDataSetChanged();
		}

		// During a scroll-layout pull the layout switch is deferred to
		// haveASleepBeforeRefreshComplete(1).
		if (!isScrollViewRefresh) {
			changeShowListOrNone();
		}
	}

	// groups owned by the current user come first
	private List<Group> sortCollection(List<Group> groupList) {
		// Keeps the original order within each part: [A(mine), B, C(mine)] becomes [A, C, B]. The
		// owned groups are also removed from the list passed in, and a null list gives an empty
		// result.
		List<Group> sortGroup = new ArrayList<Group>();
		if (groupList != null) {
			for (Group group : groupList) {
				if (group.getOwnerName().equals(MyApp.userInfo.getName())) {
					sortGroup.add(group);
				}
			}
			for (Group group : sortGroup) {

				groupList.remove(group);
			}
			for (Group group : groupList) {
				sortGroup.add(group);
			}

			return sortGroup;
		} else {
			return sortGroup;
		}
	}

	private void sortAsLastestTime() {
		// With no extras the current order is kept; otherwise groupData is cleared in place and
		// refilled from the groups in the sorted extras' order.
		if (extraGroupList == null || extraGroupList.size() == 0)
			return;
		Collections.sort(extraGroupList, comparator);
		groupData.clear();
		for (ExtraGroup tempExtraGroup : extraGroupList) {
			groupData.add(tempExtraGroup.getGroup());
		}
	}

	private Timer timer;
	private TimerTask timerTask;

	public void onStart() {
		Log.i(TAG, "onstart ");
		super.onStart();
		timer = new Timer();
		initTimerTask();
		// A single delayed fetch, 30 seconds after start; it is not repeated.
		timer.schedule(timerTask, 30 * 1000);
	}

	public void onPause() {
		Log.i(TAG, "onpause ");
		super.onPause();
		// A Timer cannot be reused after cancel, so onStart creates a new timer and task each
		// time.
		timerTask.cancel();
		timer.cancel();
	}

	public void initTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				if (MyApp.userInfo == null
						|| MyApp.userInfo.getAuthToken() == null)
					return;
				String token = MyApp.userInfo.getAuthToken();
				// Runs on the timer's thread; the results still reach the UI through the shared
				// handler, with isRefresh false.
				getGroupFromService(currentSelect, token, handler);
			}
		};
	}

	/**
	 * Waits one second off the UI thread, then closes the refresh. Type 0 closes the list's
	 * indicator; type 1 clears isScrollViewRefresh, applies the deferred layout switch, and closes
	 * whichever scroll layout is still refreshing.
	 */
	private void haveASleepBeforeRefreshComplete(final int type) {

		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {

				if (type == 0) {
					groupList.onRefreshComplete();
				}
				if (type == 1) {
					isScrollViewRefresh = false;
					changeShowListOrNone();
					if (nullGroupLayout.getState() != null
							&& nullGroupLayout.getState() == PullToRefreshBase.State.REFRESHING) {
						nullGroupLayout.onRefreshComplete();
					}
					if (noneGroupLayout.getState() != null
							&& noneGroupLayout.getState() == PullToRefreshBase.State.REFRESHING) {
						noneGroupLayout.onRefreshComplete();
					}

				}
			}

		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);

	}

	public void onResume() {
		Log.i(TAG, "onresume ");
		super.onResume();
	}

	public void onDestroyView() {
		Log.i(TAG, "ondestroyview ");
		super.onDestroyView();
	}

	public void onDestroy() {
		Log.i(TAG, "ondestroy ");
		super.onDestroy();
	}

}
