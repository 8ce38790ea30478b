/*
 * Holds a Group together with a long lastestTime value, both set by the constructor and
 * replaceable through setters, with no checks on either.
 */
package com.galrazo.library.model;

public class ExtraGroup {
	private Group group;
	/**
	 * Stored as given; nothing here fixes its unit or range.
	 */
	private long lastestTime;
	
	//create
	public ExtraGroup(Group group, long lastestTime){
		this.group = group;
		this.lastestTime = lastestTime;
	}
	
	//get
	public Group getGroup(){
		return group;
	}
	
	public long getLastestTime(){
		return lastestTime;
	}
	
	//set
	public void setGroup(Group group){
		this.group = group;
	}
	
	public void setLastestTime(long lastestTime){
		this.lastestTime = lastestTime;
	}
}
