/*
 * Drives a four-column grid for picking images or videos: the first cell is a fixed header button
 * showing a camera or video-record icon, and every later cell shows one MediaEntity thumbnail.
 * Each cell's position is stored as its image view's tag, and in image mode a "position,id" string
 * is stored on the toggle button. onClick parses these tags back into positions and forwards the
 * event, with the matching entity, to the OnItemClickListener given to setOnItemClickListener.
 * Selection state is not held here: the check mark is recomputed on each bind by comparing the
 * entity's originalPath with the caller's selectedDataList.
 */
package com.gartevo.dj.adapter.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.utils.DisplayUtils;

import java.util.ArrayList;

public class GalleryGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    String TAG = GalleryGridViewAdapter.class.getCanonicalName();
    private OnItemClickListener mOnItemClickListener;
    /**
     * View type codes returned by getItemViewType; they must stay below getViewTypeCount, which is
     * 2, so the list keeps header and body rows in separate recycle pools.
     */
    public static final int GridHead = 0;
    public static final int GridBody = 1;

    // 0: images, 2: videos
    private int showType = 0;
    private Context mContext;
    private ArrayList<MediaEntity> dataList;
    private ArrayList<MediaEntity> selectedDataList;
    private DisplayImageOptions mDisplayImageOptions;
    private int screenWidth;

    public GalleryGridViewAdapter(Context c, GridView gridView, int showType, ArrayList<MediaEntity> dataList, ArrayList<MediaEntity> selectedDataList,
                                  ContentResolver mContentResolver) {
        mContext = c;
        this.showType = showType;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        int del = R.drawable.default_picture_icon;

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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so dataList's element 0 occupies the header slot: its
        // image is never shown, yet a header click still passes dataList.get(0) to the listener.
        if (position == 0) {
            return GridHead;
        }
        return GridBody;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int display_type = getItemViewType(position);
        ViewHolder viewHolder;
        // Because header and body are separate view types, a recycled convertView always has the
        // layout matching display_type along with its holder tag; only body holders get a
        // toggleButton, and the header holder's stays null.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            if (display_type == GridHead) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_imgview_head, parent, false);

                viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_imgview_body, parent, false);

                viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            }
            // Cells are square, a quarter of the screen width after subtracting 30dp converted to
            // pixels. For example, a 1080-pixel screen with that allowance at 90 pixels gives
            // (1080 - 90) / 4 = 247 by integer division. This runs only on inflation, since
            // screenWidth is fixed at construction.
            int cloumnWidth = (screenWidth - DisplayUtils.dip2px(mContext, 30f)) / 4;
            viewHolder.imageLayout.setLayoutParams(new AbsListView.LayoutParams(cloumnWidth, cloumnWidth));
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String path = null;
        // The position tag is refreshed on every bind, including recycled views, because onClick
        // reads it back to find the clicked item.
        viewHolder.imageView.setTag(position);
        if (display_type == GridHead) {
            if (showType == 0) {
                viewHolder.imageView.setImageResource(R.drawable.camera_own);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.video_record_own);
            }
            viewHolder.imageView.setOnClickListener(this);
        } else {
            // The bounds check leaves path null when the position has no entity, and a null path
            // never counts as selected.
            if(dataList != null && dataList.size() > position) {
                final ViewHolder holder = viewHolder;
                final MediaEntity entity = dataList.get(position);
                path = entity.originalPath;
                if (showType == 0) {
                    // Of the listener's callbacks only the failure one acts, issuing a second
                    // request into the holder's image view with the same options.
                    ImageLoader.getInstance().displayImage("thumbnailfile://" + entity.id, viewHolder.imageView, mDisplayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // fall back to the original file when no thumbnail is available
                            ImageLoader.getInstance().displayImage("file://" + entity.originalPath, holder.imageView, mDisplayImageOptions);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else if (showType == 2) {
                    ImageLoader.getInstance().displayImage("videofile://" + entity.id, viewHolder.imageView, mDisplayImageOptions);
                }
            }

            // Only image mode shows the selection toggle. Its tag joins position and media ID with
            // a comma, e.g. "5,123" for position 5 and ID 123, and its checked state is set
            // explicitly both ways so a recycled toggle does not keep another cell's state. Other
            // modes hide it and make the image itself clickable instead.
            if (showType == 0) {
                viewHolder.toggleButton.setVisibility(View.VISIBLE);
                String tag = position + "," + dataList.get(position).id;
                viewHolder.toggleButton.setTag(tag);
                viewHolder.toggleButton.setOnClickListener(this);
                if (isInSelectedDataList(path)) {
                    viewHolder.toggleButton.setChecked(true);
                } else {
                    viewHolder.toggleButton.setChecked(false);
                }
            } else {
                viewHolder.toggleButton.setVisibility(View.GONE);
                viewHolder.imageView.setOnClickListener(this);
            }
        }
        return convertView;
    }

    private boolean isInSelectedDataList(String selectedString) {
        // Linear scan matching by originalPath rather than ID, so any entity sharing a selected
        // path shows as checked; returns false for a null path or an empty selection.
        if (selectedString != null) {
            for (int i = 0; i < selectedDataList.size(); i++) {
                if (selectedString.equals(selectedDataList.get(i).originalPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ToggleButton) {
            ToggleButton toggleButton = (ToggleButton) view;
            String tag = (String) toggleButton.getTag();
            // Only the part before the first comma is parsed, so "5,123" yields 5. A tag that
            // fails to parse leaves position at -1, which the range check below rejects, so no
            // callback fires.
            if (tag.contains(",")) {
                int position=-1;
                try {
                    position = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (dataList != null && mOnItemClickListener != null &&
                    position < dataList.size() && position > -1) {
                    // The listener gets the toggle's checked state after the click has already
                    // flipped it, plus the whole tag string as the label.
                    mOnItemClickListener.onItemToggleButtonClick(toggleButton, position,
                                                                 dataList.get(position),
                                                                 tag, toggleButton.isChecked());
                }
            }
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // The tag is the Integer set in getView. The range check against dataList also rejects
            // a header click when dataList is empty, and the view type passed lets the listener
            // tell a header tap from a body tap.
            Integer position = (Integer) image.getTag();
            if (dataList != null && mOnItemClickListener != null &&
                position < dataList.size() && position > -1) {
                int viewType = getItemViewType(position);
                mOnItemClickListener.onItemImageViewClick(image, showType, viewType, position,
                                                          dataList.get(position));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    private class ViewHolder
    {

        public RelativeLayout imageLayout;
        public ImageView imageView;
        public ToggleButton toggleButton;
    }

    /**
     * Callback contract for cell clicks; positions are grid positions, which equal dataList
     * indexes because the header shares index 0.
     */
    public interface OnItemClickListener {
        void onItemToggleButtonClick(ToggleButton toggleButton, int templatePosition, MediaEntity item, String label,
                                     boolean checked);

        void onItemImageViewClick(ImageView image, int showType, int templateType, int templatePosition, MediaEntity item);

    }
}
