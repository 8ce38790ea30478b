/* Stand-in for AMap's maps2d AMapOptions: the logo position constants. */
package com.amap.api.maps2d;

public class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
