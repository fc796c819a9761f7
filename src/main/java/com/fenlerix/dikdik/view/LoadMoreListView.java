package com.fenlerix.dikdik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The report list; its fragment adds the loading row and pages on scroll.
 */
public class LoadMoreListView extends ListView {

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
