/*
 * Before each test, Robolectric grants location and microphone permissions, turns the shadow
 * Bluetooth adapter on and enables GPS on the application instance. Screens are opened through
 * open, which records each controller so that the @After hook can tear every one of them down. The
 * car side is simulated on the shadow GATT by offering a writable characteristic and reporting a
 * connection. Frames the app writes are read back with latestFrame and polled by watchFrames and
 * awaitFrame while the main looper is drained.
 */
package com.mitabex.dartbotcar2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/** Robolectric plays the phone and the car: Bluetooth on, location on, permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class CarTestBase {
    static final String MAC = "00:11:22:33:44:55";

    NSTApplication app;
    /**
     * Controllers are kept in opening order, so subclasses can index them; for example,
     * controllers.get(0) is the first screen a test opened.
     */
    final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void phone() {
        app = NSTApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.mBluetoothAdapter).setEnabled(true);
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    LocationManager location() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Closes every screen, which ends their sender threads and EventBus registrations. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so the returned
        // activity is laid out and ready for clicks.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The car answers the app's connection: it offers the write characteristic and connects. */
    ShadowBluetoothGatt carConnects(String mac) {
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Only this characteristic's UUID, taken from NSTApplication.BLE_UUID, is fixed; the
        // service UUID is random on each call, so nothing may depend on it.
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(NSTApplication.BLE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Reads app.mGatt, so the app must already have begun connecting, as connectCar or a
        // tapped list row does, before this is called.
        ShadowBluetoothGatt gatt = shadowOf(app.mGatt);
        gatt.addDiscoverableService(service);
        gatt.notifyConnection(mac);
        // Runs whatever the connection notice queued on the main looper before the caller inspects
        // the result.
        ShadowLooper.idleMainLooper();
        return gatt;
    }

    ShadowBluetoothGatt connectCar() {
        app.connectDevice(MAC);
        return carConnects(MAC);
    }

    byte[] latestFrame() {
        byte[] b = shadowOf(app.mGatt).getLatestWrittenBytes();
        // clone keeps frames already stored in a list from changing if the same array is written
        // again.
        return b == null ? null : b.clone();
    }

    /** Runs the main looper and records each new frame on the car's characteristic. */
    List<byte[]> watchFrames(long millis) {
        List<byte[]> frames = new ArrayList<byte[]>();
        // The window is measured in real time and each pass sleeps 3 ms, giving work on other
        // threads time to post to the main looper between drains.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            byte[] f = latestFrame();
            // A frame is added only when it differs from the last one recorded; for example,
            // observed writes A, A, B, A give the list [A, B, A].
            if (f != null && (frames.isEmpty() || !Arrays.equals(frames.get(frames.size() - 1), f))) {
                frames.add(f);
            }
            sleep(3);
        }
        return frames;
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xFF becomes -1, the same byte the app writes.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Waits until the car receives exactly this frame. */
    void awaitFrame(int... expected) {
        byte[] want = bytes(expected);
        // Polls for at most 3 seconds of real time; on failure the message shows the last frame
        // seen.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Arrays.equals(want, latestFrame())) {
                return;
            }
            sleep(3);
        }
        fail("car never got " + Arrays.toString(want) + ", last " + Arrays.toString(latestFrame()));
    }

    static boolean contains(List<byte[]> frames, int... expected) {
        for (byte[] f : frames) {
            if (Arrays.equals(bytes(expected), f)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for a while, so that timers posting to it get through. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(5);
        }
        // One last drain after the deadline, so anything posted during the final sleep still runs.
        ShadowLooper.idleMainLooper();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger on the view; the next frame is drawn, as the screen would. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        view.draw(new Canvas());
        ShadowLooper.idleMainLooper();
    }

    /** Up-right along the diagonal to (40, 60), then down-right to (80, 100), then lift. */
    static void drawCorner(View track) {
        touch(track, MotionEvent.ACTION_DOWN, 0, 100);
        for (int i = 0; i <= 8; i++) {
            // For i from 0 to 4, y = 100 - 10i, which ends at (40, 60); for i from 5 to 8, y = 20
            // + 10i, which runs from (50, 70) to (80, 100).
            touch(track, MotionEvent.ACTION_MOVE, 10 * i, i <= 4 ? 100 - 10 * i : 20 + 10 * i);
        }
        touch(track, MotionEvent.ACTION_UP, 80, 100);
    }

    static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first and pre-order: the root is tested before its children, and children are
        // visited in index order, so the first match along the earliest branch wins; the result is
        // null if nothing matches.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
