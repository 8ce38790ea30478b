/*
 * Binds a list of group notifications to list rows, showing group name, text, formatted time and a
 * rounded group icon, and for type-0 notifies shows agree and refuse buttons. A button click goes
 * through ButtonOnClickListener to joinGroup or refuseJoinGroup. Each checks login, calls the
 * async controller from MyApp and parses the response. It then turns every outcome into one int
 * code for handleJoinGroupResult or handleRefuseJoinGroupResult. Those handlers show toasts,
 * delete or update the stored notify through DatabaseControler, and may ask the owning
 * ScreenGroupNotify to reload. setListData must supply the list before rows are drawn, and release
 * drops the screen reference so later callbacks skip the reload.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenGroupNotify;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.DateTimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;

public class GroupNotifyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Null until setListData is called; getCount then reports 0, but getItem and getView index it
     * directly.
     */
    private List<GroupNotify> notifyArr;
    private DisplayImageOptions displayImageOptions;
    private Context context;
    /**
     * Cleared by release; both result handlers check it for null before asking the screen to
     * reload.
     */
    private ScreenGroupNotify fragment;

    public GroupNotifyAdapter(Context context,ScreenGroupNotify fragment) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = fragment;
        // Built once here because the corner radius reads a dimension from the context's
        // resources.
        displayImageOptions = setImageOptions();
    }


    @Override
    public int getCount() {
        return notifyArr==null? 0 : notifyArr.size();
    }

    @Override
    public Object getItem(int position) {
        return notifyArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow a notify when a new list is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectHolder objectHolder;
        GroupNotify groupNotify = notifyArr.get(position);
        Log.w("GroupNotifyAdapter getView", position+"|||");
        // New rows inflate the layout and look up each child view once, storing them in the tag;
        // recycled rows read the same holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.screen_group_notify_item, null);
            objectHolder = new ObjectHolder();
            objectHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            objectHolder.groupName = (TextView)convertView.findViewById(R.id.group_name);
            objectHolder.text = (TextView)convertView.findViewById(R.id.text);
            objectHolder.time = (TextView)convertView.findViewById(R.id.time);
            objectHolder.buttonLayout = (LinearLayout)convertView.findViewById(R.id.button_layout);
            objectHolder.agree = (Button)convertView.findViewById(R.id.agree);
            objectHolder.cancel = (Button)convertView.findViewById(R.id.cancel);
            objectHolder.resultText = (TextView)convertView.findViewById(R.id.result_text);
            convertView.setTag(objectHolder);
        } else {
            objectHolder = (ObjectHolder)convertView.getTag();
        }
        // Hidden on every bind so a recycled row never keeps an earlier state; the null check
        // allows a layout without this view, since findViewById then returns null.
        if(objectHolder.resultText !=null) {
            objectHolder.resultText.setVisibility(View.GONE);
        }
        // Both branches set visibility because a recycled row keeps whatever visibility its
        // previous item left.
        if(!TextUtils.isEmpty(groupNotify.getGroupName())) {
            objectHolder.groupName.setVisibility(View.VISIBLE);
            objectHolder.groupName.setText(groupNotify.getGroupName());
        } else {
            objectHolder.groupName.setVisibility(View.GONE);
        }
        String time = DateTimeUtils.getTime(groupNotify.getTime());
        objectHolder.time.setText(time);
        objectHolder.text.setText(groupNotify.getText());
        String iconPath = groupNotify.getGroupIcon();
        // A missing or empty path shows the app default icon at once. Otherwise ImageLoader loads
        // asynchronously, showing the group stub image meanwhile.
        if(iconPath == null || TextUtils.isEmpty(iconPath) ) {
            objectHolder.icon.setImageResource(MyApp.defaultIconResId);
        } else {
            ImageLoader.getInstance().displayImage(iconPath, objectHolder.icon, displayImageOptions);
        }

        // type 0: the notify still waits for agree / refuse
        switch (groupNotify.getType()) {
            case 0:
                // Listeners are replaced on every bind, so buttons on a recycled row act on the
                // notify now shown rather than on an earlier one.
                objectHolder.buttonLayout.setVisibility(View.VISIBLE);
                objectHolder.agree.setOnClickListener(new ButtonOnClickListener(true, groupNotify));
                objectHolder.cancel.setOnClickListener(new ButtonOnClickListener(false, groupNotify));
                break;
            default:
                objectHolder.buttonLayout.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Holds the choice and the notify captured at bind time; a click with a null notify does
     * nothing.
     */
    public class ButtonOnClickListener implements View.OnClickListener {
        private boolean isAgree;
        private GroupNotify groupNotify;

        public ButtonOnClickListener(boolean isAgree , GroupNotify groupNotify) {
            this.isAgree = isAgree;
            this.groupNotify = groupNotify;
        }

        @Override
        public void onClick(View arg0) {
            if (groupNotify != null) {
                if (isAgree) {
                    joinGroup(groupNotify);
                } else {
                    refuseJoinGroup(groupNotify);
                }
            }
        }
    }

    /**
     * The group id is read before the login check so the not-logged-in path can pass it as well.
     * Each outcome becomes one code: an error callback passes the exception status code, a parsed
     * true gives 1, false gives 0, and a parse exception gives its status code. Not being logged
     * in gives -1000.
     */
    private void joinGroup(final GroupNotify groupNotify) {
        final String groupId = groupNotify.getGroupId();
        if(LoginControler.checkIsElggLogin()) {
            final String uid = MyApp.userInfo.getUid();
            String authToken = MyApp.userInfo.getAuthToken();
            MyApp.getIelggControler().asyncJoinGroup(groupId, uid, authToken, new RequestListener() {
                @Override
                public void onError(BaseException exception) {
                    handleJoinGroupResult(exception.getStatusCode(), groupId, groupNotify);
                }

                @Override
                public void onComplete(String response) {
                    try {
                        boolean result = MyApp.getIelggResultHandle().analysisJoinGroup(response);
                        if (result) {
                            handleJoinGroupResult(1, groupId, groupNotify);
                        } else {
                            handleJoinGroupResult(0, groupId, groupNotify);
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        handleJoinGroupResult(e.getStatusCode(), groupId, groupNotify);
                    }
                }
            });
        } else {
            handleJoinGroupResult(-1000, groupId, groupNotify);
        }
    }

    /**
     * Maps a join code to a reaction. Example: a response parsed as false arrives as 0, shows the
     * failure toast and leaves the stored notify in place. Codes 20405 and 20406 delete the notify
     * but do not reload the screen. -1000 is silent. Any other code shows the failure toast.
     */
    private void handleJoinGroupResult(int what,final String groupId, final GroupNotify groupNotify) {
        switch (what) {
            case 1:
                Toast.makeText(context,"加入成功",Toast.LENGTH_SHORT).show();
                if(groupNotify != null) {
                    // Only the success case both deletes the stored notify and reloads the screen,
                    // so the row disappears at once.
                    DatabaseControler.getInstance().deleteGroupNotifyById(groupNotify.getId());
                }
                if(fragment != null) {
                    fragment.getGroupNotifyData();
                }
                break;
            case 0:
                Toast.makeText(context,"加入失败",Toast.LENGTH_SHORT).show();
                break;
            case 20405:
                Toast.makeText(context,"已加入该群组",Toast.LENGTH_SHORT).show();
                if(groupNotify != null) {
                    DatabaseControler.getInstance().deleteGroupNotifyById(groupNotify.getId());
                }
                break;
            case 20406:
                Toast.makeText(context,"无法加入该群组",Toast.LENGTH_SHORT).show();
                if(groupNotify != null) {
                    DatabaseControler.getInstance().deleteGroupNotifyById(groupNotify.getId());
                }
                break;
            case -1000:
                break;
            default:
                Toast.makeText(context,"加入失败",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Same shape as joinGroup, but the request sends no user id. The not-logged-in path passes
     * -1000 directly.
     */
    private void refuseJoinGroup(final GroupNotify groupNotify) {
        if(LoginControler.checkIsElggLogin()) {
            final String groupId = groupNotify.getGroupId();
            String authToken = MyApp.userInfo.getAuthToken();
            MyApp.getIelggControler().asyncRefuseJoinGroup(groupId, authToken, new RequestListener() {
                @Override
                public void onError(BaseException exception) {
                    handleRefuseJoinGroupResult(exception.getStatusCode(), groupNotify);
                }

                @Override
                public void onComplete(String response) {
                    try {
                        boolean result = MyApp.getIelggResultHandle().analysisRefuseJoinGroup(response);
                        if (result) {
                            handleRefuseJoinGroupResult(1, groupNotify);
                        } else {
                            handleRefuseJoinGroupResult(0, groupNotify);
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        handleRefuseJoinGroupResult(e.getStatusCode(), groupNotify);
                    }
                }
            });
        } else {
            handleRefuseJoinGroupResult(-1000, groupNotify);
        }
    }

    /**
     * Codes 1 and 20416 take the same path. The notify is rewritten in place and persisted with
     * updateGroupNotify, then the screen reloads. Its type changes from 0 to 8, so getView hides
     * its buttons on the next bind.
     */
    private void handleRefuseJoinGroupResult(int what,final GroupNotify groupNotify) {
        switch (what) {
            case 1:
            case 20416:
                if(groupNotify != null) {
                    groupNotify.setText("已拒绝加入该群组");
                }
                groupNotify.setType(8);
                // Milliseconds from the epoch; getView later passes this value to
                // DateTimeUtils.getTime for display.
                groupNotify.setTime(System.currentTimeMillis());
                DatabaseControler.getInstance().updateGroupNotify(groupNotify);
                if(fragment != null) {
                    fragment.getGroupNotifyData();
                }
                break;
            case 0:
                Toast.makeText(context,"拒绝发送失败",Toast.LENGTH_SHORT).show();
                break;
            case -1000:
                break;
            default:
                Toast.makeText(context,"拒绝发送失败",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag so lookups happen once per inflated
     * row.
     */
    private class ObjectHolder {
        ImageView icon;
        TextView groupName;
        TextView text;
        TextView time;
        LinearLayout buttonLayout;
        Button agree;
        Button cancel;
        TextView resultText;
    }
    /**
     * Stores the list reference as given and does not call notifyDataSetChanged, so the caller
     * triggers the redraw.
     */
    public void setListData(List<GroupNotify> list) {
        this.notifyArr = list;
    }

    /**
     * Radius is half the icon dimension in pixels; a 48 pixel dimension gives 24.
     * The same group icon is used as stub, empty and failure image.
     */
    private DisplayImageOptions setImageOptions() {
        int defaultImageId = R.drawable.icon_group;
        // getDimension returns pixels as a float, and the cast drops any fraction, so 49 pixels
        // gives 24.5 and then 24.
        float dp = context.getResources().getDimension(R.dimen.group_list_item_icon)/2;
        int radiusPixels = (int) dp;
        // cacheInMemory keeps decoded icons in memory, so scrolling back to a row does not decode
        // its icon again.
        return new DisplayImageOptions.Builder()
                .showStubImage(defaultImageId)
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(radiusPixels))
                .build();
    }

    /**
     * After this, callbacks that finish later still show toasts and write to the database, but
     * they skip the screen reload.
     */
    public void release() {
        if(fragment != null ) {
            fragment = null;
        }
    }
}
