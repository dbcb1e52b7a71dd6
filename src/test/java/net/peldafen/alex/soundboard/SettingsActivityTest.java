/*
 * Robolectric tests of Settings_Activity and the screens it opens. They cover the stored button
 * labels and backgrounds, and the guide that repeats until OK. They also cover the info dialog and
 * click-count toast, exit and the Back snackbar, and which sound buttons open
 * ButtonSettingsActivity in each layout. The rest cover layout selection, the background-music
 * switch with its picker and playback on SoundBoard, and ad location that depends on permission.
 * Each open builds a new instance through setup, and the shared preferences carry state from one
 * screen to the next within a test.
 */
package net.peldafen.alex.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(Finals.PREF_FILENAME, Context.MODE_PRIVATE);

    /**
     * Creates a new screen each time; its guide shows unless FIRST_TIME_SETTINGS is false.
     */
    private static Settings_Activity open() {
        return Robolectric.buildActivity(Settings_Activity.class).setup().get();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Checks the started screen and that the current one is finishing, and returns the intent for
     * building the next one.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    /**
     * A DOWN then an UP at (0, 0) on the same view, which is the gesture the sound buttons answer.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void screenShowsTheStoredButtonsAndItsGuideUntilOk() {
        prefs.edit().putString(Finals.BUTTON_1_NAME, "Boom").putString(Finals.BUTTON_1_PATH, "content://x/boom").commit();
        Settings_Activity settings = open();
        Button first = settings.findViewById(R.id.button_1);
        Button second = settings.findViewById(R.id.button_2);
        assertEquals("Boom", first.getText().toString());
        assertEquals(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"), first.getTypeface());
        // A stored path gives the button its numbered "on" background; button 2, with no path,
        // gets the plain background and placeholder text.
        assertEquals(R.drawable.settings_button_1_on, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals("Click to select sound", second.getText().toString());
        assertEquals(R.drawable.settings_button, shadowOf(second.getBackground()).getCreatedFromResId());
        assertEquals(settings.getString(R.string.settings_screen_title),
                ((TextView) settings.findViewById(R.id.settings_screen_title)).getText().toString());

        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling skips the OK handler, so the flag stays unset and the default of true is
        // read.
        guide.cancel();
        assertTrue(prefs.getBoolean(Finals.FIRST_TIME_SETTINGS, true));
        open();
        guide = (AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(prefs.getBoolean(Finals.FIRST_TIME_SETTINGS, true));
        open();
        // No new dialog appears on the third open, so the latest dialog is still the one from the
        // second open.
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void infoButtonShowsTheDeviceAudioAndLongPressTheClickCount() {
        // With low-latency audio reported, the info message carries the line "true".
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        // FIRST_TIME_SETTINGS is false, so no guide shows and the latest dialog is the info
        // dialog.
        prefs.edit().putInt(Finals.BUTTON_CLICK_COUNT, 45).putBoolean(Finals.FIRST_TIME_SETTINGS, false).commit();
        Settings_Activity settings = open();
        View info = settings.findViewById(R.id.additional_information_btn);

        info.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The expected block is label, sample rate, label, frames per buffer, label, and "true",
        // each ending in a newline; contains allows other text around it.
        assertTrue(message.contains(settings.getString(R.string.lowest_latency_rate_reported) + "\n"
                + audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) + "\n"
                + settings.getString(R.string.lowest_frame_reported) + "\n"
                + audio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) + "\n"
                + settings.getString(R.string.support_low_latency) + "\ntrue\n"));

        info.performLongClick();
        // The long press reads BUTTON_CLICK_COUNT, seeded as 45.
        assertEquals("Total clicks in soundboard: 45", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitButtonOpensTheSoundBoardAndBackAsksBeforeClosing() {
        Settings_Activity settings = open();
        settings.findViewById(R.id.exit_btn).performClick();
        started(settings, SoundBoard.class);

        settings = open();
        settings.onBackPressed();
        // Back does not finish; idling shows the snackbar, and only its action finishes the
        // screen.
        idle(Duration.ZERO);
        assertFalse(settings.isFinishing());
        TextView bar = settings.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Are you sure you want to exit?", bar.getText().toString());
        settings.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void soundButtonsOpenTheirSettingsInTheLayoutsThatShowThem() {
        Settings_Activity settings = open();
        tap(settings.findViewById(R.id.button_3));
        assertEquals("button3", started(settings, ButtonSettingsActivity.class).getStringExtra(Finals.BUTTOM_NAME_INTENT));

        settings = open();
        View fourth = settings.findViewById(R.id.button_4);
        // With no layout stored, button 4 is hidden, and tapping a GONE view starts nothing.
        assertEquals(View.GONE, fourth.getVisibility());
        tap(fourth);
        assertNull(shadowOf(settings).getNextStartedActivity());

        // LAYOUT_3_2 shows buttons through 6 and hides 7; LAYOUT_3_3_3 below shows button 9.
        prefs.edit().putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_2).commit();
        settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_6).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.button_7).getVisibility());
        tap(settings.findViewById(R.id.button_7));
        assertNull(shadowOf(settings).getNextStartedActivity());
        tap(settings.findViewById(R.id.button_6));
        assertEquals("button6", started(settings, ButtonSettingsActivity.class).getStringExtra(Finals.BUTTOM_NAME_INTENT));

        prefs.edit().putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_3_3).commit();
        settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_9).getVisibility());
        tap(settings.findViewById(R.id.button_9));
        assertEquals("button9", started(settings, ButtonSettingsActivity.class).getStringExtra(Finals.BUTTOM_NAME_INTENT));
    }

    @Test
    public void layoutSelectionRevealsItsPreviewsAndStoresTheTappedOne() {
        Settings_Activity settings = open();
        settings.findViewById(R.id.layout_selection_button).performClick();
        Layout_Selection selection = Robolectric.buildActivity(Layout_Selection.class,
                started(settings, Layout_Selection.class)).setup().get();
        int[] previews = {R.id.imageview_3_1_layout, R.id.imageview_3_2_layout, R.id.imageview_3_3_3_layout};
        // Previews appear one every 100 ms: none at first, then one, two and three, each check
        // made before idling another 100 ms.
        for (int shown = 0; shown <= 3; shown++) {
            for (int i = 0; i < 3; i++) {
                assertEquals(i < shown ? View.VISIBLE : View.GONE, selection.findViewById(previews[i]).getVisibility());
            }
            idle(Duration.ofMillis(100));
        }

        // Tapping a preview stores its layout, and the new Settings_Activity then shows buttons to
        // match.
        selection.findViewById(R.id.imageview_3_2_layout).performClick();
        assertEquals(Finals.LAYOUT_3_2, prefs.getString(Finals.LAYOUT_SIZE_GEN, ""));
        settings = Robolectric.buildActivity(Settings_Activity.class, started(selection, Settings_Activity.class)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_6).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.button_7).getVisibility());

        selection = Robolectric.buildActivity(Layout_Selection.class).setup().get();
        // Back from the selection returns to Settings_Activity without changing the stored layout.
        selection.onBackPressed();
        started(selection, Settings_Activity.class);
        assertEquals(Finals.LAYOUT_3_2, prefs.getString(Finals.LAYOUT_SIZE_GEN, ""));
    }

    @Test
    public void backgroundMusicSwitchPicksTheFileThatTheSoundBoardPlays() {
        ActivityController<Settings_Activity> controller = Robolectric.buildActivity(Settings_Activity.class).setup();
        Switch music = controller.get().findViewById(R.id.background_music_switch);
        // Checking the switch stores the flag at once and opens the audio picker.
        music.setChecked(true);
        assertTrue(prefs.getBoolean(Finals.PLAYBACKGROUNDMUSIC, false));
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        assertEquals(Finals.APP_RESULT_CODE, picker.requestCode);

        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker leaves the music path empty.
        assertEquals("", prefs.getString(Finals.BACKGROUNDMUSICPATH, ""));
        // The screen can be recreated while the picker is open.
        Settings_Activity settings = controller.recreate().get();
        Uri song = Uri.parse("content://" + AudioProvider.AUTHORITY + "/song.mp3");
        // The result sent to the recreated instance is still handled under the same request code,
        // and the path is stored.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(song));
        assertEquals(song.toString(), prefs.getString(Finals.BACKGROUNDMUSICPATH, ""));
        assertEquals(song, context.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // ShadowMediaPlayer plays only sources it knows; this one lasts 5000 ms and prepares with
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, song), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Any AsyncTask work then runs at once on the calling thread, so playback has begun by the
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings.findViewById(R.id.exit_btn).performClick();
        SoundBoard board = Robolectric.buildActivity(SoundBoard.class, started(settings, SoundBoard.class)).setup().get();
        assertTrue(board.bgMusicPlayer.isPlaying());
        controller.pause().stop().destroy();
        // Destroying the earlier settings instance leaves the music flag set.
        assertTrue(prefs.getBoolean(Finals.PLAYBACKGROUNDMUSIC, false));

        music = open().findViewById(R.id.background_music_switch);
        // A new screen reads the switch state from the flag, and unchecking writes false straight
        // away.
        assertTrue(music.isChecked());
        music.setChecked(false);
        assertFalse(prefs.getBoolean(Finals.PLAYBACKGROUNDMUSIC, true));
    }

    @Test
    public void adsAreAskedForAndGetTheLastKnownLocation() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.4);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Clears any earlier location so each open's effect can be seen.
        InMobiSdk.setLocation(null);
        open();
        // Without coarse-location permission, no location is passed on, and the "AN" log records a
        // failed ad load.
        assertNull(InMobiSdk.getLocation());
        assertTrue(ShadowLog.getLogsForTag("AN").stream().anyMatch(log -> log.msg.contains("Failed to load AD")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        // With the permission granted, the last known network location is passed on.
        assertEquals(location, InMobiSdk.getLocation());
    }
}
