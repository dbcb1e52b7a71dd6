/*
 * Robolectric tests that drive the SoundBoard activity through touches and lifecycle calls and
 * check what its buttons play and show. Each test writes its settings into the shared preferences
 * first and then builds a new activity with open() or an ActivityController, so the activity
 * starts with those settings. SoundPool calls are seen through the RecordingSoundPool shadow,
 * which records played sounds, stopped streams, volumes and release. Files are served through
 * AudioProvider and registered with ShadowMediaPlayer. Time only moves when the test idles the
 * paused main looper, which is what lets the fade tests check timing exactly.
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
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SoundBoardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values written here before a board is built are what that board starts with; later tests
     * rely on each open() picking up the latest commit.
     */
    private final SharedPreferences prefs = context.getSharedPreferences(Finals.PREF_FILENAME, Context.MODE_PRIVATE);

    @Before
    public void runBackgroundWorkInline() {
        // The sound board loads its sounds in AsyncTasks; here they run as they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() takes the activity through create, start and resume; idling for zero time then runs
     * main-looper work already due, such as posts made during startup, without moving the clock.
     */
    private SoundBoard open() {
        SoundBoard board = Robolectric.buildActivity(SoundBoard.class).setup().get();
        idle(Duration.ZERO);
        return board;
    }

    /**
     * Advances the paused main looper's clock by the duration and runs every task due by then, so
     * delayed fade steps run only when a test calls this.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * dispatchTouchEvent hands the event to the view's touch listener, so this drives the board's
     * press and release code; only the action differs between calls.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static RecordingSoundPool recorded(SoundPool pool) {
        return Shadow.extract(pool);
    }

    /** The bytes of the sound that the pool played last. */
    private static byte[] lastPlayed(SoundPool pool) {
        // The played list holds sound ids; subtracting one turns id 1 into the first entry of the
        // static sounds list, which all pools share.
        RecordingSoundPool recorded = recorded(pool);
        return RecordingSoundPool.sounds.get(recorded.played.get(recorded.played.size() - 1) - 1);
    }

    /**
     * Reads the whole raw resource so it can be compared byte for byte with what the pool loaded.
     */
    private byte[] raw(int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    private static int background(View view) {
        // getCreatedFromResId gives the drawable resource the background came from, so it can be
        // compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(SoundBoard board, int id) {
        return ((Button) board.findViewById(id)).getText().toString();
    }

    private Uri servedFile(String name) {
        AudioProvider.register();
        Uri uri = AudioProvider.uri(name);
        // ShadowMediaPlayer needs media info for a data source before a player can use it; this
        // gives a 5000 ms duration and no preparation delay. Later assertions expect the provider
        // to serve a name's own bytes as the file content.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return uri;
    }

    @Test
    public void buttonsPlayTheBundledSoundsWhileHeld() throws IOException {
        SoundBoard board = open();
        // The hint toast appears as soon as the board opens.
        assertTrue(ShadowToast.showedToast("To enter settings press back."));
        int[] buttons = {R.id.button_1, R.id.button_2, R.id.button_3};
        String[] names = {"Siren", "Air Horn", "Electro(Voice)"};
        int[] sounds = {R.raw.siren, R.raw.air_horn, R.raw.electro_voice};
        int[] pressed = {R.drawable.soundboard_button_1_clicked, R.drawable.soundboard_button_2_clicked,
                R.drawable.soundboard_button_3_clicked};
        SoundPool[] pools = {board.mSound1, board.mSound2, board.mSound3};
        for (int i = 0; i < 3; i++) {
            Button button = board.findViewById(buttons[i]);
            assertEquals(names[i], button.getText().toString());
            assertEquals(Typeface.createFromAsset(context.getAssets(), "roboto_italic.ttf"), button.getTypeface());

            touch(button, MotionEvent.ACTION_DOWN);
            assertArrayEquals(raw(sounds[i]), lastPlayed(pools[i]));
            assertEquals(pressed[i], background(button));
            // A second press while still held must not start the sound again.
            touch(button, MotionEvent.ACTION_DOWN);
            assertEquals("a held button starts no second stream", 1, recorded(pools[i]).played.size());

            touch(button, MotionEvent.ACTION_UP);
            // 101 is the stream the first play returned; releasing stops exactly that stream.
            assertEquals(101, (int) recorded(pools[i]).stopped.get(0));
            assertEquals(R.drawable.soundboard_button, background(button));
        }

        Button first = board.findViewById(R.id.button_1);
        touch(first, MotionEvent.ACTION_DOWN);
        // Cancel is handled like release: the second play's stream, 102, is stopped and the normal
        // background returns.
        touch(first, MotionEvent.ACTION_CANCEL);
        assertEquals(102, (int) recorded(board.mSound1).stopped.get(1));
        assertEquals(R.drawable.soundboard_button, background(first));
    }

    @Test
    public void aChosenFilePlaysUnderItsName() {
        // Button 1's file can no longer be opened; button 2's still plays.
        prefs.edit().putString(Finals.BUTTON_1_PATH, "content://gone/old.wav")
                .putString(Finals.BUTTON_2_PATH, servedFile("boom.wav").toString())
                .putString(Finals.BUTTON_2_NAME, "Boom").commit();
        // Opening must still succeed although button 1's stored file can't be read.
        SoundBoard board = open();
        assertEquals("Boom", text(board, R.id.button_2));
        touch(board.findViewById(R.id.button_2), MotionEvent.ACTION_DOWN);
        assertArrayEquals("boom.wav".getBytes(), lastPlayed(board.mSound2));
    }

    @Test
    public void theGuideStaysUntilItsOkIsPressed() {
        open();
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Cancelling the guide leaves the first-time flag set, so the guide appears again on the
        // next open.
        guide.cancel();
        assertTrue(prefs.getBoolean(Finals.FIRST_TIME_SOUNDBOARD, true));

        open();
        guide = (AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the flag and toast are checked.
        idle(Duration.ZERO);
        assertFalse(prefs.getBoolean(Finals.FIRST_TIME_SOUNDBOARD, true));
        assertEquals(context.getString(R.string.user_guide_accept_message), ShadowToast.getTextOfLatestToast());

        open();
        // No new dialog was shown, so the latest is still the one confirmed above.
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void releaseFadesOverTheButtonsOwnDelay() {
        prefs.edit().putBoolean(Finals.BUTTON_1_RELEASE_SOUND, true).putBoolean(Finals.BUTTON_2_RELEASE_SOUND, true)
                .putInt(Finals.BUTTON_2_RELEASE_DELAY, 500).putBoolean(Finals.BUTTON_3_RELEASE_SOUND, true)
                .putInt(Finals.BUTTON_3_RELEASE_DELAY, 5).commit();
        SoundBoard board = open();

        View second = board.findViewById(R.id.button_2);
        touch(second, MotionEvent.ACTION_DOWN);
        touch(second, MotionEvent.ACTION_UP);
        RecordingSoundPool pool = recorded(board.mSound2);
        // Halfway through button 2's 500 ms fade: volume has dropped but the stream still plays.
        idle(Duration.ofMillis(250));
        assertTrue(pool.stopped.isEmpty());
        // The first step sets 0.9, and each later step is lower than the one before.
        assertEquals(0.9f, pool.volumes.get(0), 0.001f);
        for (int i = 1; i < pool.volumes.size(); i++) {
            assertTrue(pool.volumes.get(i) < pool.volumes.get(i - 1));
        }
        idle(Duration.ofMillis(250));
        // At 500 ms the fade ends by stopping the stream.
        assertEquals(101, (int) pool.stopped.get(0));

        // Button 1 has no delay stored: 1000 ms.
        View first = board.findViewById(R.id.button_1);
        touch(first, MotionEvent.ACTION_DOWN);
        touch(first, MotionEvent.ACTION_UP);
        // 900 ms into the default 1000 ms fade the stream still plays; the next 100 ms reach the
        // end.
        idle(Duration.ofMillis(900));
        assertTrue(recorded(board.mSound1).stopped.isEmpty());
        idle(Duration.ofMillis(100));
        assertEquals(101, (int) recorded(board.mSound1).stopped.get(0));

        // A 5 ms fade steps down each 1 ms and ends at 5 ms. Frames take no time here, and tasks run
        // one at a time, so a fade that lets no time pass ends the loop instead of hanging the test.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        View third = board.findViewById(R.id.button_3);
        touch(third, MotionEvent.ACTION_DOWN);
        touch(third, MotionEvent.ACTION_UP);
        long released = SystemClock.uptimeMillis();
        // Runs the looper one task at a time, up to 20 tasks, so a fade that never stops fails the
        // assertions below instead of running forever.
        for (int task = 0; task < 20 && recorded(board.mSound3).stopped.isEmpty(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The stop lands exactly 5 ms after release, matching the stored delay.
        assertEquals(5, SystemClock.uptimeMillis() - released);
        // No step of the short fade goes below zero volume.
        assertTrue(recorded(board.mSound3).volumes.stream().allMatch(volume -> volume >= 0));
        assertEquals(101, (int) recorded(board.mSound3).stopped.get(0));
    }

    @Test
    public void mediaPlayerModePlaysTheFileAndPreparesItAgainOnRelease() {
        prefs.edit().putString(Finals.BUTTON_1_PATH, servedFile("horn.mp3").toString())
                .putBoolean(Finals.BUTTON_1_USE_MEDIAPLAYER, true).commit();
        SoundBoard board = open();
        ShadowMediaPlayer player = shadowOf(board.mPlayer1);
        View button = board.findViewById(R.id.button_1);

        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        touch(button, MotionEvent.ACTION_UP);
        // Release stops the player and prepares it again, which is why the next press can start it
        // at once.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // In this mode the button's SoundPool is never used.
        assertTrue(recorded(board.mSound1).played.isEmpty());
    }

    @Test
    public void largerLayoutsShowAndWireTheirButtons() {
        prefs.edit().putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_2)
                .putString(Finals.BUTTON_4_PATH, servedFile("four").toString()).putString(Finals.BUTTON_4_NAME, "Four").commit();
        SoundBoard board = open();
        assertEquals("Four", text(board, R.id.button_4));
        // A button with no file stored shows "No sound".
        assertEquals("No sound", text(board, R.id.button_6));
        // The 3×2 layout has only six buttons.
        assertNull(board.findViewById(R.id.button_7));
        touch(board.findViewById(R.id.button_4), MotionEvent.ACTION_DOWN);
        assertArrayEquals("four".getBytes(), lastPlayed(board.mSound4));

        prefs.edit().putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_3_3)
                .putString(Finals.BUTTON_9_PATH, AudioProvider.uri("nine").toString()).commit();
        board = open();
        assertEquals("Four", text(board, R.id.button_4));
        assertEquals("No sound", text(board, R.id.button_7));
        // A file with no stored name shows "Sound" with the button's number.
        assertEquals("Sound 9", text(board, R.id.button_9));
        touch(board.findViewById(R.id.button_9), MotionEvent.ACTION_DOWN);
        assertArrayEquals("nine".getBytes(), lastPlayed(board.mSound9));
    }

    @Test
    public void backgroundMusicPlaysUntilTheBoardIsLeft() {
        Uri music = servedFile("music.mp3");
        prefs.edit().putString(Finals.BACKGROUNDMUSICPATH, music.toString()).commit();
        // A music path alone does not start playback; the play flag must be set too.
        assertFalse("not switched on", open().bgMusicPlayer.isPlaying());

        prefs.edit().putBoolean(Finals.PLAYBACKGROUNDMUSIC, true).commit();
        // The controller is kept so the test can pause this activity.
        ActivityController<SoundBoard> controller = Robolectric.buildActivity(SoundBoard.class).setup();
        SoundBoard board = controller.get();
        assertTrue(board.bgMusicPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(context, music), shadowOf(board.bgMusicPlayer).getDataSource());
        controller.pause();
        // Pausing the activity stops the music.
        assertFalse(board.bgMusicPlayer.isPlaying());

        board = open();
        assertTrue(board.bgMusicPlayer.isPlaying());
        board.onBackPressed();
        // Leaving with back stops the music too.
        assertFalse(board.bgMusicPlayer.isPlaying());

        // A file that can no longer be opened leaves the board without music; the player throws
        // on misuse as a device's does.
        Uri gone = AudioProvider.uri("gone.mp3");
        // Opening this data source throws IOException, so setting it as the music fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, gone), new IOException("gone"));
        prefs.edit().putString(Finals.BACKGROUNDMUSICPATH, gone.toString()).commit();
        // The player already exists once the activity is constructed, so its shadow is configured
        // before setup runs create.
        controller = Robolectric.buildActivity(SoundBoard.class);
        shadowOf(controller.get().bgMusicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertFalse(controller.setup().get().bgMusicPlayer.isPlaying());
    }

    @Test
    public void backAddsThePressesToTheClickCountAndOpensTheSettings() {
        prefs.edit().putInt(Finals.BUTTON_CLICK_COUNT, 40).commit();
        ActivityController<SoundBoard> controller = Robolectric.buildActivity(SoundBoard.class).setup();
        SoundBoard board = controller.get();
        idle(Duration.ZERO);
        View first = board.findViewById(R.id.button_1);
        View second = board.findViewById(R.id.button_2);
        // Five full presses in all: three on button 1, two on button 2.
        for (View button : new View[] {first, first, second, first, second}) {
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_UP);
        }
        board.onBackPressed();
        // The stored 40 plus the 5 presses made here.
        assertEquals(45, prefs.getInt(Finals.BUTTON_CLICK_COUNT, 0));
        assertEquals(Settings_Activity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertTrue(board.isFinishing());

        // Destroying the activity must release every player and pool.
        controller.pause().stop().destroy();
        for (MediaPlayer player : new MediaPlayer[] {board.bgMusicPlayer, board.mPlayer1, board.mPlayer2, board.mPlayer3,
                board.mPlayer4, board.mPlayer5, board.mPlayer6, board.mPlayer7, board.mPlayer8, board.mPlayer9}) {
            // END is the state a MediaPlayer reaches after release.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        for (SoundPool pool : new SoundPool[] {board.mSound1, board.mSound2, board.mSound3, board.mSound4,
                board.mSound5, board.mSound6, board.mSound7, board.mSound8, board.mSound9}) {
            assertTrue(recorded(pool).released);
        }
    }
}
