package com.gartevo.dj.model;

import com.gartevo.dj.utils.ContactBean;

/**
 * A search hit on a phone (address book) contact. Its ordering comes from
 * SearchResultModel.compareTo.
 */
public class ContactBeanSearchItem extends SearchResultModel{
	
	private ContactBean contactBean;
	
	public ContactBeanSearchItem(ContactBean contactBean, int matchType, int startIndex, int matchLength){
		super(matchType, startIndex, matchLength);
		this.contactBean = contactBean;
	}

	public ContactBean getContactBean() {
		return contactBean;
	}

}
