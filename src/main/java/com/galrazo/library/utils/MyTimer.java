/*
 * Turns a count of seconds into hour, minute and second strings, each padded to at least two
 * digits, and keeps the original count in recLen.
 */
package com.galrazo.library.utils;

/**
 * 存储时，分，秒 的计时器数据
 */
public class MyTimer {

	int recLen;
	String h;
	String m;
	String s;
	
	
	public int getRecLen() {
		return recLen;
	}
	
	public void setRecLen(int recLen) {
		this.recLen = recLen;
	}
	public String getH() {
		return h;
	}
	public void setH(String h) {
		this.h = h;
	}
	public String getM() {
		return m;
	}
	public void setM(String m) {
		this.m = m;
	}
	public String getS() {
		return s;
	}
	public void setS(String s) {
		this.s = s;
	}
	
	/**
	 * 传入int 类型秒数，转换成时，分，秒显示输出
	 * @param times
	 */
	public void MyTimers(int times){
		this.recLen=times;
		
		int recLen_tmp=recLen;
		int h_tmp=0;
		int m_tmp=0;
		int s_tmp=0;
		// The three branches give the same split, for example 3725 seconds gives h=1, m=2, s=5,
		// which become "01", "02" and "05".
		if(recLen_tmp<60){
			s_tmp=recLen_tmp;
			m_tmp=0;
			h_tmp=0;
		}else if(recLen_tmp<3600){//1小时内
			s_tmp=recLen_tmp%60;
			m_tmp=recLen_tmp/60;
			h_tmp=0;
		}else{
			s_tmp=recLen_tmp%3600%60;
			m_tmp=recLen_tmp%3600/60;
			h_tmp=recLen_tmp/3600;
		}
		
		if(s_tmp<10){
			s="0"+s_tmp;
		}else{
			s=s_tmp+"";
		}
		
		if(m_tmp<10){
			m="0"+m_tmp;
		}else{
			m=m_tmp+"";
		}
		
		// Hours are not capped, so 360000 seconds gives "100".
		if(h_tmp<10){
			h="0"+h_tmp;
		}else{
			h=h_tmp+"";
		}
		
	}
}
