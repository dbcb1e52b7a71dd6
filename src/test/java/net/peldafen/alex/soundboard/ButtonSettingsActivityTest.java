/*
 * Robolectric tests of ButtonSettingsActivity. The first test reaches the screen from a real tap
 * on Settings_Activity, picks and edits a sound, saves, and checks both the stored values and how
 * Settings_Activity then shows the button. The second checks that a cancelled picker and an empty
 * fade time leave stored values alone. The third checks that the guide flag clears only on OK. The
 * helpers check each screen change and picker intent before a test goes on.
 */
package net.peldafen.alex.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ButtonSettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(Finals.PREF_FILENAME, Context.MODE_PRIVATE);

    /**
     * Checks which screen was started and that the current one is finishing, and returns the
     * intent so the next screen can be built from it.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    /**
     * Sends one raw touch event at (0, 0); a DOWN then an UP on a Settings_Activity sound button
     * opens its settings.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * setup runs the full launch, so onCreate has already filled the fields and shown any guide
     * when this returns.
     */
    private static ButtonSettingsActivity openFor(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ButtonSettingsActivity.class);
        return Robolectric.buildActivity(ButtonSettingsActivity.class, intent.putExtra(Finals.BUTTOM_NAME_INTENT, tag)).setup().get();
    }

    /**
     * Taps the choose button and checks the picker intent, including the request code that
     * onActivityResult matches. The returned request is then fed to receiveResult.
     */
    private static ShadowActivity.IntentForResult chooseSound(ButtonSettingsActivity screen) {
        screen.findViewById(R.id.choose_sound_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("audio/*", picker.intent.getType());
        assertEquals(Finals.APP_RESULT_CODE, picker.requestCode);
        return picker;
    }

    @Test
    public void aSoundButtonGetsItsFileNameAndFadeFromTheSettingsScreen() {
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        View second = settings.findViewById(R.id.button_2);
        touch(second, MotionEvent.ACTION_DOWN);
        touch(second, MotionEvent.ACTION_UP);
        // Built from the intent Settings_Activity started, so the "button2" extra comes from the
        // tap and not from the test.
        ButtonSettingsActivity screen = Robolectric.buildActivity(ButtonSettingsActivity.class,
                next(settings, ButtonSettingsActivity.class)).setup().get();

        Uri sound = Uri.parse("content://" + AudioProvider.AUTHORITY + "/boom.wav");
        // receiveResult delivers the result under the picker's request code, so onActivityResult
        // stores this URI.
        shadowOf(screen).receiveResult(chooseSound(screen).intent, Activity.RESULT_OK, new Intent().setData(sound));
        // get(0) works because this grant is the only one taken in the test.
        assertEquals(sound, context.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        ((EditText) screen.findViewById(R.id.sound_name_edittext)).setText("Boom");
        ((Switch) screen.findViewById(R.id.release_sound_switch)).setChecked(true);
        ((EditText) screen.findViewById(R.id.release_delay_edittext)).setText("700");
        screen.findViewById(R.id.save_button).performClick();

        assertEquals(sound.toString(), prefs.getString(Finals.BUTTON_2_PATH, ""));
        assertEquals("Boom", prefs.getString(Finals.BUTTON_2_NAME, ""));
        assertTrue(prefs.getBoolean(Finals.BUTTON_2_RELEASE_SOUND, false));
        // The default of true means the false read back must have been written by the save.
        assertFalse(prefs.getBoolean(Finals.BUTTON_2_USE_MEDIAPLAYER, true));
        // The default of 0 means 700 was stored as an int.
        assertEquals(700, prefs.getInt(Finals.BUTTON_2_RELEASE_DELAY, 0));
        settings = Robolectric.buildActivity(Settings_Activity.class, next(screen, Settings_Activity.class)).setup().get();
        Button shown = settings.findViewById(R.id.button_2);
        assertEquals("Boom", shown.getText().toString());
        // With a path stored, the button shows its "on" background, where an unset one shows
        // settings_button.
        assertEquals(R.drawable.settings_button_2_on, shadowOf(shown.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aCancelledPickerAndAnEmptyFadeTimeKeepTheStoredValues() {
        // Seeds every button 9 value, the highest index (8), so loading and keeping can both be
        // checked.
        prefs.edit().putString(Finals.BUTTON_9_PATH, "content://x/old.wav").putString(Finals.BUTTON_9_NAME, "Old")
                .putBoolean(Finals.BUTTON_9_USE_MEDIAPLAYER, true).putInt(Finals.BUTTON_9_RELEASE_DELAY, 300).commit();
        ButtonSettingsActivity screen = openFor("button9");
        assertEquals("Old", ((EditText) screen.findViewById(R.id.sound_name_edittext)).getText().toString());
        assertTrue(((Switch) screen.findViewById(R.id.mediaplayer_switch)).isChecked());
        EditText delay = screen.findViewById(R.id.release_delay_edittext);
        assertEquals("300", delay.getText().toString());

        // A cancelled result with null data must store nothing and must not read data.
        shadowOf(screen).receiveResult(chooseSound(screen).intent, Activity.RESULT_CANCELED, null);
        delay.setText("");
        // Back saves the same way as the save button.
        screen.onBackPressed();
        assertEquals("content://x/old.wav", prefs.getString(Finals.BUTTON_9_PATH, ""));
        // 300 survives because an empty fade field writes nothing.
        assertEquals(300, prefs.getInt(Finals.BUTTON_9_RELEASE_DELAY, 0));
        assertTrue(prefs.getBoolean(Finals.BUTTON_9_USE_MEDIAPLAYER, false));
        next(screen, Settings_Activity.class);
    }

    @Test
    public void theGuideStaysUntilItsOkIsPressed() {
        openFor("button1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        assertTrue(prefs.getBoolean(Finals.FIRST_TIME_SETTINGS_BUTTONS, true));
        openFor("button1");
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog sends its button click as a message on the main looper; idling runs the OK
        // handler before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean(Finals.FIRST_TIME_SETTINGS_BUTTONS, true));
    }
}
