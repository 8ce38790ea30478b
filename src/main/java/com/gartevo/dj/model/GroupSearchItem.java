package com.gartevo.dj.model;

import com.galrazo.library.model.Group;

/**
 * Search hit for one group, which adds the group to the match data and ordering inherited from
 * SearchResultModel.
 */
public class GroupSearchItem extends SearchResultModel{
	
	private Group group;
	
	public GroupSearchItem(Group group, int matchType, int startIndex, int matchLength){
		super(matchType, startIndex, matchLength);
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group contactBean) {
		this.group = contactBean;
	}
	
}
