// Stand-in for liblinphone's org.linphone.core.LinphoneCoreException (the SIP engine's checked error).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	public LinphoneCoreException() {
	}

	public LinphoneCoreException(String detailMessage) {
		super(detailMessage);
	}

	public LinphoneCoreException(Throwable e) {
		super(e);
	}
}
