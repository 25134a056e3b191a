/*
 * Reads the coach index passed by EvrotiaSeatMap, picks the matching seat-layout drawable, and
 * shows it in an EvrotiaZoom view that fills the whole screen with no layout file.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.content.Intent;
import android.os.Bundle;

import com.evrotia.trainstatuslivenew.R;

public class EvrotiaSeatMapImage extends EvrotiaBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvrotiaZoom img = new EvrotiaZoom(this);
        Intent intent = getIntent();
        // The index arrives as a string extra; Integer.parseInt throws NumberFormatException if
        // the extra is absent or not a number, so callers must always set "itempos".
        int position = Integer.parseInt(intent.getStringExtra("itempos"));
        // Indices 0 to 6 follow the list order in EvrotiaSeatMap; any other value falls through to
        // the last image.
        if (position == 0)
            img.setImageResource(R.drawable.a1_1);
        else if (position == 1)
            img.setImageResource(R.drawable.a1_2);
      else if (position == 2)
            img.setImageResource(R.drawable.ac_2tier);
        else if (position == 3){
            img.setImageResource(R.drawable.a2_2);}
        else if(position == 4) {
            img.setImageResource(R.drawable.ac_3tier);
        }
        else if(position == 5) {
            img.setImageResource(R.drawable.sleeper);
        }
        else if(position == 6) {
            img.setImageResource(R.drawable.second_seating);
        }
        else {
            img.setImageResource(R.drawable.s2_jsht);
        }
        // Zoom settings are applied before the view becomes the content view below.
        img.setMaxZoom(4f);
        setContentView(img);
    }
}
