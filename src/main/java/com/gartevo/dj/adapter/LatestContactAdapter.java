package com.gartevo.dj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.BadgeView;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.TextAutoLink;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.utils.FileUtils;

import java.util.Date;
import java.util.List;

/**
 * adapter for latest contact of chat message
 *
 */
public class LatestContactAdapter extends PosListAdapter {

    private static String TAG = LatestContactAdapter.class.getCanonicalName();

    private List<LatestContactObject> latestContactObjectList;

    private static final String DEFALUT_GROUPNAME = "陌生群组";
    private static final String DEFALUT_USERNAME = "陌生人";
    private static final String DEFALUT_PA = "陌生公共账号";

    private DisplayImageOptions displayImageOptions;
    private TextAutoLink textAutoLink;

    public static final int NORMAL_ORGANIZATION = 0;
    public static final int LEAST_ITEM_ORGANIZATION = 1;
    public static final int MENBER_ORGANIZATION = 2;


    /**
     * inflater, context and iconRequstMap come from PosListAdapter.
     */
    public LatestContactAdapter(Context context, GeneralContactsListView contactsListView) {
        super(context, contactsListView);
        textAutoLink = new TextAutoLink();
        displayImageOptions = setImageOptions();
    }

    public int getCount() {
        return latestContactObjectList == null ? 0 : latestContactObjectList.size();
    }

    public LatestContactObject getItem(int i) {
        return latestContactObjectList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewgroup) {
        ObjectHolder objectHolder;
        final LatestContactObject latestContactObject = latestContactObjectList.get(position);
        Log.w("LatestContactAdapter getView", position+"|||");
        if(view == null) {
            view = inflater.inflate(R.layout.message_latest_contact_list_item, null);
            objectHolder = new ObjectHolder();
            objectHolder.userIcon = (ImageView) view.findViewById(R.id.user_icon);

            objectHolder.screenName = (TextView) view.findViewById(R.id.screen_name);
            objectHolder.time = (TextView) view.findViewById(R.id.time);
            objectHolder.text = (TextView) view.findViewById(R.id.text);
            objectHolder.countBadge = (BadgeView) view.findViewById(R.id.count_badge);
            objectHolder.oneuser_layout = (RelativeLayout) view.findViewById(R.id.oneuser_layout);
            view.setTag(objectHolder);
        } else {
            objectHolder = (ObjectHolder) view.getTag();
        }

        // istop 0 uses the normal background; any other value uses the second one.
        if(latestContactObject.getIstop()==0) {
            objectHolder.oneuser_layout.setBackgroundResource(R.drawable.list_item_sel);
        } else {
            objectHolder.oneuser_layout.setBackgroundResource(R.drawable.list_item_sel2);
        }

        String text = latestContactObject.getNewestText();
        //不对图片和语音进行表情解析
        if(text == null || text.equals("[图片]") || text.equals("[语音]")) {
            objectHolder.text.setText(text);
        } else {
            textAutoLink.addEmotionSpanForTextView(context,text,objectHolder.text);
        }
        int chatCount = latestContactObject.getChatCount();
        // Counts above 99 are capped in the badge, so 150 shows "99+"; 0 or less hides it.
        if(chatCount > 0 ) {
            if(chatCount > 99) {
                objectHolder.countBadge.setText("99+");
            } else {
                objectHolder.countBadge.setText(chatCount+"");
            }
            objectHolder.countBadge.setVisibility(View.VISIBLE);
        } else {
            objectHolder.countBadge.setVisibility(View.GONE);
        }
        showTime(latestContactObject.getTime(), objectHolder.time);

        String screenName = latestContactObject.getName();
        String iconImagePath = latestContactObject.getUserIcon();

        //判断类型：群组、公共账号、群通知、LApp、单聊
        if(latestContactObject.getType() == LatestContactObject.TYPE_GROUP ) {
            if(TextUtils.isEmpty(screenName)) {
                screenName = DEFALUT_GROUPNAME;
            }

            // The options set no stub image, so this default stays visible until the load
            // finishes.
            objectHolder.userIcon.setImageResource(R.drawable.default_group_icon);
            ImageLoader.getInstance().displayImage(iconImagePath, objectHolder.userIcon,displayImageOptions);
           Log.d(TAG, "Group image iconpath: " + iconImagePath);
        }else if(latestContactObject.getType() == LatestContactObject.TYPE_PA ) {
            if(TextUtils.isEmpty(screenName)) {
                screenName = DEFALUT_PA;
            }
            ImageLoader.getInstance().displayImage(iconImagePath, objectHolder.userIcon,displayImageOptions);
        }else if(latestContactObject.getType() == LatestContactObject.TYPE_GROUP_NOTIFY) {
            // Type 3 uses a fixed local icon and starts no load.
            objectHolder.userIcon.setImageResource(R.drawable.group_notification);
        }else if (LatestContactObject.checkIsLAppType(latestContactObject.getType())) {
            //LApp显示本地处理正常显示完成
            ImageLoader.getInstance().displayImage(iconImagePath, objectHolder.userIcon,displayImageOptions);

        } else {
            //如果lddap 中没信息的话
            if(TextUtils.isEmpty(screenName) || TextUtils.isEmpty(iconImagePath)) {
                //判断是否是组织内人员
                Contacts toChatContact = GlobalOrganizationManager.searchContactsByUid(latestContactObject.getCid());
                if (toChatContact != null) {
                    screenName = toChatContact.getName();
                    // The lookup result is written back so later binds skip the lookup once both
                    // name and icon are filled. The name is stored before the default fallback, so
                    // an empty contact name stays empty in the object.
                    latestContactObject.setName(screenName);
                    if(TextUtils.isEmpty(screenName)){
                        screenName = DEFALUT_USERNAME;
                    }
                    iconImagePath = toChatContact.getIconPath();
                    latestContactObject.setUserIcon(iconImagePath);
                } else {
                    // Unknown uid shows the default name. The background fetch runs only when
                    // root_org is set, and its callbacks do nothing here.
                    screenName = DEFALUT_USERNAME;

                    if(MyApp.root_org != null) {
                        //此处需要重新查询被删除用户
                        LDAPControler.getInstance().asyncGetInvisibleUserInfoAndSave(latestContactObject.getCid(), new LDAPControler.Callback() {
                            @Override
                            public void onSuccess(Object obj) {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }

                }
            }

            String uid = latestContactObject.getCid();

            // Tag and default bitmap are set before any load so a recycled view drops the previous
            // user's icon.
            objectHolder.userIcon.setTag(PosListAdapter.getIconTag(uid));
            objectHolder.userIcon.setImageBitmap(MyApp.defaultOnlineBitmap);
            if(!TextUtils.isEmpty(iconImagePath)){
                try {
                    String icon_filename = FileUtils.getFileNameByUrl(iconImagePath);
                    Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(icon_filename);
                    if(bitmap == null) {
                        //从本地加载为null时再判断
                        if(!iconRequstMap.containsKey(uid) ||
                                iconRequstMap.containsKey(uid) && !iconRequstMap.get(uid)) {
                            iconRequstMap.put(uid,true);
                            LDAPControler.getInstance().asyncGetUserIconFromSDOrNet(uid,iconImagePath,icon_filename, this.getContactsListView().getShowIconHandler());
                        }
                    }else {
                        // A cached bitmap is shown at once with a rounded corner radius of 2.0f.
                        objectHolder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap,2.0f));
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }
             Log.d(TAG, "user image iconpath: " + iconImagePath);
        }
        // Set after all branches; type 3 and LApp rows show the stored name even when empty.
        objectHolder.screenName.setText(screenName);


        return view;
    }

    private class ObjectHolder {
        ImageView userIcon;

        TextView screenName;
        TextView time;
        TextView text;
        BadgeView countBadge;
        RelativeLayout oneuser_layout;
    }

    public void setListData(List<LatestContactObject> latestContactObjectList) {
        this.latestContactObjectList = latestContactObjectList;
    }

    /**
     * Unlike GroupNotifyAdapter, no stub image is set, so getView sets the default first.
     */
    private DisplayImageOptions setImageOptions() {
        int defaultImageId = R.drawable.default_group_icon;
        float dp = context.getResources().getDimension(R.dimen.group_list_item_icon)/2;
        int radiusPixels = (int) dp;
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(radiusPixels))
                .build();
    }

    /**
     * Compares with the device clock at bind time, so the label changes only when the row is
     * rebound.
     */
    private void showTime(long date, TextView timeTextView) {
        Date msgDate = null;
        Date localDate = null;
        msgDate = new Date(date);
        localDate = new Date(System.currentTimeMillis());
        if (DateTimeUtils.isSameDay(msgDate, localDate)) {
            // 当天显示为 HH:mm
            String time = DateTimeUtils.getTime(date,"HH:mm");
            timeTextView.setText(time);
        } else if (DateTimeUtils.isYesterDay(msgDate, localDate)) {
            // 昨天显示为 昨天HH:mm
            String time = DateTimeUtils.getTime(date,"HH:mm");
            timeTextView.setText(MyApp.getStringResources(R.string.day_yesterday) + time);
        } else {
            // 其他显示为 MM-dd HH:mm
            String time = DateTimeUtils.getTime(date,"MM-dd HH:mm");
            timeTextView.setText(time);
        }
    }

}
