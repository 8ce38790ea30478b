/*
 * Maps each encryption choice to a fixed integer code, returned by getValue.
 */
package org.linphone;

public enum EncryptMethods {
	NONE(0),
	RC4(1)
	;

	public int getValue()
	{
		return value;
	}
	
	
	private final int value;
	
	private EncryptMethods(int value){
		this.value = value;
	}

}
