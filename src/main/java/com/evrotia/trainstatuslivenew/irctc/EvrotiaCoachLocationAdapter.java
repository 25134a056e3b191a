package com.evrotia.trainstatuslivenew.irctc;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The train's coaches in their order along the platform, one label per row.
 */
public class EvrotiaCoachLocationAdapter extends ArrayAdapter<String> {

    public EvrotiaCoachLocationAdapter(Context context, List<String> coaches) {
        // Platform one-line row; coaches are shown in list order.
        super(context, android.R.layout.simple_list_item_1, coaches);
    }
}
