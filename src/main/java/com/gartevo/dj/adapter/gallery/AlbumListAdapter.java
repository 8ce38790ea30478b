/*
 * Feeds a list of media folders to a ListView, one row per MediaFolderEntity, each showing the
 * folder's name with its file count and a cover loaded asynchronously through the shared Universal
 * Image Loader instance. The showType passed to the constructor picks both the row layout and the
 * image URI scheme used for the cover, and it is not changed afterwards. Rows are recycled through
 * a ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.gartevo.dj.adapter.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galrazo.library.model.MediaFolderEntity;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<MediaFolderEntity> dataList;

    private DisplayImageOptions mDisplayImageOptions;

    private int showType = 0;

    public AlbumListAdapter(Context c, ListView listView, ArrayList<MediaFolderEntity> dataList, ContentResolver mContentResolver,
                            int showType) {
        this.mContext = c;
        this.dataList = dataList;
        this.showType = showType;

        int del = R.drawable.default_folder_icon;

        // One option set is built per adapter and reused for every row. The default folder icon
        // stands in while loading, for an empty URI and on failure. Images are downsampled by
        // powers of two and decoded as RGB_565, which takes two bytes per pixel instead of four,
        // and decoded covers are kept in the memory cache.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(del)
                                                                .showImageForEmptyUri(del)
                                                                .showImageOnFail(del)
                                                                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                                .cacheInMemory(true)
                                                                .build();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the holder tag; a recycled row reuses that
        // holder.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // show type 1 uses the alternative folder layout
            if(showType == 1){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_album_item2, parent, false);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_album_item, parent, false);
            }

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MediaFolderEntity mediaFolder = dataList.get(position);
        String count = "";
        // The count suffix is added only for positive counts, so a folder named Camera with 12
        // files reads Camera(12) while an empty folder shows just its name.
        if(mediaFolder.count > 0){
            count = "("+ mediaFolder.count + ")";
        }

        viewHolder.textView.setText(mediaFolder.displayName + count);

        // 0: image folders, 2: video folders
        if (showType == 0) {
            ImageLoader.getInstance().displayImage("thumbnailfile://" + mediaFolder.firstFileID, viewHolder.imageView,
                                                   mDisplayImageOptions);
        } else if (showType == 2) {
            ImageLoader.getInstance().displayImage("videofile://" + mediaFolder.firstFileID, viewHolder.imageView,
                                                   mDisplayImageOptions);
        }

        return convertView;
    }

    private class ViewHolder
    {
        public ImageView imageView;
        public TextView textView;
    }

}
