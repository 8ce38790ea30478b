package com.gartevo.dj.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sets up the keys of the dialer pads: text, image, tag and listeners. The tag is what the
 * click listener reads: an int for the main dialer (FragmentPhone parses it), the key's
 * Character for the in-call pad.
 */
public class DialerUtils {

	public static void setDialerTextButton(View parent, int id, String digit, String letters, int tag,
			View.OnClickListener listener) {
		setDialerTextButton(parent, id, digit, letters, tag, listener, null);
	}

	public static void setDialerTextButton(View parent, int id, String digit, String letters, int tag,
			View.OnClickListener listener, View.OnLongClickListener longListener) {
		setButton(parent, id, digit, letters, Integer.valueOf(tag), listener, longListener);
	}

	public static void setDialerImageButton(View parent, int id, int imageResId, int tag,
			View.OnClickListener listener) {
		setDialerImageButton(parent, id, imageResId, tag, listener, null);
	}

	public static void setDialerImageButton(View parent, int id, int imageResId, int tag,
			View.OnClickListener listener, View.OnLongClickListener longListener) {
		View button = parent.findViewById(id);
		if (button == null) {
			return;
		}
		if (button instanceof ImageView) {
			((ImageView) button).setImageResource(imageResId);
		} else {
			button.setBackgroundResource(imageResId);
		}
		setTagAndListeners(button, Integer.valueOf(tag), listener, longListener);
	}

	public static void setIncallDialerButton(View parent, int id, char digit, String letters,
			View.OnClickListener listener) {
		setButton(parent, id, String.valueOf(digit), letters, Character.valueOf(digit), listener, null);
	}

	/**
	 * The digit with its letters below in smaller type, e.g. "2" over "ABC".
	 */
	private static void setButton(View parent, int id, String digit, String letters, Object tag,
			View.OnClickListener listener, View.OnLongClickListener longListener) {
		View button = parent.findViewById(id);
		if (button == null) {
			return;
		}
		if (button instanceof TextView) {
			if (TextUtils.isEmpty(letters)) {
				((TextView) button).setText(digit);
			} else {
				SpannableString text = new SpannableString(digit + "\n" + letters);
				text.setSpan(new RelativeSizeSpan(0.5f), digit.length(), text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) button).setText(text);
			}
		}
		setTagAndListeners(button, tag, listener, longListener);
	}

	private static void setTagAndListeners(View button, Object tag, View.OnClickListener listener,
			View.OnLongClickListener longListener) {
		button.setTag(tag);
		button.setOnClickListener(listener);
		if (longListener != null) {
			button.setOnLongClickListener(longListener);
		}
	}
}
