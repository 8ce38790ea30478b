// Stand-in for liblinphone's org.linphone.core.CallDirection.
package org.linphone.core;

public enum CallDirection {
	Outgoing, Incoming
}
