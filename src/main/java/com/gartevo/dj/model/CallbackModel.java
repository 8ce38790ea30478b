/*
 * Holds a remote contact together with a remote party number, as a plain mutable pair. Nothing is
 * validated, so either field may be null.
 */
package com.gartevo.dj.model;

import com.galrazo.library.model.Contacts;

public class CallbackModel {
	
	private Contacts mRemoteContacts;
	
	private String mRemotePartyNum;

	public CallbackModel(Contacts mRemoteContacts, String mRemotePartyNum) {
		this.mRemoteContacts = mRemoteContacts;
		this.mRemotePartyNum = mRemotePartyNum;
	}

	public Contacts getmRemoteContacts() {
		return mRemoteContacts;
	}

	public void setmRemoteContacts(Contacts mRemoteContacts) {
		this.mRemoteContacts = mRemoteContacts;
	}

	public String getmRemotePartyNum() {
		return mRemotePartyNum;
	}

	public void setmRemotePartyNum(String mRemotePartyNum) {
		this.mRemotePartyNum = mRemotePartyNum;
	}
	
}
