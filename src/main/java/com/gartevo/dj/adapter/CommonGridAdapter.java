/*
 * Shows a grid of contacts where each contact is a member tile, followed by a plus tile and, if
 * deletion is enabled, a minus tile. setDataList wraps the contacts into CommonGridItemModel
 * items, and getView binds each item to a recycled view and attaches a click listener per row.
 * Tapping the minus tile toggles a shared delete mode that shows delete badges on removable
 * members. In that mode, tapping a member opens a confirmation dialog; confirming notifies the
 * listener, removes the item from the list and leaves delete mode.
 */
package com.gartevo.dj.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CommonGridItemModel;
import com.gartevo.dj.utils.view.CircleView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetMemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用成员表格控件，包括用户头像、姓名、删除按钮、加数按钮、减数按钮的逻辑
 * 此adapter不要被其他类继承使用
 */
public class CommonGridAdapter extends BaseAdapter{
    /**
     * Null until setDataList is called with a non-null list; getCount then reports no rows.
     */
    private List<CommonGridItemModel> data;
    private boolean isDeleteEnable = false;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Delete mode; it is only turned on by the minus tile and is read by every getView and click.
     */
    private boolean isPrepareDelete;
    private boolean  isModerate = false;// 该用户是主持人或当前登录用户，不能删除
    private boolean  isState = false;// 该用户状态为"1"时不能删除
    /**
     * Only the inflater is prepared here; the grid has no rows until setDataList supplies data.
     */
    public CommonGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置表格原始用户集合
     */
    public void setDataList(List<? extends Contacts> dataList, boolean isDeleteEnable) {
        // The flag is stored for isDeleteEnable and also decides whether buildDataList appends the
        // minus tile.
        this.isDeleteEnable = isDeleteEnable;
        data = buildDataList(dataList, isDeleteEnable);
    }

    /**
     * 调用setDataList方法后，可以通过此方法来返回该表格加工后的数据集合（包括加入最后的加按钮和减按钮）
     */
    public List<CommonGridItemModel> getDataList(){
        // Returns the adapter's own list, not a copy, so a confirmed deletion also shows in a list
        // a caller already holds.
        return data;
    }

    @Override
    public int getCount() {
        return data != null?data.size():0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a deletion every later item's id moves down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These flags are fields shared by all rows, so they are cleared first; otherwise a
        // moderator row would leave later rows unclickable and without delete badges.
        isState = false;
        isModerate = false;
        CommonGridItemModel itemModel = data.get(position);
        ViewHolder viewHolder;

        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.screen_discussion_group_detail_item, null);
            viewHolder.cv_icon = (CircleView) convertView.findViewById(R.id.cv_icon);
            viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            viewHolder.iv_delete = (ImageView)convertView.findViewById(R.id.iv_delete);
            viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // MeetMemberModel contacts with member type 2 or 0 get a generated circle avatar; all
        // others, including plus and minus tiles (null contacts), use the plain image view.
        if (itemModel.getContacts() instanceof MeetMemberModel && ((((MeetMemberModel) itemModel.getContacts()).getMemberType() == 2) || (((MeetMemberModel) itemModel.getContacts()).getMemberType() == 0))) {
            viewHolder.iv_icon.setVisibility(View.GONE);
            viewHolder.cv_icon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cv_icon.setVisibility(View.GONE);
            viewHolder.iv_icon.setVisibility(View.VISIBLE);
        }

        // 0：普通成员，1：加数按钮，2：减数按钮
        if(itemModel.getItemType() == 0){
            Contacts m = itemModel.getContacts();
            if(m != null){
                if (m instanceof MeetMemberModel) {
                    String uid = ((MeetMemberModel) m).getMemberuid();
                    String iconPath = ((MeetMemberModel) m).getIconPath();
                    String userName = ((MeetMemberModel) m).getUsername();
                    String number = ((MeetMemberModel) m).getNumber();
                    Log.v("iconPath", userName+"_"+iconPath);
                    String is_Moderate = ((MeetMemberModel) m).getIs_moderator();
                    String state = ((MeetMemberModel) m).getState();
                    // A moderator or a member with state "1" is marked here; either mark hides the
                    // delete badge and removes the row's click listener further down.
                    if ("1".equals(is_Moderate)){
                        isModerate = true;
                    }
                    if (state != null && state.equals("1")){
                        isState = true;
                    }
                    // The icon source follows the visibility chosen above: the image view loads by
                    // uid and icon path or falls back to the default icon, and the circle view is
                    // drawn from the name and uid.
                    if (viewHolder.iv_icon.getVisibility() == View.VISIBLE) {
                        if (uid != null && iconPath != null) {
                            LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, viewHolder.iv_icon);
                        } else {
                            viewHolder.iv_icon.setImageResource(MyApp.defaultIconResId);
                        }
                    }else if(viewHolder.cv_icon.getVisibility() == View.VISIBLE) {
                        CommonUtils.generateCircleView(userName,uid, context, viewHolder.cv_icon);
                    }

                    // 名称过长时只显示最后5个字符
                    if(!TextUtils.isEmpty(userName) && userName.length() > 5){
                        userName = userName.substring(userName.length() - 5, userName.length());
                    }
                    // Type 0 members are labelled by the last five characters of their number,
                    // e.g. "1234567" becomes "34567". Shorter numbers are shown whole.
                    if (((MeetMemberModel) m).getMemberType() == 0) {
                        if (number != null && number.length() > 5)
                            viewHolder.tv_name.setText(number.substring(number.length() - 5, number.length()));
                        else
                            viewHolder.tv_name.setText(number);
                    }else{
                        viewHolder.tv_name.setText(userName);
                    }
                    viewHolder.tv_name.setVisibility(View.VISIBLE);
                } else {
                    // Contacts that are not MeetMemberModel always use the image view; if uid is
                    // null the icon is left as it is.
                    String uid = m.getUid();
                    String iconPath = m.getIconPath();
                    if (uid != null) {
                        if (iconPath != null) {
                            // 加载对应人员头像
                            LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, viewHolder.iv_icon);
                        } else {
                            // 加载默认头像
                            viewHolder.iv_icon.setImageResource(MyApp.defaultIconResId);
                        }
                    }

                    String userName = m.getName();
                    if(!TextUtils.isEmpty(userName)){
                        viewHolder.tv_name.setText(userName);
                    }
                    viewHolder.tv_name.setVisibility(View.VISIBLE);

                    // A plain contact whose uid matches the logged-in user reuses the moderator
                    // flag, so the current user can neither be tapped nor deleted.
                    if (uid != null && uid.equals(LoginControler.getInstance().getUserInfo().getUid())) {
                        isModerate = true;
                    }
                }
            }

            //进入删除状态
            if(isPrepareDelete && !isModerate && !isState){
                viewHolder.iv_delete.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iv_delete.setVisibility(View.GONE);
            }

        }else if(itemModel.getItemType() == 1){
            // The plus and minus tiles reuse the member layout but keep the badge and name
            // INVISIBLE rather than GONE, which still reserves their space.
            viewHolder.iv_icon.setImageResource(R.drawable.btn_add60_sel);
            viewHolder.iv_icon.setVisibility(View.VISIBLE);
            viewHolder.iv_delete.setVisibility(View.INVISIBLE);
            viewHolder.tv_name.setVisibility(View.INVISIBLE);
        }else if(itemModel.getItemType() == 2){
            viewHolder.iv_icon.setImageResource(R.drawable.btn_delete60_sel);
            viewHolder.iv_icon.setVisibility(View.VISIBLE);
            viewHolder.iv_delete.setVisibility(View.INVISIBLE);
            viewHolder.tv_name.setVisibility(View.INVISIBLE);
        }
        // Plus and minus tiles always reach this point with both flags false, so they are always
        // clickable.
        if (!isModerate && !isState) {
            convertView.setOnClickListener(new OnGridItemClickListener(position));
        } else {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }

        return convertView;
    }

    /**
     * 进入删除准备状态并刷新显示
     */
    private void setPrepareDelete() {
        // Refreshes only when the mode actually changes, so redrawing shows the delete badges.
        if (!isPrepareDelete) {
            isPrepareDelete = true;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Calling this when delete mode is already off does nothing, so the confirm button followed by
     * the dialog's dismissal refreshes the grid only once.
     */
    public void cancelPrepareDelete() {
        if (isPrepareDelete) {
            isPrepareDelete = false;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Example: three contacts with deletion enabled give five items, with members at positions 0
     * to 2, the plus tile at 3 and the minus tile at 4. A null list gives null, not an empty list.
     */
    private List<CommonGridItemModel> buildDataList(List<? extends Contacts> dataList, boolean isDeleteEnable){
        List<CommonGridItemModel> data = null;
        if(dataList != null){
            data = new ArrayList<CommonGridItemModel>();
            for(Contacts member : dataList){
                data.add(new CommonGridItemModel(member, 0));
            }
            //加载加数按钮
            data.add(new CommonGridItemModel(null, 1));
            if(isDeleteEnable){
                //加载减数按钮
                data.add(new CommonGridItemModel(null, 2));
            }
        }
        return data;
    }

    /**
     * Kept in each row view's tag so a recycled view skips the findViewById lookups.
     */
    static class ViewHolder{
        public CircleView cv_icon;
        public ImageView iv_icon;
        public ImageView iv_delete;
        public TextView tv_name;
    }

    @SuppressLint("NewApi")
    private void deleteItem(final View view, final OnItemClickListener mOnItemClickListener, final int position, final CommonGridItemModel itemModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定要删除此成员吗");
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnItemClickListener != null) {
                    // The listener is told before removal, so at this point position still points
                    // at the deleted item in getDataList.
                    mOnItemClickListener.onItemDeleteClick(view, position, itemModel);
                }
                // After this removal, cancelPrepareDelete triggers the refresh that rebinds every
                // row with its new position.
                data.remove(position);
                cancelPrepareDelete();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelPrepareDelete();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 对话框消失时也要取消删除准备状态
                cancelPrepareDelete();
            }
        });
        builder.show();
    }
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Add clicks come from the plus tile, item clicks from member tiles outside delete mode, and
     * delete clicks from the confirmation dialog.
     */
    public static interface OnItemClickListener {
        public void onItemDeleteClick(View view, int position, CommonGridItemModel itemModel);

        public void onItemAddClick(View view, int position, CommonGridItemModel itemModel);

        public void onItemClick(View view, int position, CommonGridItemModel itemModel);
    }

    /**
     * Holds the position from the time the row was bound and looks the item up only when tapped.
     */
    class OnGridItemClickListener implements View.OnClickListener{
        private int position;

        OnGridItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CommonGridItemModel itemModel = null;
            // The bounds check guards against the list having shrunk since this listener was
            // attached.
            if(data != null && data.size() > position){
                itemModel = data.get(position);
            }

            if(itemModel != null){
                if(itemModel.getItemType() == 0){
                    if(isPrepareDelete){
                        deleteItem(v, mOnItemClickListener, position, itemModel);
                    }else if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v, position, itemModel);
                    }
                }else if(itemModel.getItemType() == 1){
                    // Tapping the plus tile ends delete mode before the add callback, so the grid
                    // is not left showing delete badges.
                    cancelPrepareDelete();
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemAddClick(v, position, itemModel);
                    }
                }else if(itemModel.getItemType() == 2){
                    // The minus tile toggles delete mode: a first tap shows the badges and a
                    // second tap hides them.
                    if(!isPrepareDelete){
                        setPrepareDelete();
                    }else{
                        cancelPrepareDelete();
                    }
                }
            }
        }

    }

    /**
     * Reports the flag passed to the last setDataList call; it is false before any call.
     */
    public boolean isDeleteEnable(){
        return isDeleteEnable;
    }
}
