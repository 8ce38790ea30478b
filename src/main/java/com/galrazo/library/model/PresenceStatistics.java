package com.galrazo.library.model;

import java.util.List;

/**
 * Presence entry of MyApp.presenceManager: for an organisation, sum is the count of its members
 * online; PresenceMessage (a user's entry) adds the status. oid is the organisation the entry
 * belongs to, otherOids the user's further organisations.
 */
public class PresenceStatistics {
	private int sum;
	private String oid;
	private List<String> otherOids;

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public List<String> getOtherOids() {
		return otherOids;
	}

	public void setOtherOids(List<String> otherOids) {
		this.otherOids = otherOids;
	}
}
