/*
 * Binds meeting records to list rows, showing each theme and a start time shortened from its
 * stored string. setListData supplies the list, and getView reuses rows through a view holder.
 * getView formats the time relative to today's month and day.
 */
package com.gartevo.dj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galrazo.library.model.MeetInfoModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeetAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MeetInfoModel> meetArr;
    private DisplayImageOptions displayImageOptions;
    private Context context;

    public MeetAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return meetArr==null? 0 : meetArr.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly; the caller passes only positions below getCount.
        return meetArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectHolder objectHolder;
        MeetInfoModel meetInfoModel = meetArr.get(position);
        // Child views are looked up once for new rows and read back from the tag for recycled
        // ones.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.screen_meet_item, null);
            objectHolder = new ObjectHolder();
            objectHolder.imageViewIcon = (ImageView)convertView.findViewById(R.id.icon);
            objectHolder.theme = (TextView)convertView.findViewById(R.id.theme);
            objectHolder.start_time = (TextView)convertView.findViewById(R.id.start_time);
            convertView.setTag(objectHolder);
        } else {
            objectHolder = (ObjectHolder)convertView.getTag();
        }
        objectHolder.theme.setText(meetInfoModel.getTheme());

        // Stays null when the start string is shorter than 10 characters, so the row's time view
        // is cleared rather than keeping a recycled value.
        String time=null;
        // The start time is read by position: 5–10 is compared with today's MM-dd and 11–16 is
        // shown as the time, which fits a yyyy-MM-dd HH:mm layout. Today shows "今日:HH:mm"; other
        // days, or a value with no time, show "MM月dd日".
        if (meetInfoModel.getStartTime().length()>=10){
            String Date1=meetInfoModel.getStartTime().substring(5,10);

            Date newdate=new Date();
            // Formats today in the default time zone, so "today" follows the device clock.
            SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");
            String Nowtime=sdf.format(newdate);

            if(!Nowtime.equals(Date1) || meetInfoModel.getStartTime().length()<16){
                // Split on '-' without parsing, so leading zeros in month and day are kept as
                // stored.
                String[] s=Date1.split("-");
                time=s[0]+"月"+s[1]+"日";
            }else{
                // Reached only when the string has at least 16 characters, so substring(11,16) is
                // in range.
                time="今日:"+meetInfoModel.getStartTime().substring(11,16);
            }
        }
        objectHolder.start_time.setText(time);

        return convertView;
    }

    private class ObjectHolder {
        ImageView imageViewIcon;
        TextView theme;
        TextView start_time;
    }
    public void setListData(List<MeetInfoModel> list) {
        // Stores the reference only; the caller must call notifyDataSetChanged to redraw.
        meetArr = list;
    }

}
