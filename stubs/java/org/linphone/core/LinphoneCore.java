// Stand-in for liblinphone's org.linphone.core.LinphoneCore (native SIP engine, customised with
// setSipKey/setSipSignalEncryptMethod). It keeps accounts, credentials and calls with their states
// and call logs, and calls its listeners on the main thread at every change. There is no network
// and no media: registration succeeds when the account has a proxy and credentials for its user,
// and the far end of a call is played through the simulate* methods below.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {
	public enum RegistrationState {
		RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<LinphoneCoreListenerBase>();
	private final List<LinphoneCall> calls = new CopyOnWriteArrayList<LinphoneCall>();
	private final List<LinphoneProxyConfig> proxies = new CopyOnWriteArrayList<LinphoneProxyConfig>();
	private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<LinphoneAuthInfo>();
	private final PayloadType[] videoCodecs = { new PayloadType("VP8", 90000, 0), new PayloadType("H264", 90000, 0) };
	private volatile LinphoneProxyConfig defaultProxy;
	private volatile boolean networkReachable = true;
	private volatile boolean destroyed;
	private boolean micMuted;
	private boolean speakerEnabled;
	private int missedCalls;
	private String sipKey;
	private int sipSignalEncryptMethod;
	private int videoPortMin;
	private int videoPortMax;
	private boolean videoAutoInitiate;
	private boolean videoAutoAccept;

	LinphoneCore(LinphoneCoreListenerBase listener) {
		addListener(listener);
	}

	public void addListener(LinphoneCoreListenerBase listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(LinphoneCoreListenerBase listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		destroyed = true;
		listeners.clear();
		calls.clear();
	}

	// ---- accounts ----

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
			throws LinphoneCoreException {
		new LinphoneAddress(proxy);
		return new LinphoneProxyConfig(new LinphoneAddress(identity), proxy, route, enableRegister);
	}

	public void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
		if (destroyed) {
			throw new LinphoneCoreException("Core destroyed");
		}
		cfg.core = this;
		proxies.add(cfg);
		if (defaultProxy == null) {
			defaultProxy = cfg;
		}
		register(cfg);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
		defaultProxy = cfg;
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxy;
	}

	public void clearProxyConfigs() {
		for (LinphoneProxyConfig cfg : proxies) {
			cfg.registerEnabled = false;
			register(cfg);
			cfg.core = null;
		}
		proxies.clear();
		defaultProxy = null;
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public void clearAuthInfos() {
		authInfos.clear();
	}

	public void refreshRegisters() {
		for (LinphoneProxyConfig cfg : proxies) {
			register(cfg);
		}
	}

	public void setNetworkReachable(boolean isReachable) {
		boolean was = networkReachable;
		networkReachable = isReachable;
		if (isReachable && !was) {
			refreshRegisters();
		}
	}

	public boolean isNetworkReachable() {
		return networkReachable;
	}

	/** Registers the account (asynchronously, as over the network) or unregisters it. */
	void register(final LinphoneProxyConfig cfg) {
		if (destroyed || !proxies.contains(cfg)) {
			return;
		}
		if (!cfg.registerEnabled || cfg.expires == 0) {
			if (cfg.state == RegistrationState.RegistrationOk || cfg.state == RegistrationState.RegistrationProgress) {
				setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
			}
			return;
		}
		if (!networkReachable) {
			return;
		}
		setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
		String user = cfg.getIdentityAddress().getUserName();
		boolean hasCredentials = false;
		for (LinphoneAuthInfo info : authInfos) {
			if (info.getUsername() != null && info.getUsername().equals(user)) {
				hasCredentials = true;
			}
		}
		if (hasCredentials) {
			setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
		} else {
			setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
		}
	}

	private void setRegistrationState(final LinphoneProxyConfig cfg, final RegistrationState state, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				cfg.state = state;
				for (LinphoneCoreListenerBase l : listeners) {
					l.registrationState(LinphoneCore.this, cfg, state, message);
				}
			}
		});
	}

	/** Customised engine: key of the RC4 signalling encryption. */
	public void setSipKey(String key) {
		sipKey = key;
	}

	public String getSipKey() {
		return sipKey;
	}

	/** Customised engine: signalling encryption, 0 none, 1 RC4 (org.linphone.EncryptMethods). */
	public void setSipSignalEncryptMethod(int method) {
		sipSignalEncryptMethod = method;
	}

	public int getSipSignalEncryptMethod() {
		return sipSignalEncryptMethod;
	}

	// ---- calls ----

	public LinphoneCallParams createDefaultCallParameters() {
		return new LinphoneCallParams();
	}

	/** A destination without "sip:" is a user name at the default account's domain (and port). */
	public LinphoneAddress interpretUrl(String destination) throws LinphoneCoreException {
		if (destination != null && (destination.contains("sip:") || destination.contains("sips:"))) {
			return new LinphoneAddress(destination);
		}
		if (defaultProxy == null) {
			throw new LinphoneCoreException("No account to reach " + destination);
		}
		LinphoneAddress id = defaultProxy.getIdentityAddress();
		return new LinphoneAddress("sip:" + destination + "@" + id.getDomain() + (id.getPort() > 0 ? ":" + id.getPort() : ""));
	}

	public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
		if (destroyed) {
			throw new LinphoneCoreException("Core destroyed");
		}
		if (!networkReachable) {
			throw new LinphoneCoreException("Network unreachable");
		}
		LinphoneCall call = new LinphoneCall(CallDirection.Outgoing, localAddress(), to, params.copy(),
				createDefaultCallParameters());
		calls.add(call);
		setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		return call;
	}

	/** The newest call that has not ended. */
	public LinphoneCall getCurrentCall() {
		for (int i = calls.size() - 1; i >= 0; i--) {
			LinphoneCall call = calls.get(i);
			if (!isEnded(call)) {
				return call;
			}
		}
		return null;
	}

	public int getCallsNb() {
		return calls.size();
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	public boolean isInComingInvitePending() {
		LinphoneCall call = getCurrentCall();
		return call != null && call.state == LinphoneCall.State.IncomingReceived;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		acceptCallWithParams(call, null);
	}

	public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
		if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
			throw new LinphoneCoreException("No incoming call to accept");
		}
		if (params != null) {
			call.currentParams = params.copy();
			call.currentParams.setVideoEnabled(params.getVideoEnabled() && call.remoteParams.getVideoEnabled());
		}
		connect(call);
	}

	/** Local hang-up: an answered call ends as Success, an unanswered one as Declined or Aborted. */
	public void terminateCall(LinphoneCall call) {
		if (call == null || isEnded(call)) {
			return;
		}
		LinphoneCallLog.CallStatus status = call.connectedAt != 0 ? LinphoneCallLog.CallStatus.Success
				: call.getDirection() == CallDirection.Incoming ? LinphoneCallLog.CallStatus.Declined
						: LinphoneCallLog.CallStatus.Aborted;
		end(call, status, "Call terminated");
	}

	/** Renegotiates the call's media; 0 on success, -1 when the call is not established. */
	public int updateCall(LinphoneCall call, LinphoneCallParams params) {
		if (call == null || call.connectedAt == 0 || isEnded(call) || params == null) {
			return -1;
		}
		call.currentParams = params.copy();
		return 0;
	}

	public void resetMissedCallsCount() {
		missedCalls = 0;
	}

	public int getMissedCallsCount() {
		return missedCalls;
	}

	public void muteMic(boolean isMuted) {
		micMuted = isMuted;
	}

	public boolean isMicMuted() {
		return micMuted;
	}

	public void enableSpeaker(boolean value) {
		speakerEnabled = value;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	/** Sends the digit to the far end of the current call. */
	public void sendDtmf(char number) {
		LinphoneCall call = getCurrentCall();
		if (call != null && call.connectedAt != 0) {
			call.dtmfs.append(number);
		}
	}

	/** Would play the key tone locally; the stand-in has no sound device. */
	public void playDtmf(char number, int duration) {
	}

	// ---- video settings ----

	public void setVideoPortRange(int minPort, int maxPort) {
		videoPortMin = minPort;
		videoPortMax = maxPort;
	}

	public void setVideoPolicy(boolean autoInitiate, boolean autoAccept) {
		videoAutoInitiate = autoInitiate;
		videoAutoAccept = autoAccept;
	}

	public PayloadType[] getVideoCodecs() {
		return videoCodecs.clone();
	}

	public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
		if (pt == null) {
			throw new LinphoneCoreException("No payload type");
		}
		pt.enabled = enable;
	}

	public boolean isPayloadTypeEnabled(PayloadType pt) {
		return pt.enabled;
	}

	public void setPayloadTypeBitrate(PayloadType pt, int bitrate) {
		pt.bitrate = bitrate;
	}

	public int getPayloadTypeBitrate(PayloadType pt) {
		return pt.bitrate;
	}

	// ---- the far end (what the other phone and the network would do) ----

	/** An incoming call from {@code from} ("Name" <sip:user@host> or sip:user@host) rings. */
	public LinphoneCall simulateIncomingCall(String from) throws LinphoneCoreException {
		return simulateIncomingCall(from, createDefaultCallParameters());
	}

	/** As above; {@code remoteParams} carries the caller's video offer and headers (Alert-Info ...). */
	public LinphoneCall simulateIncomingCall(String from, LinphoneCallParams remoteParams) throws LinphoneCoreException {
		LinphoneProxyConfig cfg = defaultProxy;
		if (destroyed || cfg == null || !cfg.isRegistered()) {
			throw new LinphoneCoreException("Not registered: no call can reach this phone");
		}
		final LinphoneCall call = new LinphoneCall(CallDirection.Incoming, localAddress(), new LinphoneAddress(from),
				createDefaultCallParameters(), remoteParams.copy());
		onMain(new Runnable() {
			@Override
			public void run() {
				calls.add(call);
				setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
			}
		});
		return call;
	}

	/** The callee of an outgoing call answers it. */
	public void simulateRemoteAnswer(final LinphoneCall call) {
		onMain(new Runnable() {
			@Override
			public void run() {
				if (call.state == LinphoneCall.State.OutgoingInit) {
					call.currentParams.setVideoEnabled(false);
					connect(call);
				}
			}
		});
	}

	/**
	 * The far end hangs up (or cancels before an answer). {@code reasonHeader}, if not null, is the
	 * Reason header it sends, e.g. "SIP;cause=200" when the call was answered elsewhere.
	 */
	public void simulateRemoteTerminate(final LinphoneCall call, final String reasonHeader) {
		onMain(new Runnable() {
			@Override
			public void run() {
				if (isEnded(call)) {
					return;
				}
				if (reasonHeader != null) {
					call.remoteParams.addCustomHeader("Reason", reasonHeader);
				}
				LinphoneCallLog.CallStatus status = call.connectedAt != 0 ? LinphoneCallLog.CallStatus.Success
						: call.getDirection() == CallDirection.Incoming ? LinphoneCallLog.CallStatus.Missed
								: LinphoneCallLog.CallStatus.Declined;
				end(call, status, "Call ended by remote");
			}
		});
	}

	// ---- internals ----

	private LinphoneAddress localAddress() {
		LinphoneProxyConfig cfg = defaultProxy;
		if (cfg != null) {
			return cfg.getIdentityAddress();
		}
		try {
			return new LinphoneAddress("sip:anonymous@localhost");
		} catch (LinphoneCoreException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEnded(LinphoneCall call) {
		LinphoneCall.State s = call.state;
		return s == LinphoneCall.State.CallEnd || s == LinphoneCall.State.CallReleased || s == LinphoneCall.State.Error;
	}

	private void connect(final LinphoneCall call) {
		call.connectedAt = System.currentTimeMillis();
		setState(call, LinphoneCall.State.Connected, "Connected");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (call.state == LinphoneCall.State.Connected) {
					setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
				}
			}
		});
	}

	private void end(final LinphoneCall call, LinphoneCallLog.CallStatus status, String message) {
		call.log.status = status;
		if (call.connectedAt != 0) {
			call.log.duration = (int) ((System.currentTimeMillis() - call.connectedAt) / 1000);
		}
		if (status == LinphoneCallLog.CallStatus.Missed) {
			missedCalls++;
		}
		setState(call, LinphoneCall.State.CallEnd, message);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				calls.remove(call);
				setState(call, LinphoneCall.State.CallReleased, "Call released");
			}
		});
	}

	private void setState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
		call.state = state;
		onMain(new Runnable() {
			@Override
			public void run() {
				for (LinphoneCoreListenerBase l : listeners) {
					l.callState(LinphoneCore.this, call, state, message);
				}
			}
		});
	}

	/** Runs now when on the main thread, else posts to it: listeners always run on the main thread. */
	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
