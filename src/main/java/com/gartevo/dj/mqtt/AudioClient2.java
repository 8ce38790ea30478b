/*
 * Records microphone audio on its own thread at 8 kHz mono 16-bit, encodes each 320-byte frame to
 * AMR-NB and writes it straight into a new file, with no network step. init() must run before
 * start(), because it builds the shared recorder, buffers and header that run() uses; recordStop()
 * then ends the loop. A stop within 850 ms ends recording with nothing reported, a later stop
 * keeps recording about 200 ms more, and recording is cut off at 60000 ms. Every frame's volume,
 * and at the end the file path and length, are posted to recordHandler.
 */
package com.gartevo.dj.mqtt;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.gartevo.dj.app.ScreenIMChat;
import com.galrazo.library.utils.FileUtils;
import com.dormetro.sr.AudioPlayer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**音频客户端
 */
public class AudioClient2 extends Thread implements Runnable {

	/**
	 * Records microphone audio as AMR-NB straight into a file; results go to recordHandler as what
	 * 1 volume, 2 done, 3 limit, 4 no SD card, 5 file missing or recording failed.
	 */
	private static final String TAG = AudioClient2.class.getCanonicalName();
	/**
	 * Volatile because isRecording() reads it from other threads; it is true from construction
	 * until the loop ends, so it is already true before run() starts.
	 */
	private volatile boolean flag = true;
	private boolean flag0 = true;
	private volatile boolean m_keep_running;// 录音开关
	private volatile boolean isInterrupt;
	private long stopedtime = 0;
	private long shouldstoptime = 0;
	private long startTime;
	private long stopTime;// 录音结束时间
	private long length;// 录音的长度
	private long timeInF = 0;
	private long timeInN = 0;
	private long countTime = 0;
	private long timeLimit = 0;
	/**
	 * Recording cap in milliseconds; the loop ends and what=3 is sent once countTime reaches it.
	 */
	private static int MAX_TIMELENGTH = 60000;
	private int currentVolume = 0;
	/**
	 * Return value of the latest read(), which countValue() uses as its divisor.
	 */
	private int rec_len = 0;
	private ScreenIMChat.RecordHandler recordHandler;// 来自于主界面的handler
	private AudioManager am;
	private File file;

	/**
	 * Static, so the recorder reference is shared across instances; init() sets it and run() nulls
	 * it.
	 */
	private static AudioRecord m_in_rec;
	private int m_in_buf_size;
	private byte[] m_in_bytes;
	private byte[] amrbuf;
	private byte[] amrHead;

	/**
	 * No file is created here; run() creates it only once SD storage is available.
	 */
	public AudioClient2(Context context, ScreenIMChat.RecordHandler recordHandler) {
		super();
		this.recordHandler = recordHandler;
		this.am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
	}
	
	public AudioRecord getInstance(){
		return m_in_rec;
	}

	public void run(){
		// Declared outside the try so the catch block can close it.
		DataOutputStream dos=null;
		try {
			if(am!=null){
				currentVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			}
			// Without SD storage nothing is recorded: what=4 is sent and the saved volume is
			// restored.
			if(FileUtils.checkSDAvailable()) {
				file = FileUtils.createNewFileByType(2);
				OutputStream os=new FileOutputStream(this.file);
				BufferedOutputStream bos=new BufferedOutputStream(os);
				dos=new DataOutputStream(bos);
				// The header goes in first so the file starts with it; the buffered stream writes
				// bytes to disk when its buffer fills or on close.
				dos.write(amrHead);
			
				AudioPlayer.audioEncodePCMToAMRNBInit();
				m_in_rec.startRecording();
				startTime=System.currentTimeMillis();
				while(m_keep_running || flag) {
					if(timeInF==0){
						timeInF = System.currentTimeMillis();
						rec_len = m_in_rec.read(m_in_bytes, 0, 320);
						countValue(m_in_bytes);
						int amrlen = AudioPlayer.audioEncodePCMToAMRNB(m_in_bytes, amrbuf);
						dos.write(amrbuf, 0, amrlen);
					}else{
						timeInN=System.currentTimeMillis();
						countTime=timeInN-timeInF;
						// A stop within 850 ms of the first pass ends the loop at once.
						if(countTime<=850){
							if(!m_keep_running){
								flag=false;
								Log.e("audioClient", "countTime:"+countTime);
							}else{
								rec_len = m_in_rec.read(m_in_bytes, 0, 320);
								countValue(m_in_bytes);
								int amrlen = AudioPlayer.audioEncodePCMToAMRNB(m_in_bytes, amrbuf);
								dos.write(amrbuf, 0, amrlen);
							}
						}else{
							timeLimit=System.currentTimeMillis();
							countTime=timeLimit-timeInF;
							if(countTime>=MAX_TIMELENGTH){
								m_keep_running=false;
								flag=false;
								recordHandler.sendEmptyMessage(3);
							}else{
								rec_len = m_in_rec.read(m_in_bytes, 0, 320);
								countValue(m_in_bytes);
								int amrlen = AudioPlayer.audioEncodePCMToAMRNB(m_in_bytes, amrbuf);
								dos.write(amrbuf, 0, amrlen);
								// Records stopedtime once, so the roughly 200 ms tail after a stop
								// is measured from the first pass that saw it.
								if(!m_keep_running&&flag0){
									stopedtime = System.currentTimeMillis();
									flag0=false;
								}
								if(!m_keep_running){
									shouldstoptime=System.currentTimeMillis();
									//停止后再继续录制200ms
									if((shouldstoptime-stopedtime)>200){
										flag=false;
									}
								}
							}
						}
					}
				}
				stopTime=System.currentTimeMillis();
				length=stopTime-startTime;
				m_in_rec.stop();
				//停止AMR编码
				AudioPlayer.audioEncodeStop();
				// Reports only when the recording is longer than 850 ms and was not interrupted;
				// otherwise nothing is sent and the file stays where it is.
				if(!flag&&countTime>850){
					if(!isInterrupt){
						if(file!=null&&file.exists()) {
							Message message = new Message();
							message.what = 2;
							// getData() creates and attaches a Bundle when the message has none,
							// so setData() is not needed.
							Bundle bundle = message.getData();
							bundle.putString("audioPath", file.getAbsolutePath());
							bundle.putLong("audioLen", length);
							recordHandler.sendMessage(message);
						} else {
							recordHandler.sendMessage(recordHandler.obtainMessage(5));
						}
					}
				}

				// Closing flushes the buffered frames still held into the file.
				dos.close();
				m_in_rec.release();
				m_in_rec=null;
				m_in_bytes = null;

				//恢复音量
				if(am!=null){
					am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
				}
			} else {
				recordHandler.sendMessage(recordHandler.obtainMessage(4));
				//恢复音量
				if(am!=null){
					am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
				}
			}
		}catch (Exception e) {
			// Closes the file stream, releases the recorder and restores the saved volume before
			// reporting the failure.
			e.printStackTrace();
			try {
				if(dos!=null) dos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(m_in_rec!=null){
				m_in_rec.release();
				m_in_rec=null;
			}
			//恢复音量
			if(am!=null){
				am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
			}
			// The screen waits for a result: a failed recording is reported as what=5.
			recordHandler.sendMessage(recordHandler.obtainMessage(5));
		}
	}

	public long getCountTime(){
		return this.countTime;
	}
	
	//将pcm字节数据按小端序转换为short数组
	public short[] byteArray2ShortArray(byte[] data, int items) {
		// Little-endian: bytes 0x34 then 0x12 give 0x1234; data must hold at least 2 * items
		// bytes.
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)

			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

		return retVal;

	}
	
	//计算音量 rec_len是录音过程中调用read函数的返回值
	public void countValue(byte[] buffer){
		// Works like the streaming client's volume formula, but each square is widened to long and
		// the divisor is the rec_len field set by the read just before the call.
		short[] buffer0=byteArray2ShortArray(buffer, buffer.length/2);
		long sum=0;
		for(int i=0;i<buffer0.length;i++){
			sum=sum+(long)buffer0[i]*buffer0[i];
		}
		// 求均方
		int volume=(int)((float)sum/(float)rec_len);
		// 求分贝数
		volume=Math.abs(volume/10000)>>1;
		//将录音音量发送到主线程中
		Message message=new Message();
		message.what=1;
		Bundle bundle=new Bundle();
		bundle.putInt("recordVolume", volume);
		message.setData(bundle);
		// Sends one what=1 message per frame, about every 20 ms, with the value under
		// recordVolume.
		recordHandler.sendMessage(message);
	}
	
	
	/**
	 * 初始化工作
	 */
	public void init() {
		Log.w(TAG, "init()");
		// Builds the recorder and buffers; the header is stored here and written to the file by
		// run().
		m_in_buf_size=AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
		m_in_rec=new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT , m_in_buf_size);
		m_in_bytes=new byte[320];
    	amrbuf=new byte[64];//AMR压缩后的大小
    	amrHead=new byte[]{0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};
		m_keep_running=true;
	}
	
	public boolean isRecording(){
		return this.flag;
	}
	
	/**
	 * Only signals the loop; recording goes on through the tail, and isInterrupt suppresses the
	 * final report.
	 */
	public  void  recordStop(boolean isInterrupt){
		m_keep_running = false;
		this.isInterrupt=isInterrupt;
    }
}
