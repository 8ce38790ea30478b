// Stand-in for liblinphone's org.linphone.core.LinphoneCoreFactory: makes the stand-in core and
// account credentials.
package org.linphone.core;

import android.content.Context;

public class LinphoneCoreFactory {
	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return instance;
	}

	public LinphoneCore createLinphoneCore(LinphoneCoreListenerBase listener, Context context) throws LinphoneCoreException {
		return new LinphoneCore(listener);
	}

	public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
		return new LinphoneAuthInfo(username, password, realm, domain);
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		return new LinphoneAddress(address);
	}
}
