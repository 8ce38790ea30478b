/*
 * Length-limiting InputFilter based on CommonFunction.calculateLength. An insertion longer than
 * maxlength on its own is cut to the longest prefix that fits the remaining room. An insertion
 * that merely overflows together with the existing text is dropped.
 */
package com.galrazo.library.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class EInputFilter implements InputFilter {
	private static int SOURCE_MAX_LENGTH = 256;
	long maxlength;

	public EInputFilter(long maxlength) {
		this.maxlength = maxlength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			long destLen = CommonFunction.calculateLength(dest);
			long sourceLen = CommonFunction.calculateLength(source);

			if (sourceLen > maxlength){
				String sourcestr = source.toString();
				long subsourcelen =0;
				int i=start;
				// Grows the prefix one character at a time until its length passes maxlength -
				// destLen, then keeps the prefix one shorter. With no room left the loop never
				// runs, and the result is empty.
				while(subsourcelen<=maxlength-destLen){
					subsourcelen =  CommonFunction.calculateLength(sourcestr.substring(start,i+1));
					i++;
				}
				source = sourcestr.substring(start,Math.max(start,i-1));
				return source;
			}
			if (destLen + sourceLen > maxlength) {
				return "";
			}
			if ((source.length() < 1) && (dend - dstart >= 1)) {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return source;
	}

}
