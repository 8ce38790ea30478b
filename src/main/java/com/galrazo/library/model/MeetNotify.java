/*
 * Holds one meeting notification as eighteen string fields and lets it move between Android
 * components as a Parcelable. writeToParcel writes every field in one fixed order, the Parcel
 * constructor reads them back in that same order, and CREATOR passes the Parcel to that
 * constructor when the platform rebuilds the object. Every value, including counts, flags and
 * times, stays a string, so callers parse it themselves, and any field may be null.
 */
package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetNotify implements Parcelable{
	
	 /**
	  * Every field is package-private and starts as null. Both constructors assign all eighteen,
	  * and the Parcel constructor can leave any of them null because Parcel.writeString accepts
	  * null and readString returns it.
	  */
	 String Event = null;
	 String ConferenceName = null;
	 String Type = null;
	 String Max_users = null;
	 String Max_speakers = null;
	 String Time_entered = null;
	 String User_password = null;
	 String Moderator_password = null;
	 String Creator = null;
	 String Member = null;
	 String is_moderator = null;
	 String is_mute = null;
	 String is_slient = null;
	 String Channel = null;
	 String number = null;
	 String Count   = null;
	 String iskicked    = null;
	 String time_ended  = null;
	 
	
	 
	 
	/**
	 * Rebuilds an instance by reading eighteen strings in exactly the order writeToParcel writes
	 * them. Adding, removing or reordering a field on one side but not the other shifts every
	 * later value into the wrong field.
	 */
	public MeetNotify(Parcel in) {
		Event = in.readString();
		ConferenceName = in.readString();
		Type = in.readString();
		Max_users = in.readString();
		Max_speakers = in.readString();
		Time_entered = in.readString();
		User_password = in.readString();
		Moderator_password = in.readString();
		Creator = in.readString();
		Member = in.readString();
		is_moderator = in.readString();
		is_mute = in.readString();
		is_slient = in.readString();
		Channel = in.readString();
		number = in.readString();
		Count = in.readString();
		iskicked = in.readString();
		time_ended = in.readString();
		
	}


	/**
	 * Copies the eighteen arguments straight into the fields with no checks or parsing, so empty,
	 * null or non-numeric strings are kept as given.
	 */
	public MeetNotify(String event, String conferenceName, String type,
			String max_users, String max_speakers, String time_entered,
			String user_password, String moderator_password, String creator,
			String member, String is_moderator, String is_mute,
			String is_slient, String channel, String number, String count,
			String iskicked, String time_ended) {
		Event = event;
		ConferenceName = conferenceName;
		Type = type;
		Max_users = max_users;
		Max_speakers = max_speakers;
		Time_entered = time_entered;
		User_password = user_password;
		Moderator_password = moderator_password;
		Creator = creator;
		Member = member;
		this.is_moderator = is_moderator;
		this.is_mute = is_mute;
		this.is_slient = is_slient;
		Channel = channel;
		this.number = number;
		Count = count;
		this.iskicked = iskicked;
		this.time_ended = time_ended;
	}
	
	
	/**
	 * Returns 0 because the object carries only strings and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	

	
	
	
	

	public String getEvent() {
		return Event;
	}




	public void setEvent(String event) {
		Event = event;
	}




	public String getConferenceName() {
		return ConferenceName;
	}




	public void setConferenceName(String conferenceName) {
		ConferenceName = conferenceName;
	}




	public String getType() {
		return Type;
	}




	public void setType(String type) {
		Type = type;
	}




	public String getMax_users() {
		return Max_users;
	}




	public void setMax_users(String max_users) {
		Max_users = max_users;
	}




	public String getMax_speakers() {
		return Max_speakers;
	}




	public void setMax_speakers(String max_speakers) {
		Max_speakers = max_speakers;
	}




	public String getTime_entered() {
		return Time_entered;
	}




	public void setTime_entered(String time_entered) {
		Time_entered = time_entered;
	}




	public String getUser_password() {
		return User_password;
	}




	public void setUser_password(String user_password) {
		User_password = user_password;
	}




	public String getModerator_password() {
		return Moderator_password;
	}




	public void setModerator_password(String moderator_password) {
		Moderator_password = moderator_password;
	}




	public String getCreator() {
		return Creator;
	}




	public void setCreator(String creator) {
		Creator = creator;
	}




	public String getMember() {
		return Member;
	}




	public void setMember(String member) {
		Member = member;
	}




	public String getIs_moderator() {
		return is_moderator;
	}




	public void setIs_moderator(String is_moderator) {
		this.is_moderator = is_moderator;
	}




	public String getIs_mute() {
		return is_mute;
	}




	public void setIs_mute(String is_mute) {
		this.is_mute = is_mute;
	}




	public String getIs_slient() {
		return is_slient;
	}




	public void setIs_slient(String is_slient) {
		this.is_slient = is_slient;
	}




	public String getChannel() {
		return Channel;
	}




	public void setChannel(String channel) {
		Channel = channel;
	}




	public String getNumber() {
		return number;
	}




	public void setNumber(String number) {
		this.number = number;
	}




	public String getCount() {
		return Count;
	}




	public void setCount(String count) {
		Count = count;
	}




	public String getIskicked() {
		return iskicked;
	}




	public void setIskicked(String iskicked) {
		this.iskicked = iskicked;
	}




	public String getTime_ended() {
		return time_ended;
	}




	public void setTime_ended(String time_ended) {
		this.time_ended = time_ended;
	}




	

	/**
	 * The flags argument is ignored. This write order, with Event first and time_ended last, is
	 * the contract the Parcel constructor relies on.
	 */
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Event);
        dest.writeString(ConferenceName);
        dest.writeString(Type);
        dest.writeString(Max_users);
        dest.writeString(Max_speakers);
        dest.writeString(Time_entered);
        dest.writeString(User_password);
        dest.writeString(Moderator_password);
        dest.writeString(Creator);
        dest.writeString(Member);
        dest.writeString(is_moderator);
        dest.writeString(is_mute);
        dest.writeString(is_slient);
        dest.writeString(Channel);
        dest.writeString(number);
        dest.writeString(Count);
        dest.writeString(iskicked);
        dest.writeString(time_ended);
	}
	
	 /**
	  * Android looks up this public static field by name when unparceling, so it must keep the
	  * name CREATOR.
	  */
	 public static final Parcelable.Creator<MeetNotify> CREATOR = new Parcelable.Creator<MeetNotify>(){
	        // Returns an array of the requested size with every slot null.
	        public MeetNotify[] newArray(int size){
	        	return new MeetNotify[size];
	        }
	        // Delegates to the Parcel constructor, which reads the fields in write order.
	        public MeetNotify createFromParcel(Parcel in){
	            return new MeetNotify(in);
	        }
	    };
	

}
