/*
 * Records 8 kHz mono 16-bit PCM from the microphone on its own thread, encodes each frame to
 * AMR-NB, and writes the frames both to a local file and to a socket on port 4040. The caller
 * builds it with a handler whose audio name fixes the file, calls init() to prepare the recorder
 * and frame queue, starts the thread, and ends recording with recordStop(). During the first 850
 * ms frames are only queued; after that each loop pass queues one frame and sends one, and the
 * backlog is drained at the end. Results reach the handler as messages, and the socket's one-line
 * reply becomes getStr().
 */
package com.gartevo.dj.mqtt;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.TypeCastUtils;
import com.dormetro.sr.AudioPlayer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

public class AudioClient extends Thread implements Runnable {

	/**
	 * Message codes for mHandler, matched by AudioClientHandler; run() also sends a literal 2 on
	 * failure and a literal 3 at the time limit.
	 */
	public static final int SEND_EXCEPTION = 0;
	public static final int SEND_FINISH = 1;
	public static final int OUT_OF_LIMITE = 2;
	private Socket s;//客户端套接字
	/**
	 * Keeps the loop running after m_keep_running goes false; it is cleared on a stop within 850
	 * ms, at the time limit, or once the 200 ms tail has passed.
	 */
	private boolean flag=true;
	/**
	 * Cleared by the first pass that sees the stop, so stopedtime is recorded only once and the
	 * tail is measured from that pass.
	 */
	private boolean flag0=true;
	private BufferedReader din;
	private DataOutputStream dout;
	private DataOutputStream file_dos;
	/**
	 * Written by recordStop() on another thread and read by the loop, hence volatile.
	 */
	private volatile boolean m_keep_running;//录音开关
	/**
	 * Checked only for recordings longer than 850 ms: when true, the file is deleted instead of
	 * uploaded.
	 */
	private volatile boolean isInterrupt;
	private long stopedtime=0;
	private long shouldstoptime=0;
	private long startTime;
	private long stopTime;//录音结束时间
	private long length;//录音的长度
	/**
	 * Time of the first loop pass; zero means that pass has not run yet, and countTime is measured
	 * from this value, not from startTime.
	 */
	private long timeInF=0;
	private long timeInN=0;
	private long countTime=0;
	private long timeLimit=0;
	private static final int MAX_RECORD_TIME=120000;
	private static final int MIN_RECORD_TIME=850;
	private String str="0";//服务器回写的内容默认为一个'0'
	private int currentVolume=0;
	private int voiceValue=0;
	private int len=0;
	/**
	 * FIFO of encoded frames; init() puts the header at its head so it is the first thing written
	 * to both file and socket.
	 */
	private LinkedList<byte[]> m_in_q;
	private AudioManager am;
	private AudioClientHandler mHandler;// 来自于主界面的handler
	private File file;
	private Handler handler;

	/**
	 * Static, so one recorder reference is shared by every AudioClient instance; init() sets it
	 * and run() nulls it after release.
	 */
	private static AudioRecord m_in_rec;
	private int m_in_buf_size;
	private byte[] m_in_bytes;
	private byte[] amrbuf;
	private byte[] amrHead;
	private byte[] getR;

	/**
	 * Fixes the output file from the handler's audio name; init() must still run before start().
	 */
	public AudioClient(Context context, AudioClientHandler mHandler) {
		super();
		this.mHandler = mHandler;
		this.am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		getAudioFile(mHandler.getAudioName());// 生成音频文件
	}
	
	/**
	 * Also takes a handler that gets a bare what=3 after each frame's volume is computed.
	 */
	public AudioClient(Context context, AudioClientHandler mHandler, Handler handler) {
		super();
		this.mHandler = mHandler;
		this.handler = handler;
		this.am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		getAudioFile(mHandler.getAudioName());// 生成音频文件
	}

	//AudioClient初始化
	public void init(){
		//音频读取准备，AudioRecord
		m_in_buf_size=AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is the platform minimum for 8000 Hz mono 16-bit, while reads take 320 bytes,
		// which is 160 samples or 20 ms at 8000 Hz.
		m_in_rec=new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT , m_in_buf_size);
		m_in_bytes=new byte[320];
    	amrbuf=new byte[64];//AMR压缩后的大小
    	amrHead=new byte[]{0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};
		m_keep_running=true;
		m_in_q = new LinkedList<byte[]>();
		// Queued first so the header leads both the saved file and the stream.
		m_in_q.add(amrHead);
	}

	public AudioRecord getAudioRecordInstance() {
		return m_in_rec;
	}
	
	/**
	 * 线程执行体
	 */
	public void run(){
		try {
			// Music volume is saved and muted while recording, and the finally block puts the
			// saved value back.
			if(am!=null){
				currentVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			}
			// Connects before any recording starts; a failure goes to the IOException handler,
			// which reports what=2.
			s = new Socket("", 4040);
			Boolean Isconnect=s.isConnected();
			if(Isconnect){
				Log.d("audioClient", "connect success..."+"\n");
			}else{
				Log.e("audioClient", "fail connect..."+"\n");
				throw new java.io.IOException();
			}
			dout = new DataOutputStream(s.getOutputStream());
			din = new BufferedReader(new InputStreamReader(s.getInputStream()));
			file_dos = new DataOutputStream(new FileOutputStream(file));
			// The encoder is set up before the recorder starts and is stopped with
			// audioEncodeStop() after the loop.
			AudioPlayer.audioEncodePCMToAMRNBInit();
			m_in_rec.startRecording();
			
			startTime=System.currentTimeMillis();
			// Runs until both m_keep_running and flag are false; each pass blocks on one 320-byte
			// read, so reading sets the pace of the loop.
			while(m_keep_running || flag) {
				if(timeInF==0){
					timeInF = System.currentTimeMillis();
					len = m_in_rec.read(m_in_bytes, 0, 320);
					countValue(m_in_bytes, len);
					int amrlen = AudioPlayer.audioEncodePCMToAMRNB(m_in_bytes, amrbuf);
					byte[] amrsend = new byte[amrlen];
					System.arraycopy(amrbuf, 0, amrsend, 0, amrlen);
					m_in_q.add(amrsend);
				}else{
					timeInN=System.currentTimeMillis();
					countTime=timeInN-timeInF;
					// Within 850 ms of the first pass frames are only queued; a stop here ends the
					// loop at once, and the short recording is deleted afterwards.
					if(countTime<=MIN_RECORD_TIME){
						if(!m_keep_running){
							flag=false;
						}else{
							len = m_in_rec.read(m_in_bytes, 0, 320);
							countValue(m_in_bytes, len);
							int amrlen = AudioPlayer.audioEncodePCMToAMRNB(m_in_bytes, amrbuf);
							byte[] amrsend = new byte[amrlen];
							System.arraycopy(amrbuf, 0, amrsend, 0, amrlen);
							m_in_q.add(amrsend);
						}
					}else{
						timeLimit=System.currentTimeMillis();
						countTime=timeLimit-timeInF;
						// At 120000 ms the loop ends by itself and mHandler gets what=3; because
						// countTime is then above 850, the recording still goes through the upload
						// path.
						if(countTime>=MAX_RECORD_TIME){
							m_keep_running=false;
							flag=false;
							mHandler.sendEmptyMessage(3);
						}else{
							len = m_in_rec.read(m_in_bytes, 0, 320);
							countValue(m_in_bytes, len);
							int amrlen = AudioPlayer.audioEncodePCMToAMRNB(m_in_bytes, amrbuf);
							byte[] amrsend = new byte[amrlen];
							System.arraycopy(amrbuf, 0, amrsend, 0, amrlen);
							m_in_q.add(amrsend);
							// One item is sent for each frame added, so the backlog built up
							// during the first 850 ms stays queued until the final drain.
							if (m_in_q.size() > 0) {
								getR = m_in_q.removeFirst();
								if(file_dos!=null){
									file_dos.write(getR, 0, getR.length);
									file_dos.flush();
								}
								dout.write(getR, 0, getR.length);
								dout.flush();
							}
							// After recordStop() the loop keeps recording for just over 200 ms,
							// counted from the first pass that saw the stop; for example, a stop
							// seen at 5000 ms clears flag on the first pass after 5200 ms.
							if(!m_keep_running&&flag0){
								stopedtime = System.currentTimeMillis();
								flag0=false;
							}
							if(!m_keep_running){
								shouldstoptime=System.currentTimeMillis();
								if((shouldstoptime-stopedtime)>200){
									flag=false;
								}
							}
						}
					}
				}
			}
			// The length runs from startTime, so it includes the first-pass setup and the tail
			// recorded after the stop.
			stopTime=System.currentTimeMillis();
			length=stopTime-startTime;
			m_in_rec.stop();
			m_in_rec.release();
			m_in_rec=null;
			//停止AMR编码
			AudioPlayer.audioEncodeStop();

			// The loop exits only with flag false, so countTime decides here: for example, a stop
			// at 600 ms leaves countTime near 600 and the file is deleted.
			if(!flag&&countTime>MIN_RECORD_TIME){
				if(!isInterrupt){
					if (m_in_q.size() > 0) {
						// num is read before the loop because removeFirst() shrinks the list; the
						// frames go out in the order they were queued.
						int num = m_in_q.size();
						for (int i = 0; i < num; i++) {
							getR = m_in_q.removeFirst();
							if(file_dos!=null){
								file_dos.write(getR, 0, getR.length);
								file_dos.flush();
							}
							dout.write(getR, 0, getR.length);
							dout.flush();
						}
					}
					if(file_dos!=null){
						file_dos.close();
						file_dos=null;
					}
					// After the asterisk marker, readLine() blocks until the peer sends a line; if
					// the stream closes first, str becomes null.
					dout.writeBytes("*********");
					dout.flush();
					str=din.readLine();
					//获取发布的数据，通知主线程
					Message msg=new Message();
					msg.what = SEND_FINISH;
					Bundle bundle=new Bundle();
					bundle.putString("audioStr",str);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}else{
					// An interrupted recording is deleted and no result message is sent.
					deleteFile();
				}
			}else{
				deleteFile();
			}
		}catch (UnknownHostException x) {
			x.printStackTrace();
			handleException();
			return;
		}catch(java.io.IOException e){
			e.printStackTrace();
			handleException();
			return;
		}finally {
			// Runs on every exit, including the returns in the catch blocks: it closes the socket
			// and file stream and restores the saved music volume.
			m_in_bytes=null;
			try {
				//关闭DataOutputStream和Socket
				if(dout!=null&&s!=null){
					dout.close();
					s.close();
					dout=null;
					s=null;
				}
				if(file_dos!=null){
					file_dos.close();
					file_dos=null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				handleException();
			}
			//恢复音量
			if(am!=null){
				am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
			}
		}
	}

	/**
	 * Releases the recorder if it is still held and sends what=2, which the handlers show as a
	 * network error.
	 */
	private void handleException() {
		if(m_in_rec!=null) {
			m_in_rec.stop();
			m_in_rec.release();
			m_in_rec=null;
		}
		mHandler.sendEmptyMessage(2);
	}

	//接收处理pcm数据,并计算音量
	public void countValue(byte[] buffer,int rec_len){
		// Sums the squared samples, divides by rec_len (a byte count from read), then divides by
		// 10000 and halves; for example, 160 samples of 1000 give 160000000 / 320 = 500000, then
		// 50, then 25.
		short[] buffer0=TypeCastUtils.byteArray2ShortArray(buffer, buffer.length/2);
		int volume=0;
		long sum=0;
		for(int i=0;i<buffer0.length;i++){
			sum=sum+buffer0[i]*buffer0[i];
		}
		
		// 求均方
		volume=(int)((float)sum/(float)rec_len);
		// 求分贝数
		volume=Math.abs(volume/10000)>>1;
		this.voiceValue=volume;
		// Only the three-argument constructor sets handler; the message carries no data, so the
		// receiver reads the value through getVolume().
		if(this.handler!=null){
			Message msg=new Message();
			msg.what=3;
		    handler.sendMessage(msg);
		}
	}
	
	//停止录制
	public void  recordStop(boolean isInterrupt){
		// Only asks the loop to stop; the thread ends after the tail, and isInterrupt then chooses
		// between upload and deletion.
		m_keep_running = false;
		this.isInterrupt=isInterrupt;
    }

	/**
	 * 作用： 删除录音文件
	 */
	public boolean deleteFile() {
		// Returns true only if the file existed and was deleted; file is nulled either way, so
		// getFile() returns null afterwards.
		boolean res = false;
		if(file!=null && file.exists()) {
			res = file.delete();
		}
		if(file!=null){
			file=null;
		}
		return res;
	}

	//得到音频文件
	public void getAudioFile(String audioName) {
		// The audio name is appended with no separator added, and mkdir() creates only the last
		// directory level.
		String folderName=FileUtils.getCacheFolderNameByType(2);
		File parentFile=new File(folderName);
		if(!parentFile.exists()){
			parentFile.mkdir();
		}
		file=new File(folderName+audioName);
	}

	//得到录音时长
	public long getCountTime(){
		// Time since the first loop pass as last measured by the loop.
		return this.countTime;
	}

	/**
	 * 发布内容成功时使用
	 */

	public File getFile() {
		return file;
	}
	
	/**
	 * 获取音量
	 */
	public int getVolume(){
		return this.voiceValue;
	}
	/**
	 * 设置音量
	 */
	public void setVolume(int voiceValue){
		this.voiceValue=voiceValue;
	}
	
	/**
	 * 获取服务器返回的值
	 */
	public String getStr(){
		return this.str;
	}

	/**
	 * 获取录制长度
	 */
	public long getRecordLength(){
		return this.length;
	}
	
}
