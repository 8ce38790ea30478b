// Stand-in for linphone mediastreamer's org.linphone.mediastream.Version.
package org.linphone.mediastream;

import android.os.Build;

public class Version {
	public static boolean sdkAboveOrEqual(int value) {
		return Build.VERSION.SDK_INT >= value;
	}
}
