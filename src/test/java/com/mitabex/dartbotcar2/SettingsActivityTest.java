/*
 * Covers the settings screen and the screens it opens: saved toggles, the version row and its
 * update offer, UpdateService downloads, help pages, language switching and the about page. update
 * starts a JDK HttpServer on a free loopback port, runs the service against it, waits until the
 * service stops itself, then stops the server. Saved state lives in app.mySP and in ShareParam, so
 * screens opened later read what earlier screens wrote.
 */
package com.mitabex.dartbotcar2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mitabex.blerobotcar.util.ShareParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends CarTestBase {

    /**
     * Payload returned by the test server; it is compared byte for byte with the downloaded file.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 1, 2, 3};

    private SettingsActivity settings() {
        return open(SettingsActivity.class, null);
    }

    private ToggleButton toggle(SettingsActivity s, int id) {
        return (ToggleButton) s.findViewById(id);
    }

    private TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Runs UpdateService against a server on this machine's loopback that serves only /app.apk. */
    private UpdateService update(String path) throws IOException {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() to build the URL; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
                // For a 404, a length of -1 tells HttpServer there is no body; for a 200, the
                // exact length is sent before the bytes are written.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
                if (found) {
                    exchange.getResponseBody().write(APK);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            Intent intent = new Intent(app, UpdateService.class)
                    .putExtra("Key_App_Name", "DartBotCar")
                    .putExtra("Key_Down_Url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
            ServiceController<UpdateService> c = Robolectric.buildService(UpdateService.class, intent).create();
            // startCommand returns as soon as onStartCommand does, while the download runs on its
            // own thread, so the loop polls isStoppedBySelf for up to 5 seconds.
            c.startCommand(0, 1);
            long end = System.currentTimeMillis() + 5000;
            while (!shadowOf(c.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                sleep(20);
            }
            assertTrue(shadowOf(c.get()).isStoppedBySelf());
            return c.get();
        } finally {
            // Stopping the server in finally frees the port even when the wait assertion fails;
            // stop(0) does not wait for open exchanges to finish.
            server.stop(0);
        }
    }

    @Test
    public void togglesStartOnAreSavedAndCodeModeOffHidesSearch() {
        SettingsActivity s = settings();
        // Both toggles start on, and the update badge stays hidden while no update is stored.
        assertTrue(toggle(s, R.id.btn_oncodemode).isChecked());
        assertTrue(toggle(s, R.id.btn_gravity).isChecked());
        assertEquals(View.GONE, s.findViewById(R.id.news).getVisibility());

        toggle(s, R.id.btn_oncodemode).performClick();
        toggle(s, R.id.btn_gravity).performClick();
        // Reopening settings shows that the clicks were saved, not just displayed.
        s = settings();
        assertFalse(toggle(s, R.id.btn_oncodemode).isChecked());
        assertFalse(toggle(s, R.id.btn_gravity).isChecked());

        app.mySP = null; // a later run of the app, started at the main screen
        // With code mode saved off, the main screen is expected to hide both search and settings.
        MainActivity main = open(MainActivity.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.buttonSearch).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buttonSetting).getVisibility());
    }

    @Test
    public void versionRowSaysNewestOrOffersTheStoredUpdate() {
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_version).performClick();
        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());

        // Port 9 is never contacted: Robolectric only records the started service, and the test
        // checks that the stored URL is passed through as Key_Down_Url.
        app.mySP.edit().putBoolean("isUpdate", true).putString("upDateUrl", "http://127.0.0.1:9/app.apk").commit();
        s = settings();
        assertEquals(View.VISIBLE, s.findViewById(R.id.news).getVisibility());
        s.findViewById(R.id.rl_version).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals("DartBotCar", started.getStringExtra("Key_App_Name"));
        assertEquals("http://127.0.0.1:9/app.apk", started.getStringExtra("Key_Down_Url"));
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        update("/app.apk");
        File apk = new File(app.getFilesDir(), "DartBotCar.apk");
        // Matching bytes show the 200 body was copied in full into Key_App_Name plus ".apk".
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // getUriForFile yields a content URI under the package's FileProvider authority, not a
        // file path.
        assertEquals("content://com.nst.blecarnewding2.fileprovider/update/DartBotCar.apk",
                install.getData().toString());
    }

    @Test
    public void aFailedDownloadOpensNoInstaller() throws Exception {
        // The 404 makes download throw before the file is created, so the test expects no file and
        // no installer activity.
        update("/missing.apk");
        assertFalse(new File(app.getFilesDir(), "DartBotCar.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void helpPagesFollowTheArrowsAndBothBackControlsClose() {
        HelpImageActivity help = open(HelpImageActivity.class, null);
        assertEquals("Connect", text(help, R.id.textViewtop).getText());
        // Page 1 has no left arrow and page 5 has no right arrow; going back from page 5 lands on
        // page 4.
        assertEquals(View.GONE, help.findViewById(R.id.left_iv).getVisibility());
        help.findViewById(R.id.right_iv).performClick();
        assertEquals("2/5", text(help, R.id.helppage).getText());
        assertEquals("Handle control", text(help, R.id.textViewtop).getText());
        assertEquals(View.VISIBLE, help.findViewById(R.id.left_iv).getVisibility());
        // Three more clicks from page 2 reach page 5 of 5.
        for (int i = 0; i < 3; i++) {
            help.findViewById(R.id.right_iv).performClick();
        }
        assertEquals("5/5", text(help, R.id.helppage).getText());
        assertEquals("Gravity control", text(help, R.id.textViewtop).getText());
        assertEquals(View.GONE, help.findViewById(R.id.right_iv).getVisibility());
        help.findViewById(R.id.left_iv).performClick();
        assertEquals("Voice control", text(help, R.id.textViewtop).getText());

        // Each of the two back controls is checked on its own fresh screen, since the first one
        // finishes the screen.
        help.findViewById(R.id.helpimage_back21).performClick();
        assertTrue(help.isFinishing());
        help = open(HelpImageActivity.class, null);
        help.findViewById(R.id.helpimage_back22).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void choosingChineseClosesEveryScreenAndRelaunchesInChinese() {
        MainActivity main = open(MainActivity.class, null);
        settings().findViewById(R.id.rl_language).performClick();
        // The language screen is opened with the intent that settings started, as the system
        // would.
        LanguageActivity language = open(LanguageActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, language.findViewById(R.id.english_iv).getVisibility());
        assertEquals(View.INVISIBLE, language.findViewById(R.id.simple_iv).getVisibility());

        language.findViewById(R.id.simple_ll).performClick();
        // Choosing simplified Chinese saves 1 under "languages", and every open screen, including
        // the main screen opened first, is expected to be finishing.
        assertEquals(1, ShareParam.getIntParam(app, "languages"));
        assertTrue(main.isFinishing());
        assertTrue(language.isFinishing());
        // The relaunch is expected after a delay of at most 50 ms of looper time, so the looper is
        // advanced before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        open(MainActivity.class, relaunch);
        // A screen opened afterwards reads the saved value in BaseActivity.onCreate, so its help
        // title comes out in simplified Chinese.
        assertEquals("连接", text(open(HelpImageActivity.class, null), R.id.textViewtop).getText());
    }

    @Test
    public void aboutOpensFromSettingsWithNameAndVersion() {
        settings().findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about text is the app name, a space and the version name, which the test expects to
        // be "1.0".
        assertEquals("DartBotCar 1.0", text(open(AboutActivity.class, about), R.id.about_text).getText());
    }
}
