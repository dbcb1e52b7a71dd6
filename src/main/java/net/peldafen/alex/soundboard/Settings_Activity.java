/*
 * Runs the settings screen of the sound board. It reads slot names, sound paths, the layout size
 * and the background music choice from one private preferences file, and shows them on nine slot
 * buttons and a switch. onCreate fixes the call order: views and drawables are looked up first,
 * then filled from preferences, then listeners are attached, so restoring the switch does not fire
 * its listener. Tapping a slot opens ButtonSettingsActivity with that button's tag and closes this
 * screen. Turning the music switch on opens a system audio picker, whose result is matched through
 * currentBtn and stored as a URI, and the switch state is written back when the activity is
 * destroyed.
 */
package net.peldafen.alex.soundboard;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * Acts as its own banner listener, so the ad's load results arrive in the callbacks at the end of
 * the class, and the banner set up in loadAds passes this activity to setListener.
 */
public class Settings_Activity extends AppCompatActivity implements InMobiBanner.BannerAdListener {
    /**
     * Nine sound-slot buttons. Each button's view tag is the slot name handed to the per-slot
     * settings screen, and hideDisabledButtons decides how many of them are visible.
     */
    private Button button_1;
    private Button button_2;
    private Button button_3;
    private Button button_4;
    private Button button_5;
    private Button button_6;
    private Button button_7;
    private Button button_8;
    private Button button_9;
    private Button exit_button;

    /**
     * A tap shows audio details the device reports, and a long press shows the click count the
     * sound board stores.
     */
    private ImageView info_btn;

    /**
     * This is null until the background music switch first changes state. It is kept in the saved
     * state, so a picker result still finds it after the screen was recreated.
     */
    String currentBtn;

    /**
     * Plain slot background. The exit button's touch listener also puts this one back when a touch
     * ends.
     */
    private Drawable drawable_settings_button_default;

    /**
     * On-state backgrounds, one per slot, shown by prepareSettingsActivity when that slot has a
     * non-empty stored sound path.
     */
    private Drawable drawable_settings_button_1_on_state;
    private Drawable drawable_settings_button_2_on_state;
    private Drawable drawable_settings_button_3_on_state;
    private Drawable drawable_settings_button_4_on_state;
    private Drawable drawable_settings_button_5_on_state;
    private Drawable drawable_settings_button_6_on_state;
    private Drawable drawable_settings_button_7_on_state;
    private Drawable drawable_settings_button_8_on_state;
    private Drawable drawable_settings_button_9_on_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_temp);
        // Restores which picker request is pending, so onActivityResult can still match it after
        // recreation. On a first launch the bundle is null and currentBtn keeps its default.
        if (savedInstanceState != null) {
            currentBtn = savedInstanceState.getString("currentBtn");
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // loadResources must run first, because the next two calls dereference the button and
        // drawable fields it fills. The switch listener is attached only after
        // prepareSettingsActivity has set the switch from preferences, so that restore does not
        // fire the listener and open the picker.
        loadResources();
        prepareSettingsActivity();
        loadButtonListeners();
        loadBGmusicSwitch();



        // Any exception from ad setup is caught and only logged, so a failure in the ad SDK does
        // not stop the settings screen from opening.
        try {
            loadAds();
        } catch (Exception ex) {
            makeLogEntry(ex.toString());
        }

        // If coarse location access is granted, pass the last known location to the ad SDK.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Retrieve location from Location Services.
            LocationManager locationManager =
                    (LocationManager) getSystemService(LOCATION_SERVICE);
            // Asks the network provider for its last fix. getLastKnownLocation returns null when
            // no fix exists, and the result is passed on as returned, without a freshness check.
            String locationProvider = LocationManager.NETWORK_PROVIDER;

            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            InMobiSdk.setLocation(lastKnownLocation);
        }

        // Changes visibility only. The touch listeners for buttons 4 to 9 read the same layout
        // preference again themselves before acting.
        hideDisabledButtons();
        // The guide appears on every visit until its OK button is pressed. Dismissing it any other
        // way leaves the flag at true.
        showFirstTimePrompt();
    }

    /**
     * Shows 3, 6 or all 9 slot buttons according to the stored layout-size string: LAYOUT31 shows
     * buttons 1 to 3, LAYOUT32 shows 1 to 6, and LAYOUT333 shows 1 to 9. The default is the empty
     * string, which matches none of the three, so with no stored value every button keeps the
     * visibility the layout file gives it.
     */
    private void hideDisabledButtons() {
        SharedPreferences settings = getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE);

        if (settings.getString("layoutsizegen", "").equals("LAYOUT31")) {
            button_1.setVisibility(View.VISIBLE);
            button_2.setVisibility(View.VISIBLE);
            button_3.setVisibility(View.VISIBLE);

            button_4.setVisibility(View.GONE);
            button_5.setVisibility(View.GONE);
            button_6.setVisibility(View.GONE);
            button_7.setVisibility(View.GONE);
            button_8.setVisibility(View.GONE);
            button_9.setVisibility(View.GONE);
        }



        if (settings.getString("layoutsizegen", "").equals("LAYOUT32")) {
            button_1.setVisibility(View.VISIBLE);
            button_2.setVisibility(View.VISIBLE);
            button_3.setVisibility(View.VISIBLE);
            button_4.setVisibility(View.VISIBLE);
            button_5.setVisibility(View.VISIBLE);
            button_6.setVisibility(View.VISIBLE);

            button_7.setVisibility(View.GONE);
            button_8.setVisibility(View.GONE);
            button_9.setVisibility(View.GONE);
        }



        if (settings.getString("layoutsizegen", "").equals("LAYOUT333")) {
            button_1.setVisibility(View.VISIBLE);
            button_2.setVisibility(View.VISIBLE);
            button_3.setVisibility(View.VISIBLE);
            button_4.setVisibility(View.VISIBLE);
            button_5.setVisibility(View.VISIBLE);
            button_6.setVisibility(View.VISIBLE);
            button_7.setVisibility(View.VISIBLE);
            button_8.setVisibility(View.VISIBLE);
            button_9.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the flag with a default of true, so on a fresh install, where nothing is stored, the
     * guide is shown.
     */
    private void showFirstTimePrompt() {
        SharedPreferences settings = getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE);

        if (settings.getBoolean("first_time_settings", true)) {
            AlertDialog.Builder user_guide = new AlertDialog.Builder(this);
            user_guide.setTitle(getString(R.string.user_guide_title));
            user_guide.setMessage(getString(R.string.user_guide_message_settings_screen));
            user_guide.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences settings = getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("first_time_settings", false);
                    // commit writes synchronously, so the flag is on disk before the next visit to
                    // this screen reads it.
                    edit.commit();
                }
            });
            user_guide.show();
        }

    }

    /**
     * Initialises the SDK, then makes this activity the banner's listener, refreshes the banner
     * every 50 seconds, turns on debug logging and requests the first ad. Exceptions thrown here
     * are caught by the caller in onCreate.
     */
    private void loadAds() {
        // InMobi SDK initialization
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        // Initialize banner ad variables
        InMobiBanner banner = findViewById(R.id.banner);
        // The identifier passed for setListener is used during callbacks
        banner.setListener(this);
        // Keep auto refresh enabled on the banner.
        banner.setEnableAutoRefresh(true);
        // Set the refresh interval to 50 seconds.
        banner.setRefreshInterval(50);
        // Debug level makes the SDK write detailed output to the device log.
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // Loads a banner ad
        banner.load(this);
        // Logged after load is called, not when an ad arrives. Arrival and failure are reported
        // through onAdLoadSucceeded and onAdLoadFailed.
        Log.d("AN", "Banner requested.");
    }

    /**
     * Contains all functions to load all resources to local references.
     * Drawables, imageviews, textviews, buttons - everything goes here.
     */
    private void loadResources() {
        // Drawables are resolved against the current theme. The default one is reused later by the
        // exit button's touch listener.
        drawable_settings_button_default = getResources().getDrawable(R.drawable.settings_button, getTheme());

        drawable_settings_button_1_on_state = getResources().getDrawable(R.drawable.settings_button_1_on, getTheme());
        drawable_settings_button_2_on_state = getResources().getDrawable(R.drawable.settings_button_2_on, getTheme());
        drawable_settings_button_3_on_state = getResources().getDrawable(R.drawable.settings_button_3_on, getTheme());
        drawable_settings_button_4_on_state = getResources().getDrawable(R.drawable.settings_button_4_on, getTheme());
        drawable_settings_button_5_on_state = getResources().getDrawable(R.drawable.settings_button_5_on, getTheme());
        drawable_settings_button_6_on_state = getResources().getDrawable(R.drawable.settings_button_6_on, getTheme());
        drawable_settings_button_7_on_state = getResources().getDrawable(R.drawable.settings_button_7_on, getTheme());
        drawable_settings_button_8_on_state = getResources().getDrawable(R.drawable.settings_button_8_on, getTheme());
        drawable_settings_button_9_on_state = getResources().getDrawable(R.drawable.settings_button_9_on, getTheme());

        // These lookups depend on setContentView having run first in onCreate. Before it,
        // findViewById would return null and every later use of these fields would fail.
        button_1 = findViewById(R.id.button_1);
        button_2 = findViewById(R.id.button_2);
        button_3 = findViewById(R.id.button_3);
        button_4 = findViewById(R.id.button_4);
        button_5 = findViewById(R.id.button_5);
        button_6 = findViewById(R.id.button_6);
        button_7 = findViewById(R.id.button_7);
        button_8 = findViewById(R.id.button_8);
        button_9 = findViewById(R.id.button_9);

        exit_button = findViewById(R.id.exit_btn);
        info_btn = findViewById(R.id.additional_information_btn);
    }

    /**
     * Stores the music switch state, then detaches drawables from the listed views before the base
     * class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        SharedPreferences settings = getSharedPreferences("alex_prefs_file", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The switch is looked up again by id. Its checked state is saved under the same key that
        // prepareSettingsActivity reads and the switch listener writes.
        editor.putBoolean("playbgmusic", ((Switch) findViewById(R.id.background_music_switch)).isChecked());
        editor.commit();

        // Buttons 1 to 6, the exit button and the info button are passed. Each call clears the
        // background drawable's callback, so the drawable no longer refers to the view.
        unbindDrawables(button_1);
        unbindDrawables(button_2);
        unbindDrawables(button_3);
        unbindDrawables(button_4);
        unbindDrawables(button_5);
        unbindDrawables(button_6);
        unbindDrawables(exit_button);
        unbindDrawables(info_btn);

        super.onDestroy();
    }

    /**
     * Recursively detaches drawables. A view's background callback is cleared, an ImageView's
     * bitmap is dropped, and a ViewGroup is walked child by child and then emptied. Any exception
     * is printed and swallowed, so one failing view does not abort onDestroy.
     */
    public void unbindDrawables(View view) {
        try {
            // A view without a tag makes getTag() return null and toString() throw. The catch then
            // logs the view's own string instead.
            makeLogEntry("Cleaning drawables from " + view.getTag().toString());
        } catch (Exception e) {
            makeLogEntry("EX: Cleaning drawables from " + view.toString());
        }

        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                // Children are unbound before the group is emptied, because once removeAllViews
                // has run the loop would have nothing to reach.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    unbindDrawables(viewGroup.getChildAt(i));
                }

                // AdapterView throws on removeAllViews, so its children are unbound but left
                // attached.
                if (!(view instanceof AdapterView)) {
                    viewGroup.removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the pending picker target for recreation. A null value is saved and restored as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentBtn", currentBtn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The editor is opened on every result, but nothing is written unless the branch below
        // matches.
        SharedPreferences settings = getSharedPreferences("alex_prefs_file", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The request code is Finals.APP_RESULT_CODE, as bgSoundSelectActivity passes it. A
        // cancelled picker returns a code other than RESULT_OK, so nothing is stored and any
        // earlier "bgmusicpath" stays.
        if (requestCode == Finals.APP_RESULT_CODE && resultCode == RESULT_OK) {
            // Only the "bgm" target is handled. Any other string stores nothing and leaves the
            // preferences unchanged.
            switch(currentBtn) {
                case "bgm":
                    // The sound board opens this URI on later runs of the app too, so the read
                    // access must outlast this one.
                    getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Gets the URI from the incoming Intent
                    editor.putString("bgmusicpath", data.getData().toString());

                    // commit writes the path synchronously, before the log line and before this
                    // screen can be left.
                    editor.commit();
                    makeLogEntry("Background music path is set.");
                    break;
            }
        }
    }

    /**
     * Back does not leave the screen by itself. It shows a short snackbar, and only tapping that
     * snackbar's Exit action closes anything. If the snackbar times out, the screen stays.
     */
    @Override
    public void onBackPressed() {
        Snackbar exitBar = Snackbar.make(findViewById(android.R.id.content), "Are you sure you want to exit?", Snackbar.LENGTH_SHORT);
        exitBar.setAction("Exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, not just this screen.
                ActivityCompat.finishAffinity(Settings_Activity.this);
            }
        });
        exitBar.show();
    }

    /**
     * Wires every control on the screen. The slot buttons use touch listeners rather than click
     * listeners, so they can show a pressed background on ACTION_DOWN and restore it on
     * ACTION_CANCEL. Each listener returns false, so the touch is not consumed and the button's
     * normal handling still runs.
     */
    private void loadButtonListeners() {

        Button layoutSelection = findViewById(R.id.layout_selection_button);

        /**
         * Opens the layout selection screen.
         */
        layoutSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent layout_intent = new Intent(Settings_Activity.this, Layout_Selection.class);
                startActivity(layout_intent);
                // Finishing here means back from the layout selection screen does not return to
                // this one.
                Settings_Activity.this.finish();
            }
        });

        button_1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release opens the per-slot settings screen, passing this button's tag under
                // btn_name_intent, and then closes this screen.
                if (event.getAction() == MotionEvent.ACTION_UP ) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_1).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                    // finish() only schedules the close, so the view is still live and takes the
                    // plain background again.
                    button_1.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button_1.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button_1.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_2).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button_2.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button_2.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_3).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button_3.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button_3.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Buttons 4 to 6 react only when the stored layout is LAYOUT32 or LAYOUT333, the
                // two sizes that show them. The preference is read again on every event rather
                // than cached in the listener.
                if (event.getAction() == MotionEvent.ACTION_UP && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) ) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_4).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    button_4.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    button_4.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_5.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) ) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_5).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    button_5.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    button_5.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_6.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_6).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    button_6.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL && (getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32") ||
                        getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333"))) {
                    button_6.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_7.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Buttons 7 to 9 react only under LAYOUT333, the one size that shows all nine
                // slots.
                if (event.getAction() == MotionEvent.ACTION_UP && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_7).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    button_7.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    button_7.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        button_8.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_8).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    button_8.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    button_8.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });



        button_9.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    Intent settingsIntent = new Intent(Settings_Activity.this, ButtonSettingsActivity.class);
                    settingsIntent.putExtra("btn_name_intent", findViewById(R.id.button_9).getTag().toString());
                    startActivity(settingsIntent);
                    Settings_Activity.this.finish();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    button_9.setBackground(getResources().getDrawable(R.drawable.settings_button_clicked, getTheme()));
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL && getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                    button_9.setBackground(getResources().getDrawable(R.drawable.settings_button, getTheme()));
                }

                return false;
            }
        });

        // The output sample rate and frames per buffer are read once, as strings, when the
        // listeners are built. The info dialog below captures them.
        final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        final String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        final String size = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt on every tap, so the strings and the low-latency check are
                // formatted fresh each time.
                AlertDialog.Builder info_dialog = new AlertDialog.Builder(Settings_Activity.this);
                info_dialog.setTitle(getString(R.string.additional_information_string));
                // The low-latency feature check is concatenated into the message as the literal
                // text true or false.
                info_dialog.setMessage(
                                getString(R.string.information_reported_by_device) + " \n\n" +
                                getString(R.string.lowest_latency_rate_reported) + "\n" +
                                rate + "\n" +
                                getString(R.string.lowest_frame_reported) + "\n" +
                                size + "\n" +
                                getString(R.string.support_low_latency) + "\n" +
                                getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)+"\n" + "\n" +
                                getString(R.string.use_settings_to_get_lowest_latency) + "\n\n" +
                                getString(R.string.use_under_1_mb_if_no_mediaplayer) + "\n" + "\n" +
                                getString(R.string.creators_string));
                info_dialog.show();
            }
        });

        // Returning false leaves the long press unconsumed, so the normal click can still follow
        // on release and open the info dialog too.
        info_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("alex_prefs_file", MODE_PRIVATE);

                // btn_click_count defaults to 0 when no count has been stored.
                Toast.makeText(Settings_Activity.this, "Total clicks in soundboard: "+prefs.getInt("btn_click_count", 0), Toast.LENGTH_SHORT).show();

                return false;
            }
        });


        // Only swaps backgrounds and returns false, so the tap still reaches the button's own
        // click handling.
        exit_button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The pressed look uses a separate drawable rather than the slot buttons'
                    // clicked one.
                    exit_button.setBackground(getResources().getDrawable(R.drawable.save_button_on, getTheme()));
                }

                // Both release and cancel put the default background back, so an aborted touch
                // does not leave the pressed look.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    exit_button.setBackground(drawable_settings_button_default);
                }

                return false;
            }
        });
    }


    /**
     * Prepares the settings screen for display: sound button names and states,
     * background music switch state, title and fonts.
     */
    private void prepareSettingsActivity() {
        // The font is loaded from assets each time the screen is built. It is applied to all nine
        // slot buttons, the switch and the title.
        Typeface roboto_medium_face = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");

        // Prepare buttons for display. Set text and style.
        button_1.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn1name", "Click to select sound"));
        // An empty or missing path keeps the layout's default background, while any stored path
        // switches the slot to its numbered on-state drawable. For example, btn1path holding a URI
        // gives button 1 its on-state background and black text.
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn1path", "").equals("")) {
            button_1.setBackground(drawable_settings_button_1_on_state);
            button_1.setTextColor(Color.BLACK);
        }

        button_2.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn2name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn2path","").equals("")) {
            button_2.setBackground(drawable_settings_button_2_on_state);
            button_2.setTextColor(Color.BLACK);
        }

        button_3.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn3name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn3path","").equals("")) {
            button_3.setBackground(drawable_settings_button_3_on_state);
            button_3.setTextColor(Color.BLACK);
        }

        button_4.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn4name", "Click to select sound"));
        // For slots 4 to 9, a stored path changes only the background. The text color stays as the
        // layout sets it.
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn4path","").equals("")) {
            button_4.setBackground(drawable_settings_button_4_on_state);
        }

        button_5.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn5name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn5path","").equals("")) {
            button_5.setBackground(drawable_settings_button_5_on_state);
        }

        button_6.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn6name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn6path","").equals("")) {
            button_6.setBackground(drawable_settings_button_6_on_state);
        }

        button_7.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn7name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn7path","").equals("")) {
            button_7.setBackground(drawable_settings_button_7_on_state);
        }

        button_8.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn8name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn8path","").equals("")) {
            button_8.setBackground(drawable_settings_button_8_on_state);
        }

        button_9.setText(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn9name", "Click to select sound"));
        if (!getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getString("btn9path","").equals("")) {
            button_9.setBackground(drawable_settings_button_9_on_state);
        }


        /* Get the background music switch and the title from the layout,
            set the title text and set the switch state from preferences.
         */
        Switch bgmusic_switch = findViewById(R.id.background_music_switch);
        TextView title_text = findViewById(R.id.settings_screen_title);

        title_text.setText(getString(R.string.settings_screen_title));

        // setChecked runs before loadBGmusicSwitch attaches its listener, so restoring true here
        // does not open the picker again. The default of false leaves music off on a first run.
        bgmusic_switch.setChecked(getSharedPreferences("alex_prefs_file", Context.MODE_PRIVATE).getBoolean("playbgmusic", false));

        button_1.setTypeface(roboto_medium_face);
        button_2.setTypeface(roboto_medium_face);
        button_3.setTypeface(roboto_medium_face);
        button_4.setTypeface(roboto_medium_face);
        button_5.setTypeface(roboto_medium_face);
        button_6.setTypeface(roboto_medium_face);
        button_7.setTypeface(roboto_medium_face);
        button_8.setTypeface(roboto_medium_face);
        button_9.setTypeface(roboto_medium_face);
        bgmusic_switch.setTypeface(roboto_medium_face);
        title_text.setTypeface(roboto_medium_face);
    }

    /**
     * Opens the sound board and finishes this screen, so back from the sound board skips settings.
     * The public method with one View parameter has the form a layout onClick attribute calls.
     */
    public void onFinishClick(View view) {
        Intent soundBoardIntent = new Intent(Settings_Activity.this, SoundBoard.class);
        startActivity(soundBoardIntent);
        finish();
    }

    // Attaches a listener to the bgmusic switch state
    private void loadBGmusicSwitch() {
        // Looked up by the same id that prepareSettingsActivity and onDestroy use, so all three
        // act on one switch.
        final Switch bgm = findViewById(R.id.background_music_switch);
        bgm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // The preferences and a single editor are created when the listener object is built,
            // and are reused for every toggle.
            final SharedPreferences settings = getSharedPreferences("alex_prefs_file", MODE_PRIVATE);
            final SharedPreferences.Editor edit = settings.edit();

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning music on records "bgm" as the pending target and opens the picker, then
                // commits true at once, before any file is chosen. If the picker is cancelled,
                // playbgmusic stays true and bgmusicpath keeps its earlier value.
                if (isChecked) {
                    currentBtn = "bgm";
                    bgSoundSelectActivity();

                    edit.putBoolean("playbgmusic", isChecked);
                    makeLogEntry("Background music to play");
                    edit.commit();
                } else {
                    // Turning music off stores false but leaves bgmusicpath untouched, so the
                    // earlier file path remains in preferences.
                    currentBtn = "bgm";

                    edit.putBoolean("playbgmusic", isChecked);
                    makeLogEntry("Background music to stop");
                    edit.commit();
                }
            }
        });
    }

    /**
     * Attempts to launch a file viewer for background music selection
     */
    private void bgSoundSelectActivity() {
        // Sets up a file search Intent
        Intent fileSearchIntent;

        // Checks the current API level
        if (Build.VERSION.SDK_INT < 19) {
            // If the API level is lower than 19 (KitKat), get an ACTION_GET_CONTENT Intent
            fileSearchIntent = new Intent();
            // Below API 19, ACTION_OPEN_DOCUMENT does not exist, so ACTION_GET_CONTENT is used.
            // From 19 on, ACTION_OPEN_DOCUMENT returns document URIs that onActivityResult can
            // keep with a persistable read grant.
            fileSearchIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            // Otherwise, get an ACTION_OPEN_DOCUMENT intent
            fileSearchIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // Filters for only "openable" files
            fileSearchIntent.addCategory(Intent.CATEGORY_OPENABLE);

            fileSearchIntent.addFlags(0);
        }

        fileSearchIntent.addFlags(0);
        // Limits the picker to audio MIME types of any subtype.
        fileSearchIntent.setType("audio/*");

        // Sends the Intent to the Activity Result system, using the request code
        startActivityForResult(fileSearchIntent, Finals.APP_RESULT_CODE);

    }

    /**
     * Every debug log line from this screen goes through here, with tag AN and the file name as a
     * prefix.
     */
    private void makeLogEntry(String log) {
        Log.d("AN", "Settings_Activity.java: "+log);
    }

    /**
     * Both load outcomes only write a log line at error level under the shared tag, and nothing on
     * screen changes.
     */
    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        Log.e("AN", "SOUNDAD loaded  to load AD!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Log.e("AN", "SOUNDAD Failed to load AD!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    /**
     * The display, dismiss, interaction, leave-application and reward callbacks are required by
     * the listener interface and do nothing here.
     */
    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

    }
}
