package com.gartevo.dj.model;

import com.galrazo.library.model.Organization;

/**
 * An organization search hit. Its ordering comes from SearchResultModel.compareTo.
 */
public class OrganizationSearchItem extends SearchResultModel{
	
	private Organization organization;
	
	public OrganizationSearchItem(Organization organization, int matchType, int startIndex, int matchLength){
		super(matchType, startIndex, matchLength);
		this.organization = organization;
	}

	public Organization getOrganization() {
		return organization;
	}

}
