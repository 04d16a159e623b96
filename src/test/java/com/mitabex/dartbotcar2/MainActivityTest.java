/*
 * Takes the main screen through search, connect, wait timeout, dropped link and user disconnect,
 * with Robolectric standing in for the scanner and the car. launch opens the screen from the
 * package's launch intent. found feeds one device to the LE scan callback. tapFoundCar and
 * searchAndConnect build on each other, so each test starts at the stage it needs. Results are
 * read from panel and button visibility, toasts, and app.mGatt with its shadow.
 */
package com.mitabex.dartbotcar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends CarTestBase {

    MainActivity main;

    private void launch() {
        main = open(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void found(String name, String mac) {
        BluetoothDevice device = app.mBluetoothAdapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // getSingleLeScanCallback expects exactly one registered callback, so found only works
        // after a search has been started with buttonSearch.
        BluetoothAdapter.LeScanCallback scan = shadowOf(app.mBluetoothAdapter).getSingleLeScanCallback();
        // The signal strength of -60 and the empty advertisement record are fixed; the tests vary
        // only the name and the address.
        scan.onLeScan(device, -60, new byte[0]);
        ShadowLooper.idleMainLooper();
    }

    private ListView list() {
        return (ListView) view(R.id.bledevicelistview);
    }

    private void tapFoundCar() {
        launch();
        view(R.id.buttonSearch).performClick();
        found("WIL BOT1234567", MAC);
        // Tapping row 0 relies on the searched car being the first device listed.
        list().performItemClick(list().getChildAt(0), 0, 0);
    }

    private ShadowBluetoothGatt searchAndConnect() {
        tapFoundCar();
        ShadowBluetoothGatt gatt = carConnects(MAC);
        // Waits 1.3 seconds of real time with the looper drained, which
        // tappingADeviceConnectsAndShowsTheControlButton shows is enough for the success toast and
        // for the wait panel to close.
        runFor(1300);
        return gatt;
    }

    @Test
    public void startShowsTheMainScreen() {
        launch();
        assertEquals(View.VISIBLE, view(R.id.buttonSearch).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonSetting).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.textViewMac1).getVisibility());
        for (int id : new int[] {R.id.buttonStandardControl, R.id.buttonGravitySensorControl,
                R.id.buttonSpeechControl, R.id.buttonHandPaintedControl, R.id.relativeLayoutSearch}) {
            // The control buttons and the search panel stay hidden until a car is connected or a
            // search begins.
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void searchListsEachWilBotOnceAsDartBotAndExitLeavesTheList() {
        launch();
        view(R.id.buttonSearch).performClick();
        assertEquals(View.VISIBLE, view(R.id.relativeLayoutSearch).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.relativeLayoutSearchTop).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonSearch).getVisibility());

        // Six reports, three rows kept: the repeated address is listed once, while the name
        // without the expected prefix and the null name are dropped.
        found("WIL BOT1234567", MAC);
        found("WIL BOT1234567", MAC);
        found("OTHER CAR 1234", "00:11:22:33:44:66");
        found(null, "00:11:22:33:44:77");
        found("WIL BOTABCDEFGH", "00:11:22:33:44:88");
        found("WIL BOT12", "00:11:22:33:44:99");
        // Measuring and laying out the list creates its row views, which getChildAt(0) reads
        // below.
        list().measure(0, 0);
        list().layout(0, 0, 320, 480);
        assertEquals(3, list().getAdapter().getCount());
        // The expected shown name replaces the prefix with "DART BOT" and keeps at most 15
        // characters, so "WIL BOTABCDEFGH" becomes "DART BOTABCDEFG", while the shorter "WIL
        // BOT12" becomes "DART BOT12" in full.
        assertEquals("DART BOT1234567", ((MyDevice) list().getAdapter().getItem(0)).getName());
        assertEquals("DART BOTABCDEFG", ((MyDevice) list().getAdapter().getItem(1)).getName());
        assertEquals("DART BOT12", ((MyDevice) list().getAdapter().getItem(2)).getName());
        assertEquals("DART BOT1234567", ((TextView) list().getChildAt(0).findViewById(R.id.name)).getText());

        // Just over 10 seconds of real time: by then the scan is expected to have stopped, shown
        // by the hidden top bar and no scan callback left.
        runFor(10500);
        assertEquals(View.GONE, view(R.id.relativeLayoutSearchTop).getVisibility());
        assertTrue(shadowOf(app.mBluetoothAdapter).getLeScanCallbacks().isEmpty());

        view(R.id.buttonExit).performClick();
        assertEquals(View.GONE, view(R.id.relativeLayoutSearch).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonSearch).getVisibility());
        // Exit is expected to empty the list as well as hide the panel.
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void searchWithoutLocationOrBluetoothDoesNotScan() {
        launch();
        // With both the GPS and network providers off, search is refused with a toast and the
        // panel stays hidden.
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        view(R.id.buttonSearch).performClick();
        assertEquals("Please open GPS !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.relativeLayoutSearch).getVisibility());

        // Location is back on but Bluetooth is off: the click is expected to turn the adapter on,
        // yet still not scan or show the panel.
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.mBluetoothAdapter).setEnabled(false);
        view(R.id.buttonSearch).performClick();
        assertTrue(app.mBluetoothAdapter.isEnabled());
        assertEquals(View.GONE, view(R.id.relativeLayoutSearch).getVisibility());
        assertTrue(shadowOf(app.mBluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void tappingADeviceConnectsAndShowsTheControlButton() {
        tapFoundCar();
        // The connection starts when the row is tapped, before the car answers, so mGatt already
        // points at the tapped address while the wait panel shows.
        assertEquals(MAC, app.mGatt.getDevice().getAddress());
        assertEquals(View.VISIBLE, view(R.id.relativeLayoutconnectble).getVisibility());
        assertEquals("DART BOT1234567", ((TextView) view(R.id.textViewMac1)).getText());

        carConnects(MAC);
        assertNotNull(app.mWritableCharacter);
        runFor(1300);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.relativeLayoutconnectble).getVisibility());
        // Once connected, the search button's background is expected to be the disconnect image,
        // checked through the resource id the drawable was created from.
        assertEquals(R.drawable.disconnect, shadowOf(view(R.id.buttonSearch).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.buttonStandardControl).getVisibility());
    }

    @Test
    public void connectWaitEndsAfterThirtySecondsWithoutAnAnswer() {
        tapFoundCar();
        // Settings must not open while the app waits for the car; after the wait ends, the same
        // click opens it.
        view(R.id.buttonSetting).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Runs 30.5 seconds of real time, just past the wait limit named in the test.
        runFor(30500);
        assertEquals(View.GONE, view(R.id.relativeLayoutconnectble).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonStandardControl).getVisibility());
        view(R.id.buttonSetting).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDroppedLinkIsShownAndTheRememberedCarReconnected() {
        ShadowBluetoothGatt gatt = searchAndConnect();
        BluetoothGatt first = app.mGatt;
        // After the drop, the old gatt is expected to be closed and the buttons back in their
        // search state.
        gatt.notifyDisconnection(MAC);
        ShadowLooper.idleMainLooper();
        assertTrue(gatt.isClosed());
        assertEquals(R.drawable.search, shadowOf(view(R.id.buttonSearch).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.buttonStandardControl).getVisibility());

        // This loop does not drain the main looper; it only sleeps, expecting mGatt to be replaced
        // by a new connection to the same address within 8 seconds.
        long end = System.currentTimeMillis() + 8000;
        while (app.mGatt == first && System.currentTimeMillis() < end) {
            sleep(50);
        }
        assertNotSame(first, app.mGatt);
        assertEquals(MAC, app.mGatt.getDevice().getAddress());
    }

    @Test
    public void searchWhileConnectedAsksAndYesDisconnects() {
        ShadowBluetoothGatt gatt = searchAndConnect();
        view(R.id.buttonSearch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the yes answer; afterwards the gatt must be closed and
        // disconnected, and mGatt must be cleared.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(gatt.isClosed());
        assertNull(app.mGatt);
        assertFalse(gatt.isConnected());
        assertEquals(R.drawable.search, shadowOf(view(R.id.buttonSearch).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.buttonStandardControl).getVisibility());
    }
}
