/*
 * Provides a bottom pop-up for recording and replaying a voice clip. It has two views: a record
 * view with a button, timer and two animated level bars, and a playback view with a progress ring.
 * Every click goes to the listener passed in. That listener drives the window through
 * startRecordAudio, stopRecordAudio, playRecordAudio and stopPlayRecordAudio, which switch the
 * views and the status field. Two callbacks, exposed by getters, feed microphone amplitude and
 * playback progress back in. The static JavaScriptInterfaceImpl.allowBack stays false from
 * construction until dismiss.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.webbrowser.JavaScriptInterfaceImpl;
import com.gartevo.dj.utils.view.BarView;
import com.gartevo.dj.utils.view.CustomAudioAnimation;
import com.gartevo.dj.utils.view.MasterLayout;

import java.util.ArrayList;
import java.util.List;

import org.linphone.mediastream.Log;

public class RecAudioPopWindow extends PopupWindow {

	private LayoutInflater inflater;
	private View my_rec_view;
	private Button cancel,use;
	private TextView rec_status;
	private ImageView rec_button;
	private MasterLayout play_button;
	private RelativeLayout recView,playView;
	private LinearLayout buttonLayout,chronometer_layout;
	
	//波形
	private BarView bar_view1,bar_view2;
	private CustomAudioAnimation customAudioAnimation;
	//计时器
	private Chronometer chronometer;
	
	/**
	 * Only STATUS_START_RECORD and STATUS_PLAY change behaviour: the dismiss listener and the
	 * play-progress callback test for them.
	 */
	private static final int STATUS_STOP_RECORD = 0,STATUS_START_RECORD = 1,STATUS_PLAY = 2,STATUS_STOP_PLAY = 3;

	private JavaScriptInterfaceImpl.RecordProgressCallback recordProgressCallback;
	
	private JavaScriptInterfaceImpl.PlayProgressCallback playProgressCallback;

	/**
	 * Starts at STATUS_STOP_RECORD; only the four start/stop methods change it.
	 */
	private int status = STATUS_STOP_RECORD;
	
	/**
	 * All seven clickable views share itemsOnClick, so the caller tells them apart by view id.
	 */
	public RecAudioPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		my_rec_view = inflater.inflate(R.layout.rec_audio_pop_windows_layout, null);
		cancel = (Button) my_rec_view.findViewById(R.id.cancel);
		use = (Button) my_rec_view.findViewById(R.id.confirm);
		rec_status = (TextView) my_rec_view.findViewById(R.id.click_rec);
		rec_button = (ImageView) my_rec_view.findViewById(R.id.rec_button);
		play_button = (MasterLayout) my_rec_view.findViewById(R.id.play_button);
		recView = (RelativeLayout) my_rec_view.findViewById(R.id.rec_view);
		playView = (RelativeLayout) my_rec_view.findViewById(R.id.play_view);
		buttonLayout = (LinearLayout) my_rec_view.findViewById(R.id.button_layout);
		chronometer_layout = (LinearLayout) my_rec_view.findViewById(R.id.chronometer_layout);
		chronometer_layout.setVisibility(View.GONE);
		chronometer = (Chronometer) my_rec_view.findViewById(R.id.chronometer);
		bar_view1 = (BarView) my_rec_view.findViewById(R.id.bar_view1);
		bar_view2 = (BarView) my_rec_view.findViewById(R.id.bar_view2);
		// One CustomAudioAnimation drives both bar views together; bar_view2 is given a different
		// orientation.
		List<BarView> barViews = new ArrayList<BarView>();
		barViews.add(bar_view1);
		barViews.add(bar_view2);
		bar_view2.setOrientation(1);
		customAudioAnimation = new CustomAudioAnimation(barViews, 10);
		
		// 设置按钮监听
		cancel.setOnClickListener(itemsOnClick);
		use.setOnClickListener(itemsOnClick);
		rec_status.setOnClickListener(itemsOnClick);
		play_button.setOnClickListener(itemsOnClick);
		recView.setOnClickListener(itemsOnClick);
		playView.setOnClickListener(itemsOnClick);
		rec_button.setOnClickListener(itemsOnClick);
		// 设置PopWindow的View
		this.setContentView(my_rec_view);
		// 设置PopWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopWindow弹出窗体不获取焦点
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);//设置动画
		this.setOutsideTouchable(false);//点击外面不会消失
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置PopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		//监听关闭事件
		this.setOnDismissListener(new OnDismissListener() {
			// Dismissal stops whatever is in progress: recording when status is
			// STATUS_START_RECORD, playback when it is STATUS_PLAY. Other states need no cleanup.
			public void onDismiss() {
				if (status == STATUS_START_RECORD) {
					stopRecordAudio();
				} else if (status == STATUS_PLAY) {
					stopPlayRecordAudio();
				}
			}
		});
		
		//录音
			recordProgressCallback = new JavaScriptInterfaceImpl.RecordProgressCallback() {
				// Progress during recording is ignored; only the amplitude moves the bars.
				public void onProgress(int progress) {
				}

				public void voiceMaxAmplitude(int max) {
					RecAudioPopWindow.this.updateVoiceValue(max);
				}
			};
			//播放录音回调
			playProgressCallback = new JavaScriptInterfaceImpl.PlayProgressCallback() {
				public void onProgress(int progress) {
					Log.w("playOnProgress", progress + "");
					// Progress that arrives after playback was stopped is dropped, so a late
					// callback cannot move the ring again.
					if (RecAudioPopWindow.this.status == STATUS_PLAY) {
						RecAudioPopWindow.this.setProgress(progress);
					}
				}
			};
			
			// Opens in record mode with the progress ring cleared to 0.
			reset();
			
			// Stays false until dismiss() sets it back. The flag is static, so
			// JavaScriptInterfaceImpl sees the change.
			JavaScriptInterfaceImpl.allowBack = false;
	}
	
	public void reset(){
		// Each view is null-checked because findViewById returns null for an id that is absent
		// from the layout.
		if (use != null) {
			use.setVisibility(View.GONE);
		}
		if (cancel != null) {
			cancel.setText("关闭");
			cancel.setVisibility(View.VISIBLE);
		}
		if (rec_status != null) {
			rec_status.setVisibility(View.VISIBLE);
			rec_status.setText("点击录音");
		}
		if (recView != null) {
			recView.setVisibility(View.VISIBLE);
		}
		if (playView != null) {
			playView.setVisibility(View.GONE);
		}
		if (buttonLayout != null) {
			buttonLayout.setVisibility(View.VISIBLE);
		}
		if (rec_button != null) {
			rec_button.setImageResource(R.drawable.icon_start);
		}
		setProgress(0);
	}

	public void startRecordAudio(){
		status = STATUS_START_RECORD;
		if (buttonLayout != null) {
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		if (rec_button != null) {
			rec_button.setImageResource(R.drawable.icon_recording);
		}
		if (rec_status != null) {
			rec_status.setVisibility(View.GONE);
		}
		if (chronometer_layout != null) {
			chronometer_layout.setVisibility(View.VISIBLE);
		}
		if (customAudioAnimation != null) {
			customAudioAnimation.startAnimation();
		}
		if (chronometer != null) {
			chronometer.setText("");
			chronometer.start();
		}
	}
	
	public void stopRecordAudio(){
		// Switches to the playback view and shows the use button so the finished clip can be
		// confirmed. The stopped timer keeps showing its last value.
		status = STATUS_STOP_RECORD;
		if (recView != null) {
			recView.setVisibility(View.GONE);
		}
		if (playView != null) {
			playView.setVisibility(View.VISIBLE);
		}
		if (use != null) {
			use.setVisibility(View.VISIBLE);
		}
		if (cancel != null) {
			cancel.setText("关闭");
			cancel.setVisibility(View.VISIBLE);
		}
		if (buttonLayout != null) {
			buttonLayout.setVisibility(View.VISIBLE);
		}
		if (customAudioAnimation != null) {
			customAudioAnimation.stopAnimation();
		}
		if (chronometer != null) {
			chronometer.stop();
		}
	}
	
	public void playRecordAudio(){
		status = STATUS_PLAY;
		if (play_button != null) {
			play_button.animation();
		}
	}
	
	public void stopPlayRecordAudio(){
		status = STATUS_STOP_PLAY;
		if (play_button != null) {
			play_button.reset();
		}
		// The playback stop is also reported through the static RecStatus field as "Stop".
		JavaScriptInterfaceImpl.RecStatus = "Stop";
	}

	private void updateVoiceValue(int voiceValue){
		// Amplitude is applied only while isCancel() is false, so values arriving after the
		// animation is stopped are ignored.
		if (customAudioAnimation != null && !customAudioAnimation.isCancel()) {
			customAudioAnimation.setVoiceValue(voiceValue);
		}
	}
	
	public void setProgress(int progress){
		if (play_button != null) {
			play_button.cusview.setupprogress(progress);
			// A value of exactly 100 also calls play_button.reset(). For example, 99 only updates
			// the ring, while reset() in this class passes 0.
			if (progress == 100) {
				play_button.reset();
			}
		}
	}

	public JavaScriptInterfaceImpl.RecordProgressCallback getRecordProgressCallback() {
		return recordProgressCallback;
	}

	public JavaScriptInterfaceImpl.PlayProgressCallback getPlayProgressCallback() {
		return playProgressCallback;
	}
	
	public void dismiss() {
		super.dismiss();
		// Restores allowBack after the window closes. super.dismiss() has already run the dismiss
		// listener, which stops any recording or playback.
		JavaScriptInterfaceImpl.allowBack = true;
	}
}
