/*
 * Robolectric tests that type a port, flip the activity's switch and then check three outputs: the
 * command lines recorded in the DEVICE_LOG file, the text view, and the latest toast. Background
 * work is forced inline and the main looper drained, so each check sees the finished task.
 */
package com.melrelin.wifiadb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * DEVICE_LOG must be set; a null path makes the File constructor throw, failing every test.
     */
    File log = new File(System.getenv("DEVICE_LOG"));
    /**
     * When this marker exists, the tests expect failure and no connect hint.
     */
    File unrooted = new File(log + ".unrooted");
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        log.delete();
        unrooted.delete();
        // Runs the task's background work on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        // Fixed address that must appear in the expected adb connect line.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    void turn(String port, boolean on) {
        activity.mPort.setText(port);
        activity.mSwitch.setChecked(on);
        // Delivers posted main-thread work, such as the task's result and toast, before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String device() throws Exception {
        // An absent log reads as empty, meaning no commands were recorded.
        return log.exists() ? Files.readString(log.toPath()) : "";
    }

    @Test
    public void startsAdbOverWifi() throws Exception {
        turn("5555", true);
        assertEquals("setprop service.adb.tcp.port 5555\nstop adbd\nstart adbd\n", device());
        assertTrue(activity.mTextView.getText().toString().contains("adb connect 192.168.1.23:5555\n"));
        assertEquals("ADB Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopsAdbOverWifi() throws Exception {
        turn("5555", true);
        // Clears the start commands so only the stop sequence is compared.
        log.delete();
        turn("5555", false);
        assertEquals("setprop service.adb.tcp.port -1\nstop adbd\nstart adbd\n", device());
        assertEquals("", activity.mTextView.getText().toString());
        assertEquals("ADB Stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portNotAllDigitsSendsNothing() throws Exception {
        // The letter makes the port not all digits, which is expected to record nothing.
        turn("55a5", true);
        assertEquals("", device());
        assertEquals("ADB Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutRootReportsFailure() throws Exception {
        unrooted.createNewFile();
        turn("5555", true);
        assertEquals("", activity.mTextView.getText().toString());
        assertEquals("ADB Failed", ShadowToast.getTextOfLatestToast());
    }
}
