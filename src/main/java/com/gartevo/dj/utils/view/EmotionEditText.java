package com.gartevo.dj.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gartevo.dj.utils.TextAutoLink;

/**
 * The chat input. Text set on it (e.g. after an "@name" is inserted) shows its "[name]"
 * emoticons as images, as the picked ones do; getText().toString() still gives "[name]".
 */
public class EmotionEditText extends EditText {

	public EmotionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			text = TextAutoLink.getEmotionSpannable(getContext(), text);
		}
		super.setText(text, type);
	}
}
