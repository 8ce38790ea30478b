package org.linphone;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

public class LinphonePreferences {

	/** Collects a SIP account and saves it into the core as its only, default account. */
	public static class AccountBuilder {
		private final LinphoneCore lc;
		private String username;
		private String domain;
		private String proxy;
		private String password;

		public AccountBuilder(LinphoneCore lc) {
			this.lc = lc;
		}

		public AccountBuilder setUsername(String username) {
			this.username = username;
			return this;
		}

		public AccountBuilder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public AccountBuilder setProxy(String proxy) {
			this.proxy = proxy;
			return this;
		}

		public AccountBuilder setPassword(String password) {
			this.password = password;
			return this;
		}

		public void saveNewAccount() throws LinphoneCoreException {
			if (lc == null) {
				throw new LinphoneCoreException("No core");
			}
			if (username == null || domain == null) {
				throw new LinphoneCoreException("Account needs a user name and a domain");
			}
			String proxyUri = "sip:" + (proxy != null ? proxy : domain);
			LinphoneProxyConfig cfg = lc.createProxyConfig("sip:" + username + "@" + domain, proxyUri, null, true);
			lc.clearProxyConfigs();
			lc.clearAuthInfos();
			lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(username, password, null, domain));
			lc.addProxyConfig(cfg);
			lc.setDefaultProxyConfig(cfg);
		}
	}
}
