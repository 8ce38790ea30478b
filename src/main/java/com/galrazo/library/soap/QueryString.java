package com.galrazo.library.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SOAP-serializable search filter of conferenceinfoSearch; every field is a string, written in
 * the order of NAMES.
 */
public class QueryString implements KvmSerializable {
	private static final String[] NAMES = { "confName", "theme", "type", "creator", "startTime", "endTime",
			"createTime", "state", "memo" };
	private final String[] values = new String[NAMES.length];

	public void setConfName(String confName) {
		values[0] = confName;
	}

	public void setTheme(String theme) {
		values[1] = theme;
	}

	public void setType(String type) {
		values[2] = type;
	}

	public void setCreator(String creator) {
		values[3] = creator;
	}

	public void setStartTime(String startTime) {
		values[4] = startTime;
	}

	public void setEndTime(String endTime) {
		values[5] = endTime;
	}

	public void setCreateTime(String createTime) {
		values[6] = createTime;
	}

	public void setState(String state) {
		values[7] = state;
	}

	public void setMemo(String memo) {
		values[8] = memo;
	}

	@Override
	public Object getProperty(int index) {
		return values[index];
	}

	@Override
	public int getPropertyCount() {
		return NAMES.length;
	}

	@Override
	public void setProperty(int index, Object value) {
		values[index] = value == null ? null : value.toString();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		info.name = NAMES[index];
	}

	@Override
	public String getInnerText() {
		return null;
	}

	@Override
	public void setInnerText(String text) {
	}
}
