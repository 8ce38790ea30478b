package com.gartevo.dj.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.galrazo.library.utils.DisplayUtils;

/**
 * Shows message text with its "[name]" emoticons as images and its web addresses, e-mail
 * addresses and phone numbers as links.
 */
public class TextAutoLink {

	private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static Map<String, Integer> nameToId;

	/**
	 * The text with every known "[name]" covered by its emoticon image (20 dp, as in the chat
	 * input). Unknown names stay as text.
	 */
	public static SpannableString getEmotionSpannable(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text);
		Map<String, Integer> ids = getNameToId();
		Matcher matcher = EMOTION_PATTERN.matcher(text);
		while (matcher.find()) {
			String name = matcher.group().substring(1, matcher.group().length() - 1);
			Integer id = ids.get(name);
			if (id != null) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, DisplayUtils.dip2px(context, 5), DisplayUtils.dip2px(context, 20),
						DisplayUtils.dip2px(context, 25));
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private static synchronized Map<String, Integer> getNameToId() {
		if (nameToId == null) {
			nameToId = new HashMap<String, Integer>();
			Emotions emotions = new Emotions();
			for (Map.Entry<String, String> entry : emotions.getEmotionsList_image().entrySet()) {
				nameToId.put(entry.getValue(), Integer.valueOf(entry.getKey()));
			}
		}
		return nameToId;
	}

	/**
	 * Sets text on textView with emoticon images and links. Link taps open the link; elsewhere
	 * the view keeps its own click and long-click handling (list rows stay clickable).
	 */
	public void addEmotionSpanForTextView(Context context, String text, TextView textView) {
		if (text == null) {
			text = "";
		}
		SpannableString spannable = getEmotionSpannable(context, text);
		boolean hasLinks = Linkify.addLinks(spannable,
				Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		boolean clickable = textView.isClickable();
		boolean longClickable = textView.isLongClickable();
		boolean focusable = textView.isFocusable();
		textView.setMovementMethod(hasLinks ? LinkMovementMethod.getInstance() : null);
		textView.setClickable(clickable);
		textView.setLongClickable(longClickable);
		textView.setFocusable(focusable);
		textView.setText(spannable);
	}
}
