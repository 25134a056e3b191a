/*
 * A ListView that measures itself tall enough for all its rows, so it never scrolls on its own and
 * can sit inside a scrolling parent.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class EvrotiaNonScrollListView extends ListView {

    public EvrotiaNonScrollListView(Context context) {
        super(context);
    }

    public EvrotiaNonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvrotiaNonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an effectively unbounded height so all rows are laid out and the list does not scroll
        int heightSpec = View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST );

        super.onMeasure( widthMeasureSpec, heightSpec );
        // Fixing the layout height to the measured height assumes layout params are already set,
        // which happens once the view has a parent.
        this.getLayoutParams().height = getMeasuredHeight();
    }

}
