// Stand-in for liblinphone's org.linphone.core.LinphoneAddress: a SIP address
// ["Display Name"] <sip:user@domain[:port]>, parsed from and printed to its text form.
package org.linphone.core;

public class LinphoneAddress {
	private String displayName;
	private String userName;
	private String domain;
	private int port;

	LinphoneAddress(String address) throws LinphoneCoreException {
		String s = address == null ? "" : address.trim();
		int lt = s.indexOf('<');
		if (lt >= 0) {
			String name = s.substring(0, lt).trim();
			if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1);
			}
			displayName = name.isEmpty() ? null : name;
			int gt = s.indexOf('>', lt);
			s = s.substring(lt + 1, gt < 0 ? s.length() : gt).trim();
		}
		if (!s.startsWith("sip:") && !s.startsWith("sips:")) {
			throw new LinphoneCoreException("Not a SIP address: " + address);
		}
		s = s.substring(s.indexOf(':') + 1);
		int semi = s.indexOf(';');
		if (semi >= 0) {
			s = s.substring(0, semi);
		}
		int at = s.lastIndexOf('@');
		userName = at >= 0 ? s.substring(0, at) : null;
		String hostPort = s.substring(at + 1);
		int colon = hostPort.lastIndexOf(':');
		if (colon > 0) {
			try {
				port = Integer.parseInt(hostPort.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new LinphoneCoreException("Bad port in " + address);
			}
			hostPort = hostPort.substring(0, colon);
		}
		if (hostPort.isEmpty()) {
			throw new LinphoneCoreException("No domain in " + address);
		}
		domain = hostPort;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String getUserName() {
		return userName;
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	public String asStringUriOnly() {
		return "sip:" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "");
	}

	public String asString() {
		return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
	}

	@Override
	public String toString() {
		return asString();
	}
}
