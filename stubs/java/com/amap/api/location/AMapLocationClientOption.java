/* Stand-in for AMap's AMapLocationClientOption: mode (which android.location providers), interval,
 * once-only, and whether to look up the address. Wi-Fi scanning and mock-location settings have
 * nothing to act on here and are kept only. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	long interval = 2000;
	boolean needAddress = true;
	boolean onceLocation;
	boolean wifiActiveScan = true;
	boolean mockEnable;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = Math.max(1000, interval);
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
		return this;
	}
}
