/*
 * Search hit for one contact. It adds the contact to the match type, start index and match length
 * kept by SearchResultModel, which also sets the sort order.
 */
package com.gartevo.dj.model;

import com.galrazo.library.model.Contacts;

public class ContactSearchItem extends SearchResultModel{
	
	private Contacts contact;
	public ContactSearchItem(Contacts contact, int matchType, int startIndex, int matchLength){
		super(matchType, startIndex, matchLength);
		this.contact = contact;
	}

	public Contacts getContact() {
		return contact;
	}

	public void setContact(Contacts contact) {
		this.contact = contact;
	}
	
	
	
}
