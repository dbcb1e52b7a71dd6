/*
 * Robolectric tests of the launch screen MainActivity. The first runs the whole happy path: the
 * permission dialog, the request for four permissions, the thank-you toast, the timed start of
 * SoundBoard, and the default labels of its first three buttons. The second shows that denied
 * storage keeps the splash open. The third shows that at launch only a stored button path the
 * resolver can no longer query is reset.
 */
package net.peldafen.alex.soundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * assertArrayEquals compares position by position, and the grant and deny arrays below line up
     * with these indexes.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MANAGE_DOCUMENTS,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void launchAsksForPermissionsAndOpensTheSoundBoard() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.permission_dialog_title),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // OK on the dialog triggers the request; the click arrives as a main-looper message, so
        // idle runs it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Drains the started activity that the permission request records, so the next read finds
        // only SoundBoard.
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals("Thank you for your support for this app!", ShadowToast.getTextOfLatestToast());

        // Nothing has started at 1400 ms, and SoundBoard has started by 1600 ms, so the launch
        // delay falls in (1400, 1600].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SoundBoard.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SoundBoard board = Robolectric.buildActivity(SoundBoard.class, next).setup().get();
        // Lets work that SoundBoard posted finish before its labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Siren", ((Button) board.findViewById(R.id.button_1)).getText().toString());
        assertEquals("Air Horn", ((Button) board.findViewById(R.id.button_2)).getText().toString());
        assertEquals("Electro(Voice)", ((Button) board.findViewById(R.id.button_3)).getText().toString());
    }

    @Test
    public void deniedStorageKeepsTheSplash() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three storage-related permissions are denied and location is granted, which is
        // enough for the denied toast and no start.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        splash.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS, PERMISSIONS, denied);
        assertEquals(splash.getString(R.string.permission_denied_string), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void launchResetsOnlyTheButtonFilesThatCanNoLongerBeQueried() {
        // Registering the provider first lets the served URI resolve when MainActivity queries it.
        AudioProvider.register();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Finals.PREF_FILENAME, Context.MODE_PRIVATE);
        String served = AudioProvider.uri("boom.wav").toString();
        // Buttons 1 and 9, the two ends of the range, point at a served file; button 2 points at
        // an authority with no provider.
        prefs.edit().putString(Finals.BUTTON_1_PATH, served).putString(Finals.BUTTON_2_PATH, "content://gone/boom.wav")
                .putString(Finals.BUTTON_9_PATH, served).commit();
        // With storage read already granted, setup alone checks the paths and schedules
        // SoundBoard, and no permission result is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(served, prefs.getString(Finals.BUTTON_1_PATH, null));
        // The default of null shows the unreachable path was overwritten with "" rather than
        // removed.
        assertEquals("", prefs.getString(Finals.BUTTON_2_PATH, null));
        assertEquals(served, prefs.getString(Finals.BUTTON_9_PATH, null));
        // 1500 ms lies inside the (1400, 1600] window measured in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(SoundBoard.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
