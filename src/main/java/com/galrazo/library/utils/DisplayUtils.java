package com.galrazo.library.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** true for xhdpi (320 dpi) screens and above. */
	public static boolean checkIsScreenHD(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
	}
}
