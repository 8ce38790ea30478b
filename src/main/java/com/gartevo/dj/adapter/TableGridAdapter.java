package com.gartevo.dj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.utils.DisplayUtils;
import com.galrazo.library.utils.FileUtils;

import java.util.List;

/**
 * Grid of light apps with an icon, a name and an unread badge.
 */
public class TableGridAdapter extends BaseAdapter {
    String TAG = TableGridAdapter.class.getCanonicalName();
    private Context mContext;
    private List<LAppModel> dataList;
    private class ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private BadgeView count_badge;
        private ProgressBar progressBar;
    }
    private ImageLoader imageLoader;
    private int screenWidth;

    public TableGridAdapter(Context context, List<LAppModel> dataList) {
        mContext = context;
        this.dataList = dataList;
        imageLoader = ImageLoader.getInstance();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    public void setDataList(List<LAppModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No null check here, unlike getCount, so setDataList must have supplied a list before
        // rows are requested.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lapp_grid_item, null);
            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.title);
            viewHolder.count_badge = (BadgeView) convertView
                    .findViewById(R.id.count_badge);
            viewHolder.count_badge = (BadgeView) convertView
                    .findViewById(R.id.count_badge);
            viewHolder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.appName.setText(dataList.get(position).getLAppName());

        // resource type 0: the icon "url" holds a local drawable resource id
        if (dataList.get(position).getLApp_Res_Type() == 0) {
            Bitmap oriBitmap = null;
            Drawable drawable = mContext.getResources().getDrawable(
                    Integer.parseInt(dataList.get(position).getLAppIconUrl()));
            if (drawable != null) {
                oriBitmap = FileUtils.drawableToBitmap(drawable);
            }
            viewHolder.appIcon.setImageBitmap(oriBitmap);
        } else {
            imageLoader.displayImage(dataList.get(position).getLAppIconUrl(), viewHolder.appIcon,
                    setPaImageOptions());
        }
        // App id "-1" never shows a badge, whatever its unread count. A null id throws here.
        if (!dataList.get(position).getLAppID().equals("-1")) {
            if (dataList.get(position).getUnreadNum() != 0) {
                viewHolder.count_badge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.count_badge.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.count_badge.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Network icons fall back to light_app_default when the url is empty or loading fails, and
     * they are cached in memory and on disk.
     */
    private DisplayImageOptions setPaImageOptions() {
        int resId = R.drawable.light_app_default;
        float dimen = mContext.getResources().getDimension(R.dimen.lapp_icon)
                / 6;
        DisplayUtils.dip2px(mContext, dimen);
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId).showImageOnFail(resId) // 设置图片不存在或者url为空显示的图片
                .cacheInMemory(true) // 是否将图片缓存在内存中
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisk(true)
                // 是否将图片缓存器SD卡中
                .build();
    }

}
