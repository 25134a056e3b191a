/*
 * Taps each of the eight coach-map list items in turn. For each, it checks that the started image
 * screen shows the drawable at the same index of IMAGES. On the item at index 3 it also checks
 * that a synthetic two-finger pinch enlarges the image. It ends by leaving a fresh screen during
 * the ad wait. scale reads the horizontal scale of the image matrix. pinchOut and fingers build
 * the touch events.
 */
package com.evrotia.trainstatuslivenew;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaSeatMap;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSeatMapImage;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaZoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeatMapTest {
    /**
     * One expected drawable per list position, in the list's order; for example, position 3 must
     * open a2_2.
     */
    private static final int[] IMAGES = {R.drawable.a1_1, R.drawable.a1_2, R.drawable.ac_2tier, R.drawable.a2_2,
            R.drawable.ac_3tier, R.drawable.sleeper, R.drawable.second_seating, R.drawable.s2_jsht};

    @Test
    public void eachItemOpensTheImageOfItsPositionWhichAPinchZooms() {
        EvrotiaSeatMap map = Robolectric.buildActivity(EvrotiaSeatMap.class).setup().get();
        ListView coaches = map.findViewById(R.id.list);
        for (int position = 0; position < IMAGES.length; position++) {
            // With a null view, the click listener gets only the position and id.
            coaches.performItemClick(null, position, position);
            // every second tap waits out the ad's 2 s dialog first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // visible() attaches the window so the zoom view is laid out, and the pinch
            // coordinates below use its width and height.
            EvrotiaSeatMapImage image = Robolectric.buildActivity(EvrotiaSeatMapImage.class,
                    shadowOf(map).getNextStartedActivity()).setup().visible().get();
            // The zoom view is the first child of the content root, so the screen sets it directly
            // as its content.
            EvrotiaZoom zoom = (EvrotiaZoom) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
            // getCreatedFromResId gives the resource the drawable was loaded from, which
            // identifies the image.
            assertEquals(IMAGES[position], shadowOf(zoom.getDrawable()).getCreatedFromResId());
            if (position == 3) {
                float fitted = scale(zoom);
                pinchOut(zoom);
                // Only growth against the fitted scale is checked, not an exact value.
                assertTrue(scale(zoom) > fitted);
            }
        }

        final ActivityController<EvrotiaSeatMap> left = Robolectric.buildActivity(EvrotiaSeatMap.class).setup();
        final ListView list = left.get().findViewById(R.id.list);
        Screens.leaveDuringAdWait(left, () -> list.performItemClick(null, 0, 0));
    }

    private static float scale(EvrotiaZoom zoom) {
        float[] values = new float[9];
        zoom.getImageMatrix().getValues(values);
        // getValues fills the nine 3x3 entries row by row, and MSCALE_X is the index of the
        // horizontal scale.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the middle of the view, moving apart. */
    private static void pinchOut(EvrotiaZoom zoom) {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down 20 px left of the centre.
        zoom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, zoom.getWidth() / 2f - 20, zoom.getHeight() / 2f, 0));
        // The second finger's index, 1, is shifted into the action bits. It lands 20 px right of
        // the centre, so the fingers start 40 px apart.
        zoom.dispatchTouchEvent(fingers(zoom, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        // half steps 40, 60, 80, 100, 120, so the gap between the fingers grows from 80 to 240 px
        // over five moves.
        for (int half = 40; half <= 120; half += 20) {
            zoom.dispatchTouchEvent(fingers(zoom, down, MotionEvent.ACTION_MOVE, half));
        }
    }

    private static MotionEvent fingers(EvrotiaZoom zoom, long down, int action, float half) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half pixels left of the centre and finger 1 half pixels right, both on
            // the same y.
            at[i].x = zoom.getWidth() / 2f + (i == 0 ? -half : half);
            at[i].y = zoom.getHeight() / 2f;
            at[i].pressure = 1;
        }
        // The event time is 10 ms after down, with two pointers. The 1, 1 are the x and y
        // precision; device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(down, down + 10, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
