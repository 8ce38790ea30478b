/*
 * Pairs a contact with a grid item type. The type is meant to be one of the three TYPE_ constants,
 * but the constructor and setter accept any int.
 */
package com.gartevo.dj.model;

import com.galrazo.library.model.Contacts;

public class CommonGridItemModel {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DELETE = 2;
	
	private Contacts contacts;
	private int itemType;
	
	public CommonGridItemModel(Contacts contacts, int itemType){
		this.contacts = contacts;
		this.itemType = itemType;
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
