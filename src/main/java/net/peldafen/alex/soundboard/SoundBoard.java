/*
 * Runs a full-screen soundboard of up to nine buttons, each playing a sound only while it is held
 * down. A stored layout choice decides how many buttons are shown and wired. Each button plays
 * either through its own SoundPool or through its own MediaPlayer, and every setting is read from
 * one shared preferences file. onCreate starts an AsyncTask that binds buttons and labels on the
 * main thread, builds the pools and attaches touch listeners in the background, queues the
 * player-loading tasks, and then shows a one-time guide. Touches go to playSound or
 * playSoundMedia, which share per-button sound IDs, stream IDs and players with the loaders; Back
 * records the press count and opens the settings screen, and onDestroy releases every player and
 * pool.
 */
package net.peldafen.alex.soundboard;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * The button state is kept as nine parallel sets of fields, one per button. Buttons 4 to 6 take
 * part only for the LAYOUT32 and LAYOUT333 layouts, and buttons 7 to 9 only for LAYOUT333.
 */
public class SoundBoard extends AppCompatActivity {
    /**
     * Each call to loadMediaPlayers overwrites these with the newest tasks. They are per instance,
     * so a finished activity is not kept alive by the tasks that refer to it.
     */
    private AsyncTask<Void, Void, Void> loadPlayer1Task;
    private AsyncTask<Void, Void, Void> loadPlayer2Task;
    private AsyncTask<Void, Void, Void> loadPlayer3Task;
    private AsyncTask<Void, Void, Void> loadPlayer4Task;
    private AsyncTask<Void, Void, Void> loadPlayer5Task;
    private AsyncTask<Void, Void, Void> loadPlayer6Task;
    private AsyncTask<Void, Void, Void> loadPlayer7Task;
    private AsyncTask<Void, Void, Void> loadPlayer8Task;
    private AsyncTask<Void, Void, Void> loadPlayer9Task;

    /**
     * Bound by loadButtons. For an ID the inflated layout lacks, findViewById gives null, so
     * buttons 4 to 9 are only dereferenced under the same layout checks that decide their layout,
     * except in onBackPressed, where unbindDrawables absorbs the failure.
     */
    private Button Button_1, Button_2, Button_3, Button_4, Button_5, Button_6, Button_7, Button_8, Button_9;
    /**
     * One pool per button, each allowing three streams, built by loadSoundPool on the background
     * thread. A pool stays null until then, or for good if building throws.
     */
    SoundPool mSound1, mSound2, mSound3, mSound4, mSound5, mSound6, mSound7, mSound8, mSound9;
    private boolean useMediaPlayer = false;
    /**
     * Created with the activity in the idle state. The loadMediaPlayers tasks set the source and
     * prepare each one, and the release task in playSoundMedia prepares it again after every stop.
     */
    MediaPlayer mPlayer1 = new MediaPlayer();
    MediaPlayer mPlayer2 = new MediaPlayer();
    MediaPlayer mPlayer3 = new MediaPlayer();
    MediaPlayer mPlayer4 = new MediaPlayer();
    MediaPlayer mPlayer5 = new MediaPlayer();
    MediaPlayer mPlayer6 = new MediaPlayer();
    MediaPlayer mPlayer7 = new MediaPlayer();
    MediaPlayer mPlayer8 = new MediaPlayer();
    MediaPlayer mPlayer9 = new MediaPlayer();

    /**
     * Read in loadCustomSettings. True sends that button's touches to playSoundMedia instead of
     * playSound; the default false keeps the SoundPool path.
     */
    boolean btn_1_use_mediaplayer = false;
    boolean btn_2_use_mediaplayer = false;
    boolean btn_3_use_mediaplayer = false;
    boolean btn_4_use_mediaplayer = false;
    boolean btn_5_use_mediaplayer = false;
    boolean btn_6_use_mediaplayer = false;
    boolean btn_7_use_mediaplayer = false;
    boolean btn_8_use_mediaplayer = false;
    boolean btn_9_use_mediaplayer = false;

    /**
     * Read only by playSound: true fades the stream out through releaseSound on release instead of
     * stopping it at once. The MediaPlayer path ignores it.
     */
    boolean btn_1_release_sound = false;
    boolean btn_2_release_sound = false;
    boolean btn_3_release_sound = false;
    boolean btn_4_release_sound = false;
    boolean btn_5_release_sound = false;
    boolean btn_6_release_sound = false;
    boolean btn_7_release_sound = false;
    boolean btn_8_release_sound = false;
    boolean btn_9_release_sound = false;

    /**
     * Prepared and started by the loadBackgroundMusic task, stopped in onPause and onBackPressed,
     * and released in onDestroy.
     */
    MediaPlayer bgMusicPlayer = new MediaPlayer();

    /**
     * Sound IDs from SoundPool.load. -1 means nothing was loaded, which is the case for buttons 4
     * to 9 with no stored path and for any button whose file failed to open.
     */
    int soundId1 = -1;
    int soundId2 = -1;
    int soundId3 = -1;
    int soundId4 = -1;
    int soundId5 = -1;
    int soundId6 = -1;
    int soundId7 = -1;
    int soundId8 = -1;
    int soundId9 = -1;

    /**
     * -1 means the button holds no playing stream. playSound sets it on press and puts it back to
     * -1 on release, so extra ACTION_DOWN events before a release start no second stream.
     */
    int streamId1 = -1;
    int streamId2 = -1;
    int streamId3 = -1;
    int streamId4 = -1;
    int streamId5 = -1;
    int streamId6 = -1;
    int streamId7 = -1;
    int streamId8 = -1;
    int streamId9 = -1;

    /**
     * Playback volumes for buttons 1 to 3 only; buttons 4 to 9 pass a literal 1.0f. onPreExecute
     * sets them back to full volume on every start.
     */
    float fixedVol1 = 1.0f;
    float fixedVol2 = 1.0f;
    float fixedVol3 = 1.0f;

    /**
     * Presses made in this session, counted on every press in both play paths. onBackPressed adds
     * it to the stored total.
     */
    int clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Lock orientation to portrait and keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Portrait only, so the activity is not recreated for rotation, which would rerun the
        // whole loading sequence.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An unset key gives the default, which matches neither value below and selects the
        // default layout.
        String layout = getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("layoutsizegen","");

        // LAYOUT32 inflates the six-button layout and LAYOUT333 the nine-button one. Any other
        // value gives the default layout, where only buttons 1 to 3 get listeners and labels.
        if(layout.equals("LAYOUT32")) {
            setContentView(R.layout.activity_sound_board_6x1);
        } else if(layout.equals("LAYOUT333")) {
            setContentView(R.layout.activity_sound_board_3x3x3);
        } else {
            setContentView(R.layout.activity_sound_board);
        }

        // onPreExecute runs on the main thread before the background step, so view lookups, labels
        // and toasts happen there. onPostExecute runs on the main thread again once doInBackground
        // has returned.
        new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected void onPreExecute() {
                // Must come before loadCustomSettings, which calls setText and setTypeface on the
                // button fields these lookups fill in.
                loadButtons();
                loadCustomSettings();
                // Resets the three fixed volumes before any listener exists, so the first press
                // always plays buttons 1 to 3 at full volume.
                fixedVol1 = 1.0f;
                fixedVol2 = 1.0f;
                fixedVol3 = 1.0f;

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs only after the pools are loaded and the listeners are attached, so the
                // guide appears over a board that already responds.
                showFirstTimePrompt();
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // loadBackgroundMusic and loadMediaPlayers only queue further AsyncTasks. On the
                // shared serial executor those run one at a time, after this task finishes.
                // loadSoundPool runs inline here, before the listeners that play from its pools
                // are attached, so no press reaches a pool that is not built yet.
                loadSoundPool();
                // Attached only after loadSoundPool has returned, so a listener never reaches a
                // pool field that is still null unless building the pools failed.
                loadButtonListeners();
                loadBackgroundMusic();
                loadMediaPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Binds all nine fields whatever the layout. Later code decides which of them to use.
     */
    private void loadButtons() {
        Button_1 = findViewById(R.id.button_1);
        Button_2 = findViewById(R.id.button_2);
        Button_3 = findViewById(R.id.button_3);
        Button_4 = findViewById(R.id.button_4);
        Button_5 = findViewById(R.id.button_5);
        Button_6 = findViewById(R.id.button_6);
        Button_7 = findViewById(R.id.button_7);
        Button_8 = findViewById(R.id.button_8);
        Button_9 = findViewById(R.id.button_9);
    }

    private void showFirstTimePrompt() {
        // The flag defaults to true when unset, so the guide shows on the first visit and on every
        // visit until OK is pressed. Closing the dialog any other way leaves the flag set.
        if(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("first_time_soundboard",true)==true) {
            AlertDialog.Builder user_guide = new AlertDialog.Builder(this);
            user_guide.setTitle(getString(R.string.user_guide_title));
            user_guide.setMessage(getString(R.string.user_guide_message_soundboard));
            user_guide.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    makeToast(getString(R.string.user_guide_accept_message));
                    SharedPreferences settings = getSharedPreferences("alex_prefs_file",MODE_PRIVATE);
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("first_time_soundboard",false);
                    // commit writes synchronously, so the flag is stored before the click handler
                    // returns.
                    edit.commit();
                }
            });
            user_guide.show();
        }
    }

    //When the user leaves the screen by any means stop any active background music.
    @Override
    protected void onPause() {
        super.onPause();
        // Checked first because stop is only called on a player that is playing; an unprepared or
        // already stopped player is left alone.
        if(bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.stop();
        }
    }

    // Releases every player and pool when the activity goes, by Back or otherwise. This runs after
    // onPause, which still asks the background player whether it plays. A pool is still null when
    // the activity goes before loadSoundPool has built it.
    @Override
    protected void onDestroy() {
        // The players are created when the fields are initialised, so none is null here, whatever
        // stage loading reached.
        for (MediaPlayer player : new MediaPlayer[] {bgMusicPlayer, mPlayer1, mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6, mPlayer7, mPlayer8, mPlayer9}) {
            player.release();
        }
        for (SoundPool pool : new SoundPool[] {mSound1, mSound2, mSound3, mSound4, mSound5, mSound6, mSound7, mSound8, mSound9}) {
            if (pool != null) {
                pool.release();
            }
        }
        super.onDestroy();
    }

    //Load the background music
    private void loadBackgroundMusic() {
        // Queued from the onCreate task's background step. On the serial executor it runs after
        // that task and before the nine player-loading tasks queued next.
        new AsyncTask<Void,Void,Void>()
        {

            @Override
            protected Void doInBackground(Void... params) {
                // The stream type is set before setDataSource and prepare, because the player
                // takes it into account only at that point.
                bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Music plays only when both a stored path exists and the play flag is on. The
                // stored path is read again for setDataSource below.
                if(!getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("bgmusicpath","").equals("") && getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("playbgmusic",false)) {
                    makeLogEntry("Playing bg music");
                    // Each failure is only logged: a stored file that can no longer be opened
                    // leaves the player unset, and prepare then throws. Execution falls through to
                    // the next step on the same player, and start is reached either way; on an
                    // unprepared player it only reports an error.
                    try {
                        bgMusicPlayer.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("bgmusicpath","")));
                    } catch (Exception e) {
                        makeLogEntry(e.toString());
                    }
                    try {
                        bgMusicPlayer.prepare();
                    } catch (Exception e) {
                        makeLogEntry(e.toString());
                    }

                    bgMusicPlayer.start();
                } else {
                    // Logs both stored values so the log shows which of the two conditions failed.
                    makeLogEntry("No background music selected.");
                    makeLogEntry("" + getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("playbgmusic",false));
                    makeLogEntry(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("bgmusicpath",""));
                }

                return null;
            }
        }.execute();
    }

    @SuppressWarnings("deprecation")
    private void loadSoundPool() {
        AudioAttributes atts;
        try {
            // The low-latency flag is added only on API 24 and up; older versions get the same
            // attributes without it.
            if (Build.VERSION.SDK_INT >= 24) {
                atts = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setFlags(AudioAttributes.FLAG_LOW_LATENCY)
                        .build();
            } else {
                atts = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
            }

            // Three streams per pool. playSound holds one stream per button, but a fading stream
            // keeps playing after its ID is cleared, so a quick new press can run beside it. When
            // the limit is reached, the pool itself chooses which stream to drop.
            mSound1 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound2 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound3 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound4 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound5 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound6 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound7 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound8 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();

            mSound9 = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(atts).build();
        }catch (Exception ex) {
            // If building fails part way, the pools not yet built stay null. The load calls below
            // then throw, and the second catch logs that.
            makeLogEntry(ex.toString());
        }

        // An unset key gives an empty path, which the checks below treat as having no custom
        // sound.
        Uri uri_1_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn1path",""));
        Uri uri_2_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn2path",""));
        Uri uri_3_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn3path",""));
        Uri uri_4_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn4path",""));
        Uri uri_5_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn5path",""));
        Uri uri_6_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn6path",""));
        Uri uri_7_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn7path",""));
        Uri uri_8_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn8path",""));
        Uri uri_9_path = Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn9path",""));

        ContentResolver resolver = getContentResolver();

        // A stored URI that can no longer be opened leaves only its own button at a sound ID of -1;
        // load catches that failure. This try covers the rest of the loads.
        try {
            if (!uri_1_path.toString().equals("")) {
                // SoundPool.load returns a sound ID, not a stream ID. Playback later turns it into
                // a stream ID held in streamId1.
                soundId1 = load(mSound1, resolver, uri_1_path);
                makeLogEntry("Loaded custom sound: btn1");
            } else {
                // With no stored path, buttons 1 to 3 load bundled raw resources at priority 1, so
                // they always have a sound.
                soundId1 = mSound1.load(getResources().openRawResourceFd(R.raw.siren), 1);
                makeLogEntry("Loaded default sound: btn1");
            }

            if (!uri_2_path.toString().equals("")) {
                soundId2 = load(mSound2, resolver, uri_2_path);
                makeLogEntry("Loaded custom sound: btn2");
            } else {
                soundId2 = mSound2.load(getResources().openRawResourceFd(R.raw.air_horn), 1);
                makeLogEntry("Loaded default sound: btn2");

            }

            if (!uri_3_path.toString().equals("")) {
                soundId3 = load(mSound3, resolver, uri_3_path);
                makeLogEntry("Loaded custom sound: btn1");
            } else {
                soundId3 = mSound3.load(getResources().openRawResourceFd(R.raw.electro_voice), 1);
                makeLogEntry("Loaded default sound: btn3");
            }

            // Buttons 4 to 9 have no bundled fallback. With no path their sound ID stays -1, and a
            // press on them starts no sound.
            if (!uri_4_path.toString().equals("")) {
                soundId4 = load(mSound4, resolver, uri_4_path);
            }

            if (!uri_5_path.toString().equals("")) {
                soundId5 = load(mSound5, resolver, uri_5_path);
            }

            if (!uri_6_path.toString().equals("")) {
                soundId6 = load(mSound6, resolver, uri_6_path);
            }

            if (!uri_7_path.toString().equals("")) {
                soundId7 = load(mSound7, resolver, uri_7_path);
            }

            if (!uri_8_path.toString().equals("")) {
                soundId8 = load(mSound8, resolver, uri_8_path);
            }

            if (!uri_9_path.toString().equals("")) {
                soundId9 = load(mSound9, resolver, uri_9_path);
            }
        }catch (Exception e) {
            makeLogEntry(e.toString());
        }
    }

    /**
     * Loads a stored sound into its button's pool and closes the file descriptor, which the pool
     * no longer needs once load returns. A file that can't be opened is logged and gives -1.
     */
    private int load(SoundPool pool, ContentResolver resolver, Uri uri) {
        try (AssetFileDescriptor sound = resolver.openAssetFileDescriptor(uri, "r")) {
            // Priority 1 is the value the SoundPool API suggests for load; the file descriptor
            // closes when the try block ends.
            return pool.load(sound, 1);
        } catch (Exception e) {
            makeLogEntry(e.toString());
            return -1;
        }
    }

    /**
     * Runs on the main thread from onPreExecute. It reads the per-button playback and release
     * flags, sets button labels and typefaces for the buttons the layout uses, shows a hint, and
     * starts a one-second timer that switches the window to immersive mode.
     */
    private void loadCustomSettings() {
        Typeface roboto_italic = Typeface.createFromAsset(getAssets(),"roboto_italic.ttf");
        Typeface roboto_medium = Typeface.createFromAsset(getAssets(),"roboto_medium.ttf");

        // Default false: a button with no stored choice plays through its SoundPool.
        btn_1_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn1mediaplayer",false);
        btn_2_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn2mediaplayer",false);
        btn_3_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn3mediaplayer",false);
        btn_4_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn4mediaplayer",false);
        btn_5_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn5mediaplayer",false);
        btn_6_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn6mediaplayer",false);
        btn_7_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn7mediaplayer",false);
        btn_8_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn8mediaplayer",false);
        btn_9_use_mediaplayer = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn9mediaplayer",false);

        // Default false: without a stored choice, releasing a button stops its sound at once.
        btn_1_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn1soundrelese",false);
        btn_2_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn2soundrelese",false);
        btn_3_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn3soundrelese",false);
        btn_4_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn4soundrelese",false);
        btn_5_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn5soundrelese",false);
        btn_6_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn6soundrelese",false);
        btn_7_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn7soundrelese",false);
        btn_8_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn8soundrelese",false);
        btn_9_release_sound = getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getBoolean("btn9soundrelese",false);

        // The stored name, or "Sound 1" when none is stored, is replaced by the built-in label
        // whenever no custom path is stored. So a custom name shows only together with a custom
        // sound.
        Button_1.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn1name", "Sound 1"));
        if(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn1path","").equals("")) { // Default button settings
            Button_1.setText("Siren");
        }

        Button_2.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn2name", "Sound 2"));
        if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn2path", "").equals("")) {
            Button_2.setText("Air Horn");
        }

        Button_3.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn3name", "Sound 3"));
        if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn3path", "").equals("")) {
            Button_3.setText("Electro(Voice)");
        }

        // Labels for buttons 4 to 6 are set only for the two layouts that wire them. The same
        // check guards their listeners in loadButtonListeners.
        if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT32")
                || getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {

            Button_4.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn4name", "Sound 4"));
            if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn4path", "").equals("")) {
                // Buttons 4 to 9 with no stored path are labelled as silent, matching their sound
                // ID of -1.
                Button_4.setText("No sound");
            }

            Button_5.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn5name", "Sound 5"));
            if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn5path", "").equals("")) {
                Button_5.setText("No sound");
            }

            Button_6.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn6name", "Sound 6"));
            if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn6path", "").equals("")) {
                Button_6.setText("No sound");
            }

            // Buttons 7 to 9 only exist in the LAYOUT333 layout, so only that layout labels them.
            if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("layoutsizegen", "").equals("LAYOUT333")) {
                Button_7.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn7name", "Sound 7"));
                if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn7path", "").equals("")) {
                    Button_7.setText("No sound");
                }

                Button_8.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn8name", "Sound 8"));
                if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn8path", "").equals("")) {
                    Button_8.setText("No sound");
                }

                Button_9.setText(getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn9name", "Sound 9"));
                if (getSharedPreferences("alex_prefs_file", MODE_PRIVATE).getString("btn9path", "").equals("")) {
                    Button_9.setText("No sound");
                }
                // Each group of typeface calls has its own try, so a failure for one group doesn't
                // keep the typeface off the others.
                try {
                    Button_7.setTypeface(roboto_italic);
                    Button_8.setTypeface(roboto_italic);
                    Button_9.setTypeface(roboto_italic);
                } catch (Exception ex) {
                    makeLogEntry(ex.toString());
                }
            }

            try {
                Button_4.setTypeface(roboto_italic);
                Button_5.setTypeface(roboto_italic);
                Button_6.setTypeface(roboto_italic);
            } catch (Exception ex) {
                makeLogEntry(ex.toString());
            }
        }
        try {
            Button_1.setTypeface(roboto_italic);
            Button_2.setTypeface(roboto_italic);
            Button_3.setTypeface(roboto_italic);
        }catch (Exception ex) {
            makeLogEntry(ex.toString());
        }

        // Shown on every start, since Back is the way from the board into the settings screen.
        makeToastLong("To enter settings press back.");

        // Built on the main thread, as loadCustomSettings runs in onPreExecute, so onFinish runs
        // there after about 1000 ms. The 500 ms ticks do nothing.
        new CountDownTimer(1000,500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // With sticky immersive mode, a swipe from the edge shows the bars briefly, and
                // they hide again on their own without this being called again.
                getWindow().getDecorView().setSystemUiVisibility( //Hide navigation bar and status bar in sticky immersive mode.
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_VISIBLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }.start(); //一定要调用 start()来启动计时器

    }

    /**
     * Gives each wired button a touch listener: ACTION_DOWN starts its sound and shows its pressed
     * drawable, while ACTION_UP and ACTION_CANCEL stop the sound and restore the shared default
     * drawable. Runs on the background thread of the onCreate task, after loadSoundPool.
     */
    private void loadButtonListeners() {
        // One drawable instance is shared by every button as its released background.
        final Drawable defColor = getDrawable(R.drawable.soundboard_button);

        Button_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only these three actions are handled. ACTION_MOVE and the rest pass through with
                // no effect on playback.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //Start music when button pushed.
                        // The flag is read on each touch, but loadCustomSettings has already set
                        // it before any listener exists.
                        if(btn_1_use_mediaplayer) {
                            playSoundMedia("button1",true);
                            makeLogEntry("start music media");
                        } else {
                            playSound("button1",true);
                            makeLogEntry("start music soundpool");
                        }
                        // Each button has its own pressed drawable; ACTION_UP and ACTION_CANCEL
                        // put the shared default back.
                        Button_1.setBackground(getResources().getDrawable(R.drawable.soundboard_button_1_clicked, getTheme()));
                        break;
                    case MotionEvent.ACTION_UP: //Stop music when button released.
                        if(btn_1_use_mediaplayer) {
                            playSoundMedia("button1",false);
                        } else {
                            playSound("button1", false);
                        }
                        Button_1.setBackground(defColor);
                        makeLogEntry("stop music");
                        break;
                    // Treated like ACTION_UP, so a touch the system takes away, for example to a
                    // parent or a system gesture, still stops the sound and restores the
                    // background.
                    case MotionEvent.ACTION_CANCEL:
                        if(btn_1_use_mediaplayer) {
                            playSoundMedia("button1",false);
                        } else {
                            playSound("button1", false);
                        }
                        Button_1.setBackground(defColor);
                        makeLogEntry("stop music");
                        break;
                }
                return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
            }
        });

        Button_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        makeLogEntry("start music");
                        if(btn_2_use_mediaplayer) {
                            playSoundMedia("button2",true);
                            makeLogEntry("media");
                        } else {
                            playSound("button2", true);
                        }
                        Button_2.setBackground(getResources().getDrawable(R.drawable.soundboard_button_2_clicked, getTheme()));
                        break;
                    case MotionEvent.ACTION_UP: //Stop music when button released.
                        if(btn_2_use_mediaplayer) {
                            playSoundMedia("button2",false);
                            makeLogEntry("media");
                        } else {
                            playSound("button2", false);
                        }
                        makeLogEntry("stop music");
                        Button_2.setBackground(defColor);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        if(btn_2_use_mediaplayer) {
                            playSoundMedia("button2",false);
                            makeLogEntry("media");
                        } else {
                            playSound("button2", false);
                        }
                        makeLogEntry("stop music");
                        Button_2.setBackground(defColor);
                        break;
                }

                return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
            }
        });

        Button_3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        makeLogEntry("start music");
                        if(btn_3_use_mediaplayer) {
                            playSoundMedia("button3",true);
                            makeLogEntry("media");
                        } else {
                            playSound("button3", true);
                        }
                        Button_3.setBackground(getResources().getDrawable(R.drawable.soundboard_button_3_clicked, getTheme()));
                        break;
                    case MotionEvent.ACTION_UP: //Stop music when button released.
                        if(btn_3_use_mediaplayer) {
                            playSoundMedia("button3",false);
                            makeLogEntry("media");
                        } else {
                            playSound("button3", false);
                        }
                        makeLogEntry("stop music");
                        Button_3.setBackground(defColor);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if(btn_3_use_mediaplayer) {
                            playSoundMedia("button3",false);
                            makeLogEntry("media");
                        } else {
                            playSound("button3", false);
                        }
                        makeLogEntry("stop music");
                        Button_3.setBackground(defColor);
                        break;
                }

                return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
            }
        });

        // Buttons 4 to 6 get listeners only for the six- and nine-button layouts. In the default
        // layout they stay unwired, even if the views exist.
        if(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("layoutsizegen","").equals("LAYOUT32")
                || getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("layoutsizegen","").equals("LAYOUT333")) {

            Button_4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            makeLogEntry("start music");
                            if(btn_4_use_mediaplayer) {
                                playSoundMedia("button4",true);
                                makeLogEntry("media");
                            } else {
                                playSound("button4", true);
                            }
                            Button_4.setBackground(getResources().getDrawable(R.drawable.soundboard_button_4_clicked, getTheme()));
                            break;
                        case MotionEvent.ACTION_UP: //Stop music when button released.
                            if(btn_4_use_mediaplayer) {
                                playSoundMedia("button4",false);
                                makeLogEntry("media");
                            } else {
                                playSound("button4", false);
                            }
                            makeLogEntry("stop music");
                            Button_4.setBackground(defColor);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if(btn_4_use_mediaplayer) {
                                playSoundMedia("button4",false);
                                makeLogEntry("media");
                            } else {
                                playSound("button4", false);
                            }
                            makeLogEntry("stop music");
                            Button_4.setBackground(defColor);
                            break;
                    }

                    return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
                }
            });

            Button_5.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            makeLogEntry("start music");
                            if(btn_5_use_mediaplayer) {
                                playSoundMedia("button5",true);
                                makeLogEntry("media");
                            } else {
                                playSound("button5", true);
                            }
                            Button_5.setBackground(getResources().getDrawable(R.drawable.soundboard_button_5_clicked, getTheme()));
                            break;
                        case MotionEvent.ACTION_UP: //Stop music when button released.
                            if(btn_5_use_mediaplayer) {
                                playSoundMedia("button5",false);
                                makeLogEntry("media");
                            } else {
                                playSound("button5", false);
                            }
                            makeLogEntry("stop music");
                            Button_5.setBackground(defColor);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            if(btn_5_use_mediaplayer) {
                                playSoundMedia("button5",false);
                                makeLogEntry("media");
                            } else {
                                playSound("button5", false);
                            }
                            makeLogEntry("stop music");
                            Button_5.setBackground(defColor);
                            break;

                    }

                    return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
                }
            });

            Button_6.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            makeLogEntry("start music");
                            if(btn_6_use_mediaplayer) {
                                playSoundMedia("button6",true);
                                makeLogEntry("media");
                            } else {
                                playSound("button6", true);
                            }
                            Button_6.setBackground(getResources().getDrawable(R.drawable.soundboard_button_6_clicked, getTheme()));
                            break;
                        case MotionEvent.ACTION_UP: //Stop music when button released.
                            if(btn_6_use_mediaplayer) {
                                playSoundMedia("button6",false);
                                makeLogEntry("media");
                            } else {
                                playSound("button6", false);
                            }
                            makeLogEntry("stop music");
                            Button_6.setBackground(defColor);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            if(btn_6_use_mediaplayer) {
                                playSoundMedia("button6",false);
                                makeLogEntry("media");
                            } else {
                                playSound("button6", false);
                            }
                            makeLogEntry("stop music");
                            Button_6.setBackground(defColor);
                            break;

                    }

                    return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
                }
            });
        }

        // Buttons 7 to 9 are wired only for the nine-button layout, matching where
        // loadCustomSettings labels them.
        if(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("layoutsizegen","").equals("LAYOUT333")) {


            Button_7.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(btn_7_use_mediaplayer) {
                                playSoundMedia("button7",true);
                                makeLogEntry("start music media");
                            } else {
                                playSound("button7", true);
                                makeLogEntry("start music soundpool");
                            }
                            Button_7.setBackground(getResources().getDrawable(R.drawable.soundboard_button_7_clicked, getTheme()));
                            break;
                        case MotionEvent.ACTION_UP: //Stop music when button released.
                            if(btn_7_use_mediaplayer) {
                                playSoundMedia("button7",false);
                            } else {
                                playSound("button7", false);
                            }
                            Button_7.setBackground(defColor);
                            makeLogEntry("stop music");
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if(btn_7_use_mediaplayer) {
                                playSoundMedia("button7",false);

                            } else {
                                playSound("button7", false);
                            }
                            Button_7.setBackground(defColor);
                            makeLogEntry("stop music");
                            break;
                    }
                    return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
                }
            });

            Button_8.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(btn_8_use_mediaplayer) {
                                playSoundMedia("button8",true);
                                makeLogEntry("start music media");
                            } else {
                                playSound("button8", true);
                                makeLogEntry("start music soundpool");
                            }
                            Button_8.setBackground(getResources().getDrawable(R.drawable.soundboard_button_8_clicked, getTheme()));
                            break;
                        case MotionEvent.ACTION_UP: //Stop music when button released.
                            if(btn_8_use_mediaplayer) {
                                playSoundMedia("button8",false);
                            } else {
                                playSound("button8", false);
                            }
                            Button_8.setBackground(defColor);
                            makeLogEntry("stop music");
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if(btn_8_use_mediaplayer) {
                                playSoundMedia("button8",false);
                            } else {
                                playSound("button8", false);
                            }
                            Button_8.setBackground(defColor);
                            makeLogEntry("stop music");
                            break;
                    }
                    return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
                }
            });

            Button_9.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(btn_9_use_mediaplayer) {
                                playSoundMedia("button9",true);
                                makeLogEntry("start music media");
                            } else {
                                playSound("button9", true);
                                makeLogEntry("start music soundpool");
                            }
                            Button_9.setBackground(getResources().getDrawable(R.drawable.soundboard_button_9_clicked, getTheme()));
                            break;
                        case MotionEvent.ACTION_UP: //Stop music when button released.
                            if(btn_9_use_mediaplayer) {
                                playSoundMedia("button9",false);
                            } else {
                                playSound("button9", false);
                            }
                            Button_9.setBackground(defColor);
                            makeLogEntry("stop music");
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if(btn_9_use_mediaplayer) {
                                playSoundMedia("button9",false);
                            } else {
                                playSound("button9", false);
                            }
                            Button_9.setBackground(defColor);
                            makeLogEntry("stop music");
                            break;
                    }

                    return false; //False implies there is nothing more then play the music so don't interfere with processing. Return true if more processing needed.
                }
            });
        }
    }

    /**
     * Queues nine tasks, one per button. Each sets the stream type, then the stored source, then
     * prepares that button's MediaPlayer. On the serial executor they run one at a time after the
     * onCreate task and the background music task, so a player may still be unprepared for a short
     * while after the listeners are live.
     */
    private void loadMediaPlayers() {
        // Stored in a field and then executed. The next loadMediaPlayers call replaces the
        // reference.
        loadPlayer1Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                // Set before setDataSource and prepare, as for the background player.
                mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // setDataSource and prepare share one try: if the source fails, prepare is
                    // skipped, and the player stays without a prepared source. A later start on it
                    // throws, and playSoundMedia's catch logs that.
                    mPlayer1.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn1path","")));
                    mPlayer1.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN1: File not setup");
                }
                return null;
            }
        };
        loadPlayer1Task.execute();

        loadPlayer2Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // Same steps as button 1, for button 2's stored path.
                    mPlayer2.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn2path","")));
                    mPlayer2.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN2: File not setup");

                }
                return null;
            }
        };
        loadPlayer2Task.execute();

        loadPlayer3Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer3.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // Same steps, for button 3's stored path. Buttons 1 to 3 fall back to bundled
                    // sounds only on the SoundPool path, so their MediaPlayer needs a stored path.
                    mPlayer3.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn3path","")));
                    mPlayer3.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN3: File not setup");
                }
                return null;
            }
        };
        loadPlayer3Task.execute();

        loadPlayer4Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer4.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // Buttons 4 to 9 are loaded whatever the layout, so a player may be prepared
                    // for a button that has no listener.
                    mPlayer4.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn4path","")));
                    mPlayer4.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN4: File not setup");

                }
                return null;
            }
        };
        loadPlayer4Task.execute();

        loadPlayer5Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer5.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer5.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn5path","")));
                    mPlayer5.prepare();
                }catch(Exception e) {
                    makeLogEntry("BTN5: File not setup");
                }
                return null;
            }
        };
        loadPlayer5Task.execute();

        loadPlayer6Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer6.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer6.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn6path","")));
                    mPlayer6.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN6: File not setup");

                }
                return null;
            }
        };
        loadPlayer6Task.execute();

        loadPlayer7Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer7.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer7.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn7path","")));
                    mPlayer7.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN7: File not setup");

                }
                return null;
            }
        };
        loadPlayer7Task.execute();

        loadPlayer8Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer8.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer8.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn8path","")));
                    mPlayer8.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN8: File not setup");
                }
                return null;
            }
        };
        loadPlayer8Task.execute();

        loadPlayer9Task = new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                mPlayer9.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer9.setDataSource(SoundBoard.this, Uri.parse(getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getString("btn9path","")));
                    mPlayer9.prepare();
                } catch(Exception e) {
                    makeLogEntry("BTN9: File not setup");

                }
                return null;
            }
        };
        loadPlayer9Task.execute();

    }

    /**
     * Fades a SoundPool stream by lowering its volume 0.1 per tick, then stops it when the
     * countdown ends. streamID is captured by value, so the caller can reset its streamId field
     * at once without affecting the fade.
     */
    private void releaseSound(final SoundPool mSound, final int streamID, int delay) {
        // Ten ticks over the delay, e.g. delay 1000 ms gives a tick every 100 ms, with volume
        // stepping 0.9, 0.8, … toward 0. Ticks stay at least 1 ms apart, so a delay under 10 ms
        // gets fewer ticks.
        int rate = Math.max(delay / 10, 1);
        // Counts down over the full delay, calling onTick about every rate ms and onFinish once at
        // the end.
        new CountDownTimer(delay,rate) {

            // Starts at full volume. Ten ticks bring it down in steps of 0.1, for example 0.9
            // after the first tick and about 0.5 after the fifth.
            float vol = 1;
            @Override
            public void onTick(long millisUntilFinished) {
                // Over the ten or so ticks of one delay, vol stays above -1, so only this branch
                // runs and onFinish does the stop. The else branch would need about twenty ticks.
                if(vol > -1) {
                    vol -= 0.1f;
                    makeLogEntry("stream " + streamID + " vol: " + vol);
                    // Applies to the captured stream ID only, so a new stream the same button
                    // started in the meantime keeps its own volume.
                    mSound.setVolume(streamID, vol, vol);
                } else {
                    vol -= 0.5f;
                    mSound.setVolume(streamID, vol, vol);
                    mSound.stop(streamID);
                }
            }

            @Override
            public void onFinish() {
               // Stops the faded stream at the end of the delay. If the stream has already ended
               // or the pool dropped it, stop has no effect.
               mSound.stop(streamID);
            }
        }.start();
    }

    private void releaseSound(final MediaPlayer mPlayer, int delay) {
        int rate = Math.max(delay / 10, 1);
        new CountDownTimer(delay,rate) {

            float vol = 1;
            @Override
            public void onTick(long millisUntilFinished) {
                if(vol > -1) {
                    vol -= 0.1f;
                    makeLogEntry("vol: " + vol);
                    mPlayer.setVolume(vol,vol);
                } else {
                    vol -= 0.5f;
                    mPlayer.setVolume(vol,vol);
                    mPlayer.stop();
                }
            }

            @Override
            public void onFinish() {
                mPlayer.stop();
            }
        }.start();
    }

    @SuppressWarnings("deprecation")
    private void playSound(String tag, boolean play) {
        if(tag.equals("button1") && play) {
            // Counted on every press, even when the button already holds a stream and nothing new
            // starts.
            clickCount++;
            if(streamId1 == -1) {
                // Plays once at priority 1 and normal rate, with loop 0, using the button's fixed
                // volume on both channels. For a sound that isn't loaded, play returns 0, and that
                // 0 is held until release.
                streamId1 = mSound1.play(soundId1, fixedVol1, fixedVol1, 1, 0, 1.0f);
            }

        }else if( tag.equals("button1") && !play) {
            // Fades over the stored delay, 1000 ms when unset. With 1000 the volume drops by 0.1
            // every 100 ms, and the stream stops after one second.
            if(btn_1_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound1, streamId1,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnreleasedelay",1000));
            } else {
                mSound1.stop(streamId1);
            }
            // Cleared right away while any fade continues with its own copy of the ID, so the next
            // press starts a fresh stream instead of finding one still held.
            streamId1 = -1;
        }

        if(tag.equals("button2") && play) {
            clickCount++;
            if(streamId2 == -1) {
                streamId2 = mSound2.play(soundId2, fixedVol2, fixedVol2, 1, 0, 1.0f);
            }

        }else if( tag.equals("button2") && !play) {
            if(btn_2_release_sound) {
                makeLogEntry("releasing sound");
                // Buttons 2 to 9 each read their own delay key, spelled as written here, with the
                // same 1000 ms default.
                releaseSound(mSound2, streamId2,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre2easedelay",1000));
            } else {
                mSound2.stop(streamId2);
            }
            streamId2 = -1;
        }

        if(tag.equals("button3") && play) {
            clickCount++;
            if(streamId3 == -1) {
                streamId3 = mSound3.play(soundId3, fixedVol3, fixedVol3, 1, 0, 1.0f);
            }

        }else if( tag.equals("button3") && !play) {
            if(btn_3_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound3, streamId3,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre3easedelay",1000));
            } else {
                mSound3.stop(streamId3);
            }
            streamId3 = -1;
        }

        if(tag.equals("button4") && play ) {
            clickCount++;
            if(streamId4 == -1) {
                // Buttons 4 to 9 always play at full volume; only buttons 1 to 3 use the fixed
                // volume fields.
                streamId4 = mSound4.play(soundId4, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }else if(tag.equals("button4") && !play) {
            if(btn_4_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound4, streamId4,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre4easedelay",1000));
            }else {
                mSound4.stop(streamId4);
            }
            streamId4 = -1;
        }

        if(tag.equals("button5") && play) {
            clickCount++;
            if(streamId5 == -1) {
                // Same pattern as button 4, with button 5's pool, IDs and release flag.
                streamId5 = mSound5.play(soundId5, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }else if(tag.equals("button5") && !play) {
            if(btn_5_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound5, streamId5,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre5easedelay",1000));
            }else {
                mSound5.stop(streamId5);
            }
            streamId5 = -1;
        }

        if(tag.equals("button6") && play) {
            clickCount++;
            if(streamId6 == -1) {
                // Same pattern, with button 6's pool, IDs and release flag.
                streamId6 = mSound6.play(soundId6, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }else if(tag.equals("button6") && !play) {
            if(btn_6_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound6, streamId6,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre6easedelay",1000));
            }else {
                mSound6.stop(streamId6);
            }
            streamId6 = -1;
        }

        if(tag.equals("button7") && play) {
            clickCount++;
            if(streamId7 == -1) {
                // Same pattern, with button 7's pool, IDs and release flag.
                streamId7 = mSound7.play(soundId7, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }else if(tag.equals("button7") && !play) {
            if(btn_7_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound7, streamId7,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre7easedelay",1000));
            }else {
                mSound7.stop(streamId7);
            }
            streamId7 = -1;
        }

        if(tag.equals("button8") && play) {
            clickCount++;
            if(streamId8 == -1) {
                // Same pattern, with button 8's pool, IDs and release flag.
                streamId8 = mSound8.play(soundId8, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }else if(tag.equals("button8") && !play) {
            if(btn_8_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound8, streamId8,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre8easedelay",1000));
            } else {
                mSound8.stop(streamId8);
            }
            streamId8 = -1;
        }

        if(tag.equals("button9") && play) {
            clickCount++;
            if(streamId9 == -1) {
                // Same pattern, with button 9's pool, IDs and release flag.
                streamId9 = mSound9.play(soundId9, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }else if(tag.equals("button9") && !play) {
            if(btn_9_release_sound) {
                makeLogEntry("releasing sound");
                releaseSound(mSound9, streamId9,getSharedPreferences("alex_prefs_file",MODE_PRIVATE).getInt("btnre9easedelay",1000));
            } else {
                mSound9.stop(streamId9);
            }
            streamId9 = -1;
        }
    }

    /**
     * MediaPlayer counterpart of playSound. A press starts the button's player at once on the
     * calling thread. A release queues a task that stops the player and prepares it again, so the
     * next press plays from the start. Release flags are not consulted here.
     */
    private void playSoundMedia(String tag, boolean play) {
        try {
            if (tag.equals("button1") && play) {
                clickCount++;
                // Starts from the beginning on a prepared player, and again from the beginning
                // after the sound has played to its end. A call on an unprepared player throws,
                // and the outer catch logs it.
                mPlayer1.start();
            } else if (tag.equals("button1") && !play) {
                // Stopping and re-preparing is done in a task because prepare blocks until the
                // source is ready. On the serial executor it runs after any tasks queued earlier,
                // including the player loaders.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // If the sound has already ended, the player is not playing and can start
                        // again without being prepared, so only a playing player is stopped and
                        // prepared again.
                        if (mPlayer1.isPlaying()) {
                            mPlayer1.stop();
                            try {
                                // A stopped player can't start until it is prepared again. Without
                                // this the next press would throw.
                                mPlayer1.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN1:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button2") && play) {
                clickCount++;
                // Same pattern as button 1, with button 2's player.
                mPlayer2.start();
            } else if (tag.equals("button2") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer2.isPlaying()) {
                            mPlayer2.stop();
                            try {
                                mPlayer2.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN2:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button3") && play) {
                clickCount++;
                // Same pattern, with button 3's player.
                mPlayer3.start();
            } else if (tag.equals("button3") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer3.isPlaying()) {
                            mPlayer3.stop();
                            try {
                                mPlayer3.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN3:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button4") && play) {
                clickCount++;
                // Same pattern, with button 4's player.
                mPlayer4.start();
            } else if (tag.equals("button4") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer4.isPlaying()) {
                            mPlayer4.stop();
                            try {
                                mPlayer4.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN4:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button5") && play) {
                clickCount++;
                // Same pattern, with button 5's player.
                mPlayer5.start();
            } else if (tag.equals("button5") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer5.isPlaying()) {
                            mPlayer5.stop();
                            try {
                                mPlayer5.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN5:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button6") && play) {
                clickCount++;
                // Same pattern, with button 6's player.
                mPlayer6.start();
            } else if (tag.equals("button6") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer6.isPlaying()) {
                            mPlayer6.stop();
                            try {
                                mPlayer6.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN6:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button7") && play) {
                clickCount++;
                // Same pattern, with button 7's player.
                mPlayer7.start();
            } else if (tag.equals("button7") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer7.isPlaying()) {
                            mPlayer7.stop();
                            try {
                                mPlayer7.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN6:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button8") && play) {
                clickCount++;
                // Same pattern, with button 8's player.
                mPlayer8.start();
            } else if (tag.equals("button8") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer8.isPlaying()) {
                            mPlayer8.stop();
                            try {
                                mPlayer8.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN6:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            if (tag.equals("button9") && play) {
                clickCount++;
                // Same pattern, with button 9's player.
                mPlayer9.start();
            } else if (tag.equals("button9") && !play) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (mPlayer9.isPlaying()) {
                            mPlayer9.stop();
                            try {
                                mPlayer9.prepare();
                            } catch (Exception ex) {
                                makeLogEntry("BTN6:playsound:prepare\n" + ex.toString());
                            }
                        }
                        return null;
                    }
                }.execute();
            }
        } catch (Exception ex) {
            // Catches failures from the start calls on the calling thread. Failures inside the
            // queued tasks are handled by their own catch.
            makeLogEntry(ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences("alex_prefs_file",MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        int lastCount = settings.getInt("btn_click_count",0);
        lastCount += clickCount;
        edit.putInt("btn_click_count",lastCount);
        // commit stores the total before the activity is finished, so the count is not lost when
        // the process ends soon after.
        edit.commit();
        if(bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.stop();
        }
        try {
            // A button missing from the layout is null. unbindDrawables catches the failure itself
            // and prints it, so the later calls still run and this outer catch is rarely reached.
            unbindDrawables(Button_1);
            unbindDrawables(Button_2);
            unbindDrawables(Button_3);
            unbindDrawables(Button_4);
            unbindDrawables(Button_5);
            unbindDrawables(Button_6);
            unbindDrawables(Button_7);
            unbindDrawables(Button_8);
            unbindDrawables(Button_9);
        } catch (Exception ex) {
            //Errors are ignored.
        }

        // The settings activity is started before finish, so it replaces the board on the back
        // stack. finish then leads to onPause and onDestroy, which release the players and pools.
        Intent settingsIntent = new Intent(this, Settings_Activity.class);
        startActivity(settingsIntent);
        finish();
    }

    // Leaks fix for imageviews
    public void unbindDrawables(View view) {
        // Clears the background drawable's callback, which stops the drawable from holding the
        // view. Then it clears an ImageView's bitmap or recurses into a ViewGroup's children. A
        // Button is neither, so for the buttons only the first step applies.
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    unbindDrawables(viewGroup.getChildAt(i));
                }
                // AdapterView does not support removeAllViews and would throw, so its children are
                // only unbound, not removed.
                if (!(view instanceof AdapterView))
                    viewGroup.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is written from a new thread, so entries from quick successive calls may reach
     * the log in a different order than they were made.
     */
    private void makeLogEntry(final String log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("AN", "SoundBoard.java: " + log);
            }
        }).start();

    }

    /**
     * Called from the guide's OK handler on the main thread.
     */
    private void makeToast(String message) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for the settings hint in loadCustomSettings, which runs on the main thread in
     * onPreExecute.
     */
    private void makeToastLong(String message) {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }
}
