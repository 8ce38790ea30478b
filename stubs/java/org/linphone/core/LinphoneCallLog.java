// Stand-in for liblinphone's org.linphone.core.LinphoneCallLog: the record the engine keeps of one
// call (direction, parties, outcome, start time in ms, talk time in s).
package org.linphone.core;

public class LinphoneCallLog {
	public enum CallStatus {
		Success(0), Aborted(1), Missed(2), Declined(3);

		private final int value;

		CallStatus(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	private final CallDirection direction;
	private final LinphoneAddress from;
	private final LinphoneAddress to;
	private final long timestamp = System.currentTimeMillis();
	CallStatus status = CallStatus.Aborted;
	int duration;

	LinphoneCallLog(CallDirection direction, LinphoneAddress from, LinphoneAddress to) {
		this.direction = direction;
		this.from = from;
		this.to = to;
	}

	public CallDirection getDirection() {
		return direction;
	}

	public LinphoneAddress getFrom() {
		return from;
	}

	public LinphoneAddress getTo() {
		return to;
	}

	public CallStatus getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCallDuration() {
		return duration;
	}
}
