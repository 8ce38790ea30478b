// Stand-in for liblinphone's org.linphone.core.LinphoneProxyConfig: one SIP account (identity,
// proxy, register flag, expiry) and its registration state, kept by the stand-in core.
package org.linphone.core;

public class LinphoneProxyConfig {
	private final LinphoneAddress identity;
	private final String proxy;
	private final String route;
	boolean registerEnabled;
	int expires = 3600;
	volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
	LinphoneCore core;

	LinphoneProxyConfig(LinphoneAddress identity, String proxy, String route, boolean enableRegister) {
		this.identity = identity;
		this.proxy = proxy;
		this.route = route;
		this.registerEnabled = enableRegister;
	}

	public LinphoneProxyConfig edit() {
		return this;
	}

	/** Applies the edits: registers again, or unregisters when registering is off or expiry is 0. */
	public void done() {
		if (core != null) {
			core.register(this);
		}
	}

	public void setExpires(int delay) {
		expires = delay;
	}

	public int getExpires() {
		return expires;
	}

	public void enableRegister(boolean value) {
		registerEnabled = value;
	}

	public boolean registerEnabled() {
		return registerEnabled;
	}

	public String getIdentity() {
		return identity.asStringUriOnly();
	}

	LinphoneAddress getIdentityAddress() {
		return identity;
	}

	public String getProxy() {
		return proxy;
	}

	public String getRoute() {
		return route;
	}

	public String getDomain() {
		return identity.getDomain();
	}

	public LinphoneCore.RegistrationState getState() {
		return state;
	}

	public boolean isRegistered() {
		return state == LinphoneCore.RegistrationState.RegistrationOk;
	}
}
