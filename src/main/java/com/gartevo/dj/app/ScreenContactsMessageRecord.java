/*
 * Shows the stored chat history of one conversation, either a friend chat or a group chat chosen
 * by the imType extra, one page at a time. The screen has buttons to step between pages, jump to
 * either end, delete every record, and a live text search. Each page load asks DatabaseControler
 * for pagesize + 1 records at an offset and shows at most pagesize of them; the extra record only
 * signals that another page remains. The two offset fields and isLastPage are shared state that
 * every navigation handler moves, so each handler relies on the values the others left behind.
 * Typing in the search box runs a background query and swaps the adapter's list for the results,
 * falling back to the current page when the box is empty.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.ChatRecordAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CustomDialog;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;

import java.util.ArrayList;
import java.util.List;

public class ScreenContactsMessageRecord extends Activity {
	private DatabaseControler databaseControler;
	private ImageButton back;
	private EditText search_edit;
	private ListView listview;
	/**
	 * chatList is the raw result of the latest page fetch; showList is what the adapter displays
	 * and may be a subList view backed by chatList.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	private List<ChatEntity> showList = new ArrayList<ChatEntity>();
	/**
	 * Replaced from the background search task and read only after it completes, in
	 * updateSearchListDisplay.
	 */
	private List<ChatEntity> searchList = new ArrayList<ChatEntity>();
	private ChatRecordAdapter chatRecordAdapter = null;
	private ImageView cancleSearch;
	private RelativeLayout search_all_layout;
	private int imType = TYPE_IM;
	private Contacts currentFriend;
	private Group group;
	private ImageButton pre_chat_record, next_chat_record, tofirst_chat_record,
			tolast_chat_record, delete_chat_record;
	/**
	 * Page length; fetches request one more than this to detect whether more records exist.
	 */
	public int pagesize = 15;
	/**
	 * Offset where the next pre_chat_record fetch starts; it advances by the size of each page
	 * shown.
	 */
	private int chatList_pre_start_station = 0;
	/**
	 * Offset used by next_chat_record to step back; it grows by the size of each page left behind
	 * by pre_chat_record.
	 */
	private int chatList_next_start_station = 0;
	/**
	 * Set once a fetch returns pagesize or fewer records, which blocks further pre_chat_record and
	 * tofirst_chat_record moves.
	 */
	private boolean isLastPage = false;
	/**
	 * Guards against overlapping search tasks; it is cleared in onPostExecute on the UI thread.
	 */
	private volatile boolean isGetSearchChat = false;
	private String currentUser;
	/**
	 * Conversation key: the friend's uid for IM or the group id for groups; any other imType
	 * leaves it null.
	 */
	private String objectId;
	public static final int TYPE_IM = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_PUBLIC_ACCOUNT = 2;
	// 屏幕宽度
	private int screenWidth = 0;
	// 屏幕高度
	@SuppressWarnings("unused")
	private int screenHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_contacts_message_record);
		Intent intent = getIntent();
		imType = intent.getIntExtra("imType", TYPE_IM);
		currentFriend = (Contacts) intent.getSerializableExtra("currentFriend");
		group = (Group) intent.getParcelableExtra("group");
		// The IM path requires a non-null currentFriend extra, since its uid is read without a
		// check.
		if (imType == TYPE_IM) {
			objectId = currentFriend.getUid();
		} else if (imType == TYPE_GROUP) {
			boolean groupexist = DatabaseControler.getInstance()
					.selectedIsGroupExist(group.getId(),
							MyApp.userInfo.getUid());
			// If the group no longer exists for this user, the screen goes back to ScreenMain and
			// returns before any view is bound or listener set.
			if (!groupexist) {
				Intent groupintent = new Intent(this, ScreenMain.class);
				groupintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(groupintent);
				return;
			}
			objectId = group.getId();
		}
		// init must run first because initData and initListener use the view fields it looks up.
		init();
		initData();
		initListener();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		search_edit = (EditText) findViewById(R.id.search_edit);
		cancleSearch = (ImageView) findViewById(R.id.cancel_search);
		search_all_layout = (RelativeLayout) findViewById(R.id.search_all_layout);
		pre_chat_record = (ImageButton) findViewById(R.id.pre_chat_record);
		next_chat_record = (ImageButton) findViewById(R.id.after_chat_record);
		tofirst_chat_record = (ImageButton) findViewById(R.id.tofirst_chat_record);
		tolast_chat_record = (ImageButton) findViewById(R.id.tolast_chat_record);
		delete_chat_record = (ImageButton) findViewById(R.id.delete_chat_record);
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		// currentUser stays null when checkIsElggLogin is false, and every database query then
		// receives null.
		if (LoginControler.checkIsElggLogin()) {
			currentUser = MyApp.userInfo.getUid();
		}
		databaseControler = DatabaseControler.getInstance();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		String friendId = null;
		String friendIconPath = null;
		if (imType == TYPE_IM) {
			friendId = currentFriend.getUid();
			friendIconPath = currentFriend.getIconPath();
		}
		// Friend id and icon are passed only for IM chats; group chats pass nulls.
		chatRecordAdapter = new ChatRecordAdapter(this, imType, friendId,
				friendIconPath, screenWidth, currentFriend);
		// 获取当前的聊天记录列表
		chatList = getChatEntitys(chatList_pre_start_station, pagesize + 1);
		// Example with pagesize 15: if 16 rows come back, rows 1..15 are shown and the offset
		// becomes 15; if 9 come back, all 9 are shown, the offset becomes 9 and isLastPage is set.
		if (chatList.size() > pagesize) {
			showList = chatList.subList(1, pagesize + 1);
			chatList_pre_start_station += pagesize;
		} else {
			showList = chatList;
			chatList_pre_start_station += showList.size();
			isLastPage = true;
		}
		if (chatRecordAdapter != null) {
			chatRecordAdapter.setChatList(showList);
			listview.setAdapter(chatRecordAdapter);
			if (showList != null && showList.size() > 0) {
				listview.setSelection(showList.size() - 1);
			}
		}
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenContactsMessageRecord.this.onBackPressed();
			}
		});
		pre_chat_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLastPage) {
					// Records the page being left so next_chat_record can step back to it; the
					// first click after init moves this from 0 to 15.
					chatList_next_start_station += showList.size();
					chatList = getChatEntitys(chatList_pre_start_station,
							pagesize + 1);
					if (chatList.size() > pagesize) {
						showList = chatList.subList(1, pagesize + 1);
					} else {
						showList = chatList;
						isLastPage = true;
					}
					// Advances by the rows actually shown, so a short final page of 7 moves the
					// offset by 7, not by pagesize.
					chatList_pre_start_station += showList.size();
					if (chatRecordAdapter != null) {
						chatRecordAdapter.setChatList(showList);
						listview.setAdapter(chatRecordAdapter);
						if (showList != null && showList.size() > 0) {
							listview.setSelection(showList.size() - 1);
						}
					}
				} else {
					Toast.makeText(
							ScreenContactsMessageRecord.this,
							getResources().getString(
									R.string.Already_last_page), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		next_chat_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both offsets must be positive, which means pre_chat_record has moved at least
				// once since the first page or a reset.
				if (chatList_pre_start_station > 0
						&& chatList_next_start_station > 0) {
					// Example: pre=30, next=15, and 15 rows shown give pre=15 and next=0, and the
					// page at offset 0 is reloaded.
					chatList_pre_start_station -= showList.size();
					chatList_next_start_station -= pagesize;
					isLastPage = false;
					if (chatList_next_start_station >= 0) {
						chatList = getChatEntitys(chatList_next_start_station,
								pagesize + 1);
						if (chatList.size() > pagesize) {
							showList = chatList.subList(1, pagesize + 1);
						} else {
							showList = chatList;
						}
					}
				} else {
					Toast.makeText(
							ScreenContactsMessageRecord.this,
							getResources().getString(
									R.string.Already_last_page), Toast.LENGTH_SHORT)
							.show();
				}
				// Runs in both branches, so the current showList is rebound even when the toast is
				// shown.
				if (chatRecordAdapter != null) {
					chatRecordAdapter.setChatList(showList);
					listview.setAdapter(chatRecordAdapter);
					if (showList != null && showList.size() > 0) {
						listview.setSelection(showList.size() - 1);
					}
				}
			}
		});
		tofirst_chat_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value from getIMNumber is used as an offset in the steps below.
				int totalNumber = getIMNumber(pagesize);
				if (!isLastPage && totalNumber != 0) {
					chatList_pre_start_station = totalNumber;
					// Example with pagesize 15: a total of 40 gives remainder 10 and a fetch from
					// 30; a total of 45 gives remainder 0 and a fetch from 30 too.
					int remainders = totalNumber % pagesize;
					if (remainders != 0) {
						chatList_next_start_station = totalNumber - remainders;
					} else {
						chatList_next_start_station = totalNumber - pagesize;
					}
					isLastPage = true;
					chatList = getChatEntitys(chatList_next_start_station,
							pagesize + 1);
					// Unlike other handlers, the whole fetch is shown without dropping the first
					// row.
					showList = chatList;

					if (chatRecordAdapter != null) {
						chatRecordAdapter.setChatList(showList);
						listview.setAdapter(chatRecordAdapter);
						if (showList != null && showList.size() > 0) {
							listview.setSelection(showList.size() - 1);
						}
					}
				} else {
					Toast.makeText(
							ScreenContactsMessageRecord.this,
							getResources().getString(
									R.string.Already_last_page), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		tolast_chat_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// next offset 0 means the first page is already shown, or that no move has been
				// recorded since the last reset.
				if (chatList_next_start_station == 0) {
					Toast.makeText(
							ScreenContactsMessageRecord.this,
							getResources().getString(
									R.string.Already_last_page), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Resets both offsets and reloads from offset 0 with the same trimming rule as
					// initData.
					chatList_pre_start_station = 0;
					chatList_next_start_station = 0;
					isLastPage = false;
					chatList = getChatEntitys(chatList_pre_start_station,
							pagesize + 1);
					if (chatList.size() > pagesize) {
						showList = chatList.subList(1, pagesize + 1);
						chatList_pre_start_station += pagesize;
					} else {
						showList = chatList;
						chatList_pre_start_station += showList.size();
					}
					if (chatRecordAdapter != null) {
						chatRecordAdapter.setChatList(showList);
						listview.setAdapter(chatRecordAdapter);
						if (showList != null && showList.size() > 0) {
							listview.setSelection(showList.size() - 1);
						}
					}
				}
			}
		});
		delete_chat_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog only appears when the current page has rows; the delete
				// itself removes all records of the conversation, not only this page.
				if (showList != null && showList.size() > 0) {
					CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
							ScreenContactsMessageRecord.this);
					dialogBuilder.setMessage(getResources().getString(
							R.string.choose_is_all_delete));
					dialogBuilder.setTitle(getResources().getString(
							R.string.info_prompt));
					dialogBuilder.setPositiveButton(
							getResources().getString(R.string.contacts_sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteAllrecordMessage();
									MessageFragment.deleteLatestChat(objectId);
									if (chatRecordAdapter != null) {
										// When showList is a subList view, clear() also removes
										// those rows from chatList.
										showList.clear();
										chatRecordAdapter.setChatList(showList);
										listview.setAdapter(chatRecordAdapter);
									}
								}
							});
					dialogBuilder.setNegativeButton(getResources().getString(R.string.contacts_canceled),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					dialogBuilder.show();
				} else {
					Toast.makeText(
							ScreenContactsMessageRecord.this,
							getResources().getString(
									R.string.No_chat_record), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		cancleSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which hides this icon and restores the
				// page list.
				search_edit.setText("");
			}
		});
		search_all_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_edit.setCursorVisible(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(search_edit, 0);
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String nowText = s.toString();
				if (TextUtils.isEmpty(nowText)) {
					cancleSearch.setVisibility(View.GONE);
				} else {
					cancleSearch.setVisibility(View.VISIBLE);
				}
				// Runs on every edit, including clearing, so an empty box restores showList
				// through updateSearchListDisplay.
				updateList();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 获取本地数据库消息
	private List<ChatEntity> getChatEntitys(int beginnum, int pagesize) {
		// A chat with oneself, where objectId equals currentUser by content, queries with
		// currentUser as both parties; the pagesize parameter here hides the field.
		return TextUtils.equals(objectId, currentUser) ? databaseControler
				.getChatEntitys(imType, currentUser, currentUser, beginnum,
						pagesize) : databaseControler.getChatEntitys(imType,
				objectId, currentUser, beginnum, pagesize);
	}

	/**
	 * Same party selection as getChatEntitys, applied to the total query.
	 */
	private int getIMNumber(int pagesize) {
		return TextUtils.equals(objectId, currentUser) ? databaseControler.getSumIM(
				imType, currentUser, currentUser, pagesize) : databaseControler
				.getSumIM(imType, objectId, currentUser, pagesize);
	}

	private void getSearchChatList() {
		// Only one search runs at a time; edits made while it runs are caught in onPostExecute.
		if (!isGetSearchChat) {
			isGetSearchChat = true;
			// The query text is captured so the result can be compared with the box when the task
			// finishes.
			final String text = search_edit.getText().toString();
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					searchList = DatabaseControler.getInstance()
							.getSearchIMByReceiverAndText(objectId, currentUser,
									0, pagesize, text);
					return searchList;
				}

				@Override
				protected void onPostExecute(Object listl) {
					isGetSearchChat = false;
					if (search_edit != null) {
						// If the text changed during the query, the result is not shown and a new
						// search starts with the current text, so a burst of keystrokes leads to
						// one follow-up query.
						if (text.equals(search_edit.getText().toString())) {
							updateSearchListDisplay();
						} else {
							getSearchChatList();
						}
					} else {
						updateListDisplay();
					}
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);

		}
	}

	private void updateList() {
		// Without a login, or without the search field, the current page is shown and no search
		// runs.
		if (LoginControler.checkIsElggLogin() && search_edit != null) {
			getSearchChatList();
		} else {
			updateListDisplay();
		}
	}

	private void updateListDisplay() {
		if (chatRecordAdapter != null) {
			chatRecordAdapter.setChatList(showList);
			listview.setAdapter(chatRecordAdapter);
			if (showList != null && showList.size() > 0) {
				listview.setSelection(showList.size() - 1);
			}
		}
	}

	private void updateSearchListDisplay() {
		// An empty box shows the paged list instead of the search results.
		if (TextUtils.isEmpty(search_edit.getText().toString())) {
			updateListDisplay();
		} else {
			if (chatRecordAdapter != null) {
				chatRecordAdapter.setChatList(searchList);
				listview.setAdapter(chatRecordAdapter);
				if (searchList != null && searchList.size() > 0) {
					listview.setSelection(searchList.size() - 1);
				}
			}
		}
	}

	/**
	 * Size of the latest fetch, or 0 when chatList is null or empty.
	 */
	private int getBeginnum() {
		int beginnum = 0;
		if (chatList != null && chatList.size() > 0) {
			beginnum = chatList.size();
		}
		return beginnum;
	}

	/**
	 * Number of fetched rows beyond one page; for example, 16 rows with pagesize 15 give 1, and a
	 * fetch of 15 or fewer gives 0.
	 */
	@SuppressWarnings("unused")
	private int getPreBeginnum() {
		int prebeginnum = 0;
		if (chatList != null && chatList.size() > pagesize) {
			prebeginnum = chatList.size() - pagesize;
		}
		return prebeginnum;
	}

	private void deleteAllrecordMessage() {
		// Uses the same self-chat rule as getChatEntitys so that the deleted rows match the ones
		// that were listed.
		if (objectId.equals(currentUser)) {
			databaseControler.deleteChatEntitys(imType, currentUser,
					currentUser);
		} else {
			databaseControler.deleteChatEntitys(imType, objectId, currentUser);
		}
	}
}
