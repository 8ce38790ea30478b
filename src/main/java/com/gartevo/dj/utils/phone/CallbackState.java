/*
 * Integer codes for the state of one dial-back call, stored and broadcast by PhoneDialAMI; zero
 * means no call is active.
 */
package com.gartevo.dj.utils.phone;

/**
 * sip 电话拨打状态
 *
 */
public interface CallbackState {

	public static final int CALL_STATUS_END = 0;
	public static final int CALL_STATUS_OUTGOING_WAITING = 1;
	public static final int CALL_STATUS_OUTGOING = 2;
	public static final int CALL_STATUS_OUTGOING_SUCCESS = 3;
	public static final int CALL_STATUS_OUTGOING_FAILED = 4;
}
