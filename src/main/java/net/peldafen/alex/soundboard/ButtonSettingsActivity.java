/*
 * Edits the stored settings of one sound button, picked by the tag in the launching intent.
 * onCreate turns the tag into an index shared by five parallel key arrays, fills the name field,
 * the two switches and the fade-time field from the shared preferences, and wires the choose and
 * save buttons. A picked file is written at once in onActivityResult. The other four values are
 * written only by saveAndFinish, which both the save button and Back reach; it then starts
 * Settings_Activity and finishes. A guide dialog appears on each opening until its OK is tapped.
 */
package net.peldafen.alex.soundboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

/**
 * Settings of the one sound button whose tag ("button1" to "button9") comes in BUTTOM_NAME_INTENT:
 * its sound file, name, media player mode and fade on release. Leaving stores what is shown and
 * returns to Settings_Activity, which finished when it opened this screen.
 */
public class ButtonSettingsActivity extends AppCompatActivity {

    /**
     * The keys of buttons 1 to 9 in order: a button's index is the number in its tag less one.
     */
    private static final String[] PATH_KEYS = {Finals.BUTTON_1_PATH, Finals.BUTTON_2_PATH,
            Finals.BUTTON_3_PATH, Finals.BUTTON_4_PATH, Finals.BUTTON_5_PATH, Finals.BUTTON_6_PATH,
            Finals.BUTTON_7_PATH, Finals.BUTTON_8_PATH, Finals.BUTTON_9_PATH};
    /**
     * Parallel to PATH_KEYS: one index picks the same button in all five arrays, so each array
     * must keep nine entries in button order.
     */
    private static final String[] NAME_KEYS = {Finals.BUTTON_1_NAME, Finals.BUTTON_2_NAME,
            Finals.BUTTON_3_NAME, Finals.BUTTON_4_NAME, Finals.BUTTON_5_NAME, Finals.BUTTON_6_NAME,
            Finals.BUTTON_7_NAME, Finals.BUTTON_8_NAME, Finals.BUTTON_9_NAME};
    private static final String[] MEDIAPLAYER_KEYS = {Finals.BUTTON_1_USE_MEDIAPLAYER,
            Finals.BUTTON_2_USE_MEDIAPLAYER, Finals.BUTTON_3_USE_MEDIAPLAYER,
            Finals.BUTTON_4_USE_MEDIAPLAYER, Finals.BUTTON_5_USE_MEDIAPLAYER,
            Finals.BUTTON_6_USE_MEDIAPLAYER, Finals.BUTTON_7_USE_MEDIAPLAYER,
            Finals.BUTTON_8_USE_MEDIAPLAYER, Finals.BUTTON_9_USE_MEDIAPLAYER};
    private static final String[] RELEASE_SOUND_KEYS = {Finals.BUTTON_1_RELEASE_SOUND,
            Finals.BUTTON_2_RELEASE_SOUND, Finals.BUTTON_3_RELEASE_SOUND,
            Finals.BUTTON_4_RELEASE_SOUND, Finals.BUTTON_5_RELEASE_SOUND,
            Finals.BUTTON_6_RELEASE_SOUND, Finals.BUTTON_7_RELEASE_SOUND,
            Finals.BUTTON_8_RELEASE_SOUND, Finals.BUTTON_9_RELEASE_SOUND};
    private static final String[] RELEASE_DELAY_KEYS = {Finals.BUTTON_1_RELEASE_DELAY,
            Finals.BUTTON_2_RELEASE_DELAY, Finals.BUTTON_3_RELEASE_DELAY,
            Finals.BUTTON_4_RELEASE_DELAY, Finals.BUTTON_5_RELEASE_DELAY,
            Finals.BUTTON_6_RELEASE_DELAY, Finals.BUTTON_7_RELEASE_DELAY,
            Finals.BUTTON_8_RELEASE_DELAY, Finals.BUTTON_9_RELEASE_DELAY};

    /**
     * The tag is kept as received, only for log messages; button is its zero-based index into the
     * key arrays.
     */
    private String buttonTag;
    private int button;

    private EditText name_edittext;
    private Switch mediaplayer_switch;
    private Switch release_sound_switch;
    private EditText release_delay_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_settings);

        buttonTag = getIntent().getStringExtra(Finals.BUTTOM_NAME_INTENT);
        // Example: "button3" becomes "3", and 3 - 1 = 2, the slot of the button 3 keys. A missing
        // extra leaves buttonTag null, so replace throws NullPointerException. A tag such as
        // "button10" gives index 9, which throws ArrayIndexOutOfBoundsException at the first array
        // read below.
        button = Integer.parseInt(buttonTag.replace("button", "")) - 1;

        name_edittext = findViewById(R.id.sound_name_edittext);
        mediaplayer_switch = findViewById(R.id.mediaplayer_switch);
        release_sound_switch = findViewById(R.id.release_sound_switch);
        release_delay_edittext = findViewById(R.id.release_delay_edittext);

        SharedPreferences settings = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE);
        // When a key is unset, the name field stays empty and both switches stay off.
        name_edittext.setText(settings.getString(NAME_KEYS[button], ""));
        mediaplayer_switch.setChecked(settings.getBoolean(MEDIAPLAYER_KEYS[button], false));
        release_sound_switch.setChecked(settings.getBoolean(RELEASE_SOUND_KEYS[button], false));
        // An unset fade time stays empty here; SoundBoard then fades over 1000 ms.
        if (settings.contains(RELEASE_DELAY_KEYS[button])) {
            // The key is known to exist here, so the stored int is shown; a stored 300 appears as
            // "300".
            release_delay_edittext.setText(String.valueOf(settings.getInt(RELEASE_DELAY_KEYS[button], 1000)));
        }

        findViewById(R.id.choose_sound_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSelectActivity();
            }
        });

        // Back also routes to saveAndFinish, so both ways out store what the fields show.
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        // Runs after the fields are filled, so the dialog opens over a complete screen.
        showFirstTimePrompt();
    }

    /**
     * Opens the audio file picker, as Settings_Activity does for the background music.
     */
    private void soundSelectActivity() {
        // ACTION_OPEN_DOCUMENT returns a document URI, which is the kind
        // takePersistableUriPermission accepts in onActivityResult.
        Intent fileSearchIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileSearchIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileSearchIntent.setType("audio/*");
        // onActivityResult matches this request code before it stores anything.
        startActivityForResult(fileSearchIntent, Finals.APP_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker stores nothing, and the button keeps its file.
        if (requestCode == Finals.APP_RESULT_CODE && resultCode == RESULT_OK) {
            // MainActivity queries every stored path at each launch, so the read access must
            // outlast this run of the app.
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The path is committed on its own editor; saveAndFinish never writes PATH_KEYS, so a
            // picked file is kept whichever way the screen is left.
            SharedPreferences.Editor editor = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).edit();
            editor.putString(PATH_KEYS[button], data.getData().toString());
            editor.commit();
            makeLogEntry("Sound path of " + buttonTag + " is set.");
        }
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    /**
     * The name and both switches are written every time, and the fade time only when typed; commit
     * writes synchronously before the next screen starts.
     */
    private void saveAndFinish() {
        SharedPreferences.Editor editor = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).edit();
        editor.putString(NAME_KEYS[button], name_edittext.getText().toString());
        editor.putBoolean(MEDIAPLAYER_KEYS[button], mediaplayer_switch.isChecked());
        editor.putBoolean(RELEASE_SOUND_KEYS[button], release_sound_switch.isChecked());
        // An empty fade time stores nothing, so the stored one, or SoundBoard's 1000 ms, stays.
        String delay = release_delay_edittext.getText().toString();
        if (!delay.equals("")) {
            // parseInt accepts only digits with an optional sign within int range. Other text
            // throws NumberFormatException before commit, and then nothing from this save is
            // stored.
            editor.putInt(RELEASE_DELAY_KEYS[button], Integer.parseInt(delay));
        }
        editor.commit();
        makeLogEntry("Settings of " + buttonTag + " are saved.");

        Intent setting_intent = new Intent(this, Settings_Activity.class);
        startActivity(setting_intent);
        // Finishing removes this screen, so Back on Settings_Activity does not return here.
        finish();
    }

    /**
     * Shows the user guide until its OK is pressed once.
     */
    private void showFirstTimePrompt() {
        // The default of true shows the guide on a fresh install. Only the OK handler writes
        // false, so a cancelled or dismissed guide opens again next time.
        if (getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).getBoolean(Finals.FIRST_TIME_SETTINGS_BUTTONS, true)) {
            AlertDialog.Builder user_guide = new AlertDialog.Builder(this);
            user_guide.setTitle(getString(R.string.user_guide_title));
            user_guide.setMessage(getString(R.string.user_guide_message_button_settings));
            user_guide.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor edit = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).edit();
                    edit.putBoolean(Finals.FIRST_TIME_SETTINGS_BUTTONS, false);
                    edit.commit();
                }
            });
            user_guide.show();
        }
    }

    private void makeLogEntry(String msg) {
        // The file prefix sets these entries apart from others logged under DEBUG_TAG.
        Log.d(Finals.DEBUG_TAG, "ButtonSettingsActivity.java: " + msg);
    }
}
