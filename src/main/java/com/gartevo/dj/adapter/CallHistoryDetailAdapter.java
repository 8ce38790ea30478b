/*
 * Shows each single call of one history as a row: the full date and time, a status icon, the
 * duration or a missed/failed marker, and a number-type label joined to the remote name. getView
 * reuses rows through ViewHolder tags. The duration text comes from showDurationTime, which joins
 * the non-zero day, hour, minute and second parts. Whether a centrex prefix is configured decides
 * which label array is used.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.linphone.core.LinphoneCallLog;

public class CallHistoryDetailAdapter extends ArrayAdapter<CallLog> {

	private static String TAG = CallHistoryDetailAdapter.class.getCanonicalName();
	/**
	 * The full date carries the weekday; the result is trimmed after formatting.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm E");
	private int resouceId;
	/**
	 * Rows are read from this field, not from ArrayAdapter's own list. setHistoryEventsList
	 * therefore changes what getCount and getItem return, but not what the superclass holds.
	 */
	private ArrayList<CallLog> historyEventsList;

	public CallHistoryDetailAdapter(Context context, int resource, ArrayList<CallLog> historyEventsList) {
		super(context, resource, historyEventsList);
		resouceId = resource;
		this.historyEventsList = historyEventsList;
	}

	public ArrayList<CallLog> getHistoryEventsList() {
		return historyEventsList;
	}

	public void setHistoryEventsList(ArrayList<CallLog> historyEventsList) {
		this.historyEventsList = historyEventsList;
	}

	@Override
	public int getCount() {
		// Unlike the other adapter, this one needs a non-null list; a null list throws here.
		return historyEventsList.size();
	}

	@Override
	public CallLog getItem(int position) {
		return historyEventsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLog callLog = getItem(position);
		ViewHolder viewholder;
		if (convertView == null) {
			// The row layout is the resource id given to the constructor.
			convertView = LayoutInflater.from(getContext()).inflate(
					resouceId, null);
			viewholder = new ViewHolder();
			viewholder.tv_call_datetime = (TextView) convertView
					.findViewById(R.id.tv_call_datetime);
			viewholder.iv_call_status = (ImageView) convertView
					.findViewById(R.id.iv_call_status);
			viewholder.tv_call_num = (TextView) convertView
					.findViewById(R.id.tv_call_num);
			viewholder.tv_call_duration = (TextView) convertView
					.findViewById(R.id.tv_call_duration);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		if (callLog != null) {
			String datetime = formatter.format(new Date(callLog.getCallTimestamp())).trim();
			viewholder.tv_call_datetime.setText(datetime);
			
			//通话记录的方向
			if(callLog.getCallDirection() == 0) {
				// Direction 0 is treated as incoming. A missed call shows a coloured "missed"
				// string in place of a duration.
				if(callLog.getCallStatus() == LinphoneCallLog.CallStatus.Missed.toInt()) {
					//呼入未接					
					viewholder.iv_call_status.setImageResource(R.drawable.icon_in1_miss);
					int missed_color = MyApp.getContext().getResources().getColor(R.color.text_call_missed);				
					viewholder.tv_call_duration.setText(StringUtils.getSpannableString(MyApp.getContext().getResources().getString(R.string.fragment_contact_detail_list_item_missed), missed_color));
				} else {
					//呼入
					viewholder.iv_call_status.setImageResource(R.drawable.icon_in1_received);
					//显示通话时长
					showDurationTime(callLog.getCallDuration() * 1000, viewholder.tv_call_duration);
				}
			} else {
				if(callLog.getCallStatus() == LinphoneCallLog.CallStatus.Declined.toInt() || 
						callLog.getCallStatus() == LinphoneCallLog.CallStatus.Aborted.toInt() ) {
					//呼出失败
					viewholder.iv_call_status.setImageResource(R.drawable.failed);
					// The duration is cleared so a recycled row does not keep another call's text.
					viewholder.tv_call_duration.setText("");
				} else {
					//呼出
					viewholder.iv_call_status.setImageResource(R.drawable.icon_out1);
					//显示通话时长
					showDurationTime(callLog.getCallDuration() * 1000, viewholder.tv_call_duration);
				}
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			// A null or empty prefix selects the NOPREFIX label array. getRemoteType is used as
			// the index into whichever array is chosen, so it must be in range. The text becomes
			// "<type label>:<remote name>".
			if(LibApplication.centrexPrefix == null || LibApplication.centrexPrefix.equals("")) {
				stringBuilder.append(MyApp.getContext().getString(PhoneUtils.numTypeArray_NOPREFIX[callLog.getRemoteType()]));
			} else {
				stringBuilder.append(MyApp.getContext().getString(PhoneUtils.numTypeArray[callLog.getRemoteType()]));
			}
			
			//呼叫类型，根据号码来归类
			//对端显示名称,分机的时候获取通讯录的姓名
			stringBuilder.append(":");
			stringBuilder.append(callLog.getRemoteDisplayName());				
			viewholder.tv_call_num.setText(stringBuilder.toString()); 
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_call_datetime;
		ImageView iv_call_status;
		TextView tv_call_num;
		TextView tv_call_duration;
	}
	
	/**
	 * 显示通话时长
	 */
	private void showDurationTime(long durationTime, TextView duration) {
		// A duration of zero or less, or a null result from formatDuring, gives empty text. Parts
		// equal to zero are skipped; for example, {0, 1, 2, 5} gives "1时2分5秒". If all four parts
		// are zero, the text is also empty.
		if (durationTime > 0) {
			long[] timesArr = DateTimeUtils.formatDuring(durationTime);
			if(timesArr != null) {				
				StringBuffer time = new StringBuffer();				
				if(timesArr[0] != 0) {
					time.append(timesArr[0] + "天");
				}
				if(timesArr[1] != 0) {
					time.append(timesArr[1] + "时");
				}
				if(timesArr[2] != 0) {
					time.append(timesArr[2] + "分");
				}
				if(timesArr[3] != 0) {
					time.append(timesArr[3] + "秒");
				}	
				duration.setText(time.toString());
			} else {
				duration.setText("");
			}
		}else{
			duration.setText("");
		}
	}
}
