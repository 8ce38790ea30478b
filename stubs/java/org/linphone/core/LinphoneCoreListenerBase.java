// Stand-in for liblinphone's org.linphone.core.LinphoneCoreListenerBase: the engine's callbacks,
// each doing nothing until overridden. The stand-in core calls them on the main thread.
package org.linphone.core;

public class LinphoneCoreListenerBase {
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
	}

	public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
	}
}
