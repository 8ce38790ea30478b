// Stand-in for liblinphone's org.linphone.core.LinphoneCall: one call kept by the stand-in core,
// with its state, parameters and call log. No media flows.
package org.linphone.core;

public class LinphoneCall {
	public enum State {
		Idle, IncomingReceived, OutgoingInit, Connected, StreamsRunning, CallUpdatedByRemote, Error, CallEnd, CallReleased
	}

	final LinphoneCallLog log;
	final LinphoneAddress remote;
	volatile State state = State.Idle;
	LinphoneCallParams currentParams;
	LinphoneCallParams remoteParams;
	long connectedAt;
	boolean cameraEnabled = true;
	final StringBuffer dtmfs = new StringBuffer();

	LinphoneCall(CallDirection direction, LinphoneAddress local, LinphoneAddress remote, LinphoneCallParams current,
			LinphoneCallParams remoteParams) {
		this.remote = remote;
		this.log = direction == CallDirection.Incoming ? new LinphoneCallLog(direction, remote, local)
				: new LinphoneCallLog(direction, local, remote);
		this.currentParams = current;
		this.remoteParams = remoteParams;
	}

	public LinphoneAddress getRemoteAddress() {
		return remote;
	}

	public State getState() {
		return state;
	}

	public CallDirection getDirection() {
		return log.getDirection();
	}

	/** The parameters the far end sent (never null; empty until it answers an outgoing call). */
	public LinphoneCallParams getRemoteParams() {
		return remoteParams;
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return currentParams.copy();
	}

	/** Seconds since the call was connected; 0 before that. */
	public int getDuration() {
		if (connectedAt == 0) {
			return 0;
		}
		if (state == State.CallEnd || state == State.CallReleased || state == State.Error) {
			return log.duration;
		}
		return (int) ((System.currentTimeMillis() - connectedAt) / 1000);
	}

	public LinphoneCallLog getCallLog() {
		return log;
	}

	public void enableCamera(boolean enabled) {
		cameraEnabled = enabled;
	}

	public boolean cameraEnabled() {
		return cameraEnabled;
	}

	/** Far end: the DTMF digits it received on this call, in order. */
	public String getReceivedDtmfs() {
		return dtmfs.toString();
	}

	@Override
	public String toString() {
		return "LinphoneCall[" + remote.asStringUriOnly() + ", " + state + "]";
	}
}
