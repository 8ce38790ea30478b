package com.gartevo.dj.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The contact list with a letter index: with fast scroll enabled and a SectionIndexer adapter
 * (PhoneMemberPickerAdapter), dragging the scroll thumb shows and jumps to the letters.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
