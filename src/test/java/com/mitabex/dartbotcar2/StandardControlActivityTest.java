/*
 * Checks the frames StandardControlActivity sends for stick touches, trim taps, gravity tilt, a
 * drawn track and typed voice commands. Each test starts with openConnected, which calls
 * connectCar and then opens the screen. reopen opens a fresh screen and rebinds the field views,
 * and lifecycle pauses and resumes the screen. In every expected frame the first byte is 0x51, the
 * fifth is the trim value (0x20 when untouched), and the last is the low byte of the sum of the
 * first five.
 */
package com.mitabex.dartbotcar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitabex.blerobotcar.view.Car_Left;
import com.mitabex.blerobotcar.view.Car_Right;
import com.mitabex.blerobotcar.view.HengtiaoView;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class StandardControlActivityTest extends CarTestBase {

    /**
     * Reassigned by every reopen, so views taken from an earlier screen go stale.
     */
    StandardControlActivity screen;
    Car_Left throttle;
    Car_Right steering;

    private void openConnected() {
        connectCar();
        reopen();
    }

    private void reopen() {
        screen = open(StandardControlActivity.class, null);
        throttle = (Car_Left) screen.findViewById(R.id.fxp3);
        steering = (Car_Right) screen.findViewById(R.id.fxp4);
    }

    /** Throttle: 1 full ahead, -1 full back, 0 centred; steering: -1 full left, 1 full right. */
    private void sticks(int ahead, int right) {
        // The stick centre is (110, 110) and full travel is 110 pixels. For example, ahead = 1
        // presses at y = 0 and ahead = -1 at y = 220, while 0 lifts the finger to centre the
        // stick.
        touch(throttle, ahead == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, 110, 110 - 110 * ahead);
        touch(steering, right == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, 110 + 110 * right, 110);
    }

    /** The screen's lifecycle, to leave it (pause) and come back (resume). */
    private ActivityController<?> lifecycle() {
        return controllers.get(controllers.size() - 1);
    }

    private HengtiaoView trim() {
        return (HengtiaoView) screen.findViewById(R.id.hengtiao_you);
    }

    private void tapTrim(boolean right, int times) {
        for (int i = 0; i < times; i++) {
            // A press at x = 150 steps the trim right and one at x = 10 steps it left; each press
            // is one step.
            touch(trim(), MotionEvent.ACTION_DOWN, right ? 150 : 10, 10);
        }
    }

    private void say(String words) {
        screen.findViewById(R.id.btn_voice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The stub RecognizerDialog holds one EditText and one Button, so finding by class gets
        // the entry and its OK.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(words);
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        // OK dismisses the dialog and hands the words to the listener, and idling the main looper
        // runs the screen's posted reaction before the test checks it.
        ShadowLooper.idleMainLooper();
    }

    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The z value stays 9 in every tilt, so only x and y vary between calls.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY))
                .setValues(new float[] {x, y, 9f}).build());
        throttle.draw(new android.graphics.Canvas());
        steering.draw(new android.graphics.Canvas());
    }

    private void addGravitySensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both tilt tests call this before the screen opens.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
    }

    @Test
    public void sticksDriveTheCarAndCentredSticksStopIt() {
        openConnected();
        sticks(1, 1);
        // For example, 0x51 + 0xFF + 0x0A + 0xFF + 0x20 = 0x279, so the last byte is 0x79.
        awaitFrame(0x51, 0xFF, 0x0A, 0xFF, 0x20, 0x79);
        // A touch that the system cancels lets go of each stick as a lift does.
        touch(steering, MotionEvent.ACTION_CANCEL, 220, 110);
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
        touch(throttle, MotionEvent.ACTION_CANCEL, 110, 0);
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x20, 0x71);
        sticks(1, 1);
        awaitFrame(0x51, 0xFF, 0x0A, 0xFF, 0x20, 0x79);
        sticks(0, 0);
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x20, 0x71);
        List<byte[]> frames = watchFrames(300);
        // Only one frame is seen during watchFrames(300), as the sticks stay centred.
        assertEquals(1, frames.size());
    }

    @Test
    public void eachStickPositionGivesItsFrame() {
        openConnected();
        // Each row holds throttle, steering, then bytes two, three, four and the last byte. Byte
        // three combines 0x01 back, 0x02 ahead, 0x04 left and 0x08 right. Byte two is 0xFF when
        // the throttle is off centre, and byte four is 0xFF when the steering is.
        int[][] cases = {
            {-1, 0, 0xFF, 0x01, 0x00, 0x71}, {-1, -1, 0xFF, 0x05, 0xFF, 0x74}, {-1, 1, 0xFF, 0x09, 0xFF, 0x78},
            {0, 0, 0x00, 0x00, 0x00, 0x71}, {0, -1, 0x00, 0x04, 0xFF, 0x74}, {0, 0, 0x00, 0x00, 0x00, 0x71},
            {0, 1, 0x00, 0x08, 0xFF, 0x78}, {0, 0, 0x00, 0x00, 0x00, 0x71},
            {1, 0, 0xFF, 0x02, 0x00, 0x72}, {1, -1, 0xFF, 0x06, 0xFF, 0x75}, {1, 1, 0xFF, 0x0A, 0xFF, 0x79},
        };
        for (int[] c : cases) {
            sticks(c[0], c[1]);
            awaitFrame(0x51, c[2], c[3], c[4], 0x20, c[5]);
        }
        // A move to y = 80 is part of the way ahead, so byte two is 0x6D rather than 0xFF.
        touch(throttle, MotionEvent.ACTION_MOVE, 110, 80);
        awaitFrame(0x51, 0x6D, 0x0A, 0xFF, 0x20, 0xE7);
    }

    @Test
    public void reversingOutOfForwardStopsForHalfASecondFirst() {
        openConnected();
        sticks(1, 0);
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
        sticks(-1, 0);
        // The stop frame comes first, and the reverse frame must follow at least 400 ms later.
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x20, 0x71);
        long stopped = System.currentTimeMillis();
        awaitFrame(0x51, 0xFF, 0x01, 0x00, 0x20, 0x71);
        assertTrue(System.currentTimeMillis() - stopped >= 400);
    }

    @Test
    public void trimTapsStepByteFourAndAreReplayedOnOpening() {
        openConnected();
        tapTrim(true, 1);
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x21, 0x72);
        // One right step raises the untouched value 32 to 33, which shows in the frame as 0x21 and
        // is stored under "hengtiao_you".
        assertEquals(33, app.mySP.getInt("hengtiao_you", 0));
        reopen();
        assertEquals(33, trim().iClickNum);
    }

    @Test
    public void trimStopsAtOneAndReplaysLeftSteps() {
        // From the centre, full right then full left gives 1, and full right again 63.
        openConnected();
        tapTrim(true, 40);
        tapTrim(false, 70);
        // 40 right steps then 70 left steps end at the floor of 1. The frame ends 0x52, which is
        // 0x51 + 0x01.
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x01, 0x52);
        tapTrim(true, 70);
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x3F, 0x90);
        // With the stored value removed, the trim starts again from 32. Twelve left steps then
        // leave 20, which the next opening shows.
        app.mySP.edit().remove("hengtiao_you").commit();
        reopen();
        tapTrim(false, 12);
        reopen();
        assertEquals(20, trim().iClickNum);
        tapTrim(false, 40);
        assertEquals(1, trim().iClickNum);
        reopen();
        assertEquals(1, trim().iClickNum);
    }

    @Test
    public void gravityTiltMovesTheSticks() {
        addGravitySensor();
        openConnected();
        screen.findViewById(R.id.btn_gravity).performClick();
        tilt(-3f, 0f);
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
        tilt(0f, 0f);
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x20, 0x71);
        // Back on the screen, tilting still drives.
        lifecycle().pause().resume();
        tilt(-3f, 0f);
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
    }

    @Test
    public void gravityThrottleOffLeavesOnlySteering() {
        addGravitySensor();
        // Clicking the settings screen's gravity button first means a forward tilt then sends only
        // the stop frame, while a sideways tilt still steers.
        open(SettingsActivity.class, null).findViewById(R.id.btn_gravity).performClick();
        openConnected();
        screen.findViewById(R.id.btn_gravity).performClick();
        tilt(-3f, 0f);
        List<byte[]> frames = watchFrames(300);
        assertTrue(contains(frames, 0x51, 0x00, 0x00, 0x00, 0x20, 0x71));
        assertFalse(contains(frames, 0x51, 0xFF, 0x02, 0x00, 0x20, 0x72));
        tilt(-3f, -5f);
        awaitFrame(0x51, 0x00, 0x04, 0xFF, 0x20, 0x74);
    }

    @Test
    public void aDrawnTrackIsReplayedWithTurnsAtEveryTwentiethPoint() {
        openConnected();
        screen.findViewById(R.id.btn_guiji).performClick();
        // The track button shows the drawing panel in place of the steering stick.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout_rightDW2).getVisibility());
        assertEquals(View.GONE, steering.getVisibility());
        // The same path drawn a second time gives the same frames.
        for (int drawing = 0; drawing < 2; drawing++) {
            drawCorner(screen.findViewById(R.id.bezierView));
            runFor(700);
            // imageView1 stays visible while the replay runs and is gone once it ends.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView1).getVisibility());

            List<byte[]> frames = watchFrames(3500);
            // The replayed frames use throttle 0x80: first straight ahead (0x02), then ahead and
            // right (0x0A) after the corner.
            assertTrue(contains(frames, 0x51, 0x80, 0x02, 0x00, 0x20, 0xF3));
            assertTrue(contains(frames, 0x51, 0x80, 0x0A, 0xFF, 0x20, 0xFA));
            assertEquals(View.GONE, screen.findViewById(R.id.imageView1).getVisibility());
        }
        // Leaving the screen holds a replay with stop frames; coming back carries it on.
        drawCorner(screen.findViewById(R.id.bezierView));
        awaitFrame(0x51, 0x80, 0x02, 0x00, 0x20, 0xF3);
        lifecycle().pause();
        // A pause sends the stop frame within 200 ms, and the later resume still reaches the
        // right-turn frame.
        assertTrue(contains(watchFrames(200), 0x51, 0x00, 0x00, 0x00, 0x20, 0x71));
        lifecycle().resume();
        List<byte[]> frames = watchFrames(3500);
        assertTrue(contains(frames, 0x51, 0x80, 0x0A, 0xFF, 0x20, 0xFA));
        assertEquals(View.GONE, screen.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void throttleAbortsAPlayingTrack() {
        openConnected();
        screen.findViewById(R.id.btn_guiji).performClick();
        drawCorner(screen.findViewById(R.id.bezierView));
        runFor(700);
        touch(throttle, MotionEvent.ACTION_DOWN, 110, 0);
        runFor(300);
        // A throttle press ends the replay: the panel hides, steering returns, playType goes back
        // to 0, and the stick's own full-ahead frame is sent.
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout_rightDW2).getVisibility());
        assertEquals(View.VISIBLE, steering.getVisibility());
        assertEquals(0, Constance.playType);
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
    }

    @Test
    public void spokenAheadDrivesTheCar() {
        openConnected();
        say("go ahead");
        assertEquals("ahead", ShadowToast.getTextOfLatestToast());
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
        // The spoken command gives a single frame within watchFrames(300).
        assertEquals(1, watchFrames(300).size());
        // Leaving the screen stops the car; coming back carries the command on.
        lifecycle().pause();
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x20, 0x71);
        lifecycle().resume();
        awaitFrame(0x51, 0xFF, 0x02, 0x00, 0x20, 0x72);
    }

    @Test
    public void eachVoiceCommandGivesItsFrame() {
        openConnected();
        String[] words = {"turn left", "turn right", "go back", "please stop"};
        // Spoken turns set byte two to 0xFF, unlike centred-throttle stick turns, which leave it
        // 0x00.
        int[][] frames = {{0xFF, 0x04, 0xFF, 0x73}, {0xFF, 0x08, 0xFF, 0x77}, {0xFF, 0x01, 0x00, 0x71},
            {0x00, 0x00, 0x00, 0x71}};
        for (int i = 0; i < words.length; i++) {
            say(words[i]);
            awaitFrame(0x51, frames[i][0], frames[i][1], frames[i][2], 0x20, frames[i][3]);
        }
    }

    @Test
    public void unknownWordsToastAndAnEmptyEntryReopensTheDialog() {
        openConnected();
        say("hello car");
        // Unknown words close the dialog and send the stop frame.
        assertEquals("Command not recognised", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitFrame(0x51, 0x00, 0x00, 0x00, 0x20, 0x71);
        say("");
        // Empty input makes the stub deliver a no-data error, and the screen opens the dialog
        // again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without the microphone every try fails, so the dialog is not reopened.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        say("");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
