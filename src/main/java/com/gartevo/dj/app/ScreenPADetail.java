/*
 * Shows one public account received as the "publicAccount" Parcelable extra and lets a logged-in
 * user follow or unfollow it. On open, the server is asked whether the account is already
 * followed, and the follow button stays hidden until that check returns status 1. A follow or
 * unfollow request reports to a handle* method, which shows a toast and, on success, updates the
 * local database and broadcasts ACTION_UPDATE_PUBLIC_ACCOUNT with an add or delete action and the
 * account id. isThreadExecute lets only one follow or unfollow request run at a time, and each
 * result handler clears it at its end.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.utils.net.RequestListener;

public class ScreenPADetail extends BaseActivity {
	/** 公众账号：添加 */
	public static final String ADD_ACTION = "add";
	/** 公众账号：删除 */
	public static final String DELETE_ACTION = "delete";
	
	private ImageView icon;
	private ImageButton back;
	private TextView blank1;
	private TextView blank2;
	private ImageButton attention;
	private TextView name;
	private TextView description;
	
	private PublicAccount publicAccount;
	/** 是否已关注 */
	private volatile boolean isAttention;
	/** 线程是否执行 */
	private volatile boolean isThreadExecute;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置布局显示
		setContentView(R.layout.screen_p_a_detail);
		
		init();
		initData();
		initListener();
		
	}


	/**
	 * 初始化控件
	 */
	private void init() {
		icon = (ImageView) findViewById(R.id.icon);
		back = (ImageButton) findViewById(R.id.back);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		attention = (ImageButton) findViewById(R.id.attention);
		name = (TextView) findViewById(R.id.name);
		description = (TextView) findViewById(R.id.description);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		publicAccount = (PublicAccount) getIntent().getParcelableExtra("publicAccount");
		// The button is hidden until the server check succeeds. A null account leaves the name and
		// description empty and uses the default icon.
		attention.setVisibility(View.GONE);
		if (publicAccount != null) {
			name.setText(publicAccount.getName());
			description.setText(publicAccount.getDescription());
			//检查是否已关注该公众账号
			checkIsAttentionPA(publicAccount.getId());
		}
		String iconPath = publicAccount != null ? publicAccount.getIconPath() : null;
		// Both null and empty paths use the default icon without calling the image loader.
		if (iconPath == null || TextUtils.isEmpty(iconPath)) {
			icon.setImageResource(MyApp.defaultIconResId);
		} else {
			ImageLoader.getInstance().displayImage(iconPath, icon, setImageOptions(true));
		}
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		//返回键
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//空白区
		blank1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//空白区
		blank2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//关注、取消关注
		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (publicAccount != null) {
					String publicUid = publicAccount.getId();
					// The cached isAttention decides which request to send, so it must match the
					// icon the result handlers set.
					if (isAttention) {
						cancelAttentionPA(publicUid);
						return;
					}
					attentionPA(publicUid);
				}
			}
		});
	}

	/**
	 * 检查是否已关注该公众账号
	 * @param publicUid 公众账号id
	 */
	private void checkIsAttentionPA(String publicUid) {
		if (LoginControler.checkIsElggLogin()) {
			final String authToken = MyApp.userInfo.getAuthToken();
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().asyncCheckIsAttentionPA(publicUid, loginUid, authToken, new RequestListener() {
				
				@Override
				public void onError(BaseException e) {
					// Errors pass the exception's status code, which
					// handleCheckIsAttentionPAResult ignores; the button then stays hidden.
					handleCheckIsAttentionPAResult(e.getStatusCode(), false);
				}
				
				@Override
				public void onComplete(String response) {
					try {
						boolean result = MyApp.getIelggResultHandle().analysisCheckIsAttentionPA(response);
						handleCheckIsAttentionPAResult(1, result);
					} catch (BaseException e) {
						e.printStackTrace();
						handleCheckIsAttentionPAResult(e.getStatusCode(), false);
					}
				}
			});
		} else {
			// Not being logged in maps to -1000, which also falls to the ignored default, so a
			// logged-out user never sees the button.
			handleCheckIsAttentionPAResult(-1000, false);
		}
	}
	
	/**
	 * 处理检查是否已关注该公众账号的返回结果
	 * @param what 状态码
	 * @param result 是否已关注
	 */
	private void handleCheckIsAttentionPAResult(int what, boolean result) {
		switch (what) {
		case 1:
			attention.setVisibility(View.VISIBLE);
			// A false result leaves isAttention at its initial false and only shows the "follow"
			// icon.
			if (result) {
				isAttention = true;
				attention.setBackgroundResource(R.drawable.cancel_attention_own);
			} else {
				attention.setBackgroundResource(R.drawable.attention_own2);
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 关注公众账号
	 * @param publicUid 公众账号id
	 */
	private void attentionPA(String publicUid) {
		// A second click while a request is running does nothing. A logged-out user with no
		// request running gets the -1000 "log in first" toast.
		if (LoginControler.checkIsElggLogin() && !isThreadExecute) {
			isThreadExecute = true;
			String authToken = MyApp.userInfo.getAuthToken();	
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().asyncAttentPA(publicUid, authToken, new RequestListener() {
				
				@Override
				public void onError(BaseException e) {
					handleAttentionPAResult(e.getStatusCode(), null);
				}
				
				@Override
				public void onComplete(String response) {
					try {
						boolean result = MyApp.getIelggResultHandle().analysisAttentionPA(response);
						if (result) {
							handleAttentionPAResult(1, loginUid);
						} else {
							// The server answered but refused, so status 0 falls to the default
							// "follow failed" toast.
							handleAttentionPAResult(0, null);
						}
					} catch (BaseException e) {
						e.printStackTrace();
						handleAttentionPAResult(e.getStatusCode(), null);
					}
				}
			});
		} else if (!isThreadExecute) {
			handleAttentionPAResult(-1000, null);
		}
	}
	
	/**
	 * 处理关注公众账号的返回结果
	 * @param what 状态码
	 * @param loginUid 当前登录用户id
	 */
	private void handleAttentionPAResult(int what, String loginUid) {
		switch (what) {
		case -1000:
			Toast.makeText(this, getResources().getString(R.string.failed_and_log_first), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			attention.setBackgroundResource(R.drawable.cancel_attention_own);
			isAttention = true;
			Toast.makeText(this, getResources().getString(R.string.focus_on_success), Toast.LENGTH_SHORT).show();
			// The account is stored under the logged-in uid captured when the request started, so
			// the saved row belongs to that user.
			DatabaseControler.getInstance().savePublicAccount(publicAccount,loginUid);
			sendUpdatePABroadcast(publicAccount.getId(), ADD_ACTION);
			break;
		default:
			Toast.makeText(this, getResources().getString(R.string.focus_on_failed), Toast.LENGTH_SHORT).show();
			break;
		}
		// Cleared in every branch, failures included, so the next click can send a new request.
		isThreadExecute = false;
	}
	
	/**
	 * 取消对公众账号的关注
	 * @param publicUid 公众账号id
	 */
	private void cancelAttentionPA(String publicUid) {
		if (LoginControler.checkIsElggLogin() && !isThreadExecute) {
			isThreadExecute = true;
			String authToken = MyApp.userInfo.getAuthToken();
			final String loginUid = MyApp.userInfo.getUid();
			// The id is copied to a final local so the anonymous listener can pass it on success.
			final String pid = publicUid;
			MyApp.getIelggControler().asyncCancelAttentPA(publicUid, authToken, new RequestListener() {
				@Override
				public void onError(BaseException e) {
					handleCancelAttentionPAResult(e.getStatusCode());
				}
				
				@Override
				public void onComplete(String response) {
					try {
						boolean result = MyApp.getIelggResultHandle().analysisCancelAttentionPA(response);
						if (result) {
							handleCancelAttentionPAResult(1,pid,loginUid);
						} else {
							handleCancelAttentionPAResult(0);
						}
					} catch (BaseException e) {
						e.printStackTrace();
						handleCancelAttentionPAResult(e.getStatusCode());
					}
				}
			});
		} else if (!isThreadExecute) {
			handleCancelAttentionPAResult(-1000);
		}
	}
	
	/**
	 * 处理取消对公众账号的关注的返回结果
	 * @param what 状态码
	 */
	private void handleCancelAttentionPAResult(int what) {
		// Failure paths pass null id and uid; only case 1 uses them, so the database delete only
		// ever sees the values from a successful request.
		handleCancelAttentionPAResult(what,null,null);
	}
	
	/**
	 * 处理取消对公众账号的关注的返回结果
	 * @param what 状态码
	 * @param pid 公众账号id
	 * @param loginUid 当前登陆用户id
	 */
	private void handleCancelAttentionPAResult(int what, String pid, String loginUid) {
		switch (what) {
		case -1000:
			Toast.makeText(this, getResources().getString(R.string.cancel_failed_and_log_first), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			attention.setBackgroundResource(R.drawable.attention_own2);
			isAttention = false;
			Toast.makeText(this, getResources().getString(R.string.cancel_focus_on_success), Toast.LENGTH_SHORT).show();
			DatabaseControler.getInstance().deletePublicAccount(pid, loginUid);
			// Receivers read the "action" extra (ADD_ACTION or DELETE_ACTION) and the "pid" extra
			// to update their own public-account lists.
			sendUpdatePABroadcast(pid, DELETE_ACTION);
			break;
		default:
			Toast.makeText(this, getResources().getString(R.string.cancel_failed), Toast.LENGTH_SHORT).show();
			break;
		}
		isThreadExecute = false;
	}
	
	private void sendUpdatePABroadcast(String pid, String action) {
		Intent intent = new Intent(MyApp.ACTION_UPDATE_PUBLIC_ACCOUNT);
		intent.putExtra("action", action);
		intent.putExtra("pid", pid);
		sendBroadcast(intent);
	}
	
	/**
	 * 设置头像显示参数
	 * @param isGroupICon 是否为群组头像
	 * @return 显示参数
	 */
	private DisplayImageOptions setImageOptions(boolean isGroupICon) {
		//默认取Contacts的图标
		int defaultImageId = MyApp.defaultIconResId;
		// The default icon is shown while loading, for an empty URI and on failure, so the view
		// never stays blank; loaded images are also kept in memory.
		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(defaultImageId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultImageId) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.build();
		
		return mDisplayImageOptions;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
