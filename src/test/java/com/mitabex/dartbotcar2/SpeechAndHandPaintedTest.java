/*
 * Checks that spoken commands and hand-drawn paths turn into frames written to the connected car.
 * heard holds the speech button and feeds the latest Robolectric speech recognizer one result. The
 * drawing test draws the corner path on the bezier view, watches frames for 3 seconds, then checks
 * that pausing the screen freezes the moving icon and that resuming lets it finish.
 */
package com.mitabex.dartbotcar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitabex.blerobotcar.view.DrawingWithBezier2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;

public class SpeechAndHandPaintedTest extends CarTestBase {

    private void heard(View button, String words) {
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        Bundle results = new Bundle();
        // A single candidate: the results list holds only the given words.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void heldSpeechButtonTurnsACommandWordIntoItsFrame() {
        connectCar();
        SpeechControlActivity speech = open(SpeechControlActivity.class, new Intent(app, SpeechControlActivity.class));
        View button = speech.findViewById(R.id.buttonSpeech);
        heard(button, "go ahead");
        // The last byte is the low byte of the sum of the first five: 0x51 + 0xFF + 0x02 = 0x152,
        // giving 0x52; after buttonSpeed the first byte is 0x52, and 0x52 + 0xFF + 0x06 + 0xFF =
        // 0x256, giving 0x56.
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x00, 0x52);
        speech.findViewById(R.id.buttonSpeed).performClick();
        heard(button, "turn left");
        awaitFrame(0x52, 0xFF, 0x06, 0xFF, 0x00, 0x56);
    }

    @Test
    public void aDrawnPathSendsFramesCarryingTheAddress() {
        connectCar();
        HandPaintedControlActivity painted = open(HandPaintedControlActivity.class,
                new Intent(app, HandPaintedControlActivity.class).putExtra("address", "A1B2C3D4"));
        // tap goes through the window at the view's position rather than calling performClick
        // directly.
        tap(painted, R.id.buttonSpeed);
        // The same path drawn a second time gives the same frames.
        for (int drawing = 0; drawing < 2; drawing++) {
            drawCorner(find(painted.getWindow().getDecorView(), DrawingWithBezier2.class));
            List<byte[]> frames = watchFrames(3000);
            // Each 16-byte frame begins with the four bytes of the "address" extra read as hex
            // pairs, "A1B2C3D4" giving 0xA1 0xB2 0xC3 0xD4, and ends with zero padding.
            assertTrue(contains(frames, 0xA1, 0xB2, 0xC3, 0xD4, 0x52, 0xB4, 0x02, 0x00, 0xF2, 0, 0, 0, 0, 0, 0, 0));
            assertTrue(contains(frames, 0xA1, 0xB2, 0xC3, 0xD4, 0x52, 0xB4, 0x0A, 0xFF, 0xF9, 0, 0, 0, 0, 0, 0, 0));
        }
        // Leaving the screen holds the replay; coming back carries it on.
        drawCorner(find(painted.getWindow().getDecorView(), DrawingWithBezier2.class));
        runFor(700);
        // Index 0 is the drawing screen, the only screen this test opened.
        controllers.get(0).pause();
        View icon = painted.findViewById(R.id.imageView1);
        // The icon's left margin marks its place along the path; if it is unchanged 300 ms later,
        // the replay has paused.
        int at = ((RelativeLayout.LayoutParams) icon.getLayoutParams()).leftMargin;
        runFor(300);
        assertEquals(at, ((RelativeLayout.LayoutParams) icon.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, icon.getVisibility());
        controllers.get(0).resume();
        // After resume, 3 seconds is expected to be enough for the replay to end and for the icon
        // to be hidden.
        runFor(3000);
        assertEquals(View.GONE, icon.getVisibility());
        tap(painted, R.id.buttonback);
        assertTrue(painted.isFinishing());
    }

    /** A finger on the screen where the view stands, through the window as a user's would go. */
    private static void tap(Activity screen, int id) {
        View target = screen.findViewById(id);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre of the view in window coordinates: its location from getLocationInWindow plus
        // half its width and height.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
    }
}
