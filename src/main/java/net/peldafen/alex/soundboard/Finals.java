/*
 * Collects the shared constants that the activities use in place of literal strings: the name of
 * the private preferences file and the keys stored in it for each of nine buttons (file path,
 * label, playback mode, release sound and release delay), the background music keys, first-run
 * flags, layout choice values, a log tag and a request code. Values are saved under these keys and
 * found again only by them, so a changed string makes earlier saved data unreachable.
 */
package net.peldafen.alex.soundboard;

//ALl final variables are stored here
public class Finals {
    /**
     * Keys for each button's stored file location as a URI string; MainActivity reads each with a
     * default of "" and overwrites it with "" when the file can no longer be queried.
     */
    public static final String BUTTON_1_PATH        = "btn1path";
    public static final String BUTTON_2_PATH        = "btn2path";
    public static final String BUTTON_3_PATH        = "btn3path";
    public static final String BUTTON_4_PATH        = "btn4path";
    public static final String BUTTON_5_PATH        = "btn5path";
    public static final String BUTTON_6_PATH        = "btn6path";
    public static final String BUTTON_7_PATH        = "btn7path";
    public static final String BUTTON_8_PATH        = "btn8path";
    public static final String BUTTON_9_PATH        = "btn9path";
    public static final String BUTTON_1_NAME        = "btn1name";
    public static final String BUTTON_2_NAME        = "btn2name";
    public static final String BUTTON_3_NAME        = "btn3name";
    public static final String BUTTON_4_NAME        = "btn4name";
    public static final String BUTTON_5_NAME        = "btn5name";
    public static final String BUTTON_6_NAME        = "btn6name";
    public static final String BUTTON_7_NAME        = "btn7name";
    public static final String BUTTON_8_NAME        = "btn8name";
    public static final String BUTTON_9_NAME        = "btn9name";
    public static final String BACKGROUNDMUSICPATH  = "bgmusicpath";
    public static final String BUTTON_1_USE_MEDIAPLAYER = "btn1mediaplayer";
    public static final String BUTTON_2_USE_MEDIAPLAYER = "btn2mediaplayer";
    public static final String BUTTON_3_USE_MEDIAPLAYER = "btn3mediaplayer";
    public static final String BUTTON_4_USE_MEDIAPLAYER = "btn4mediaplayer";
    public static final String BUTTON_5_USE_MEDIAPLAYER = "btn5mediaplayer";
    public static final String BUTTON_6_USE_MEDIAPLAYER = "btn6mediaplayer";
    public static final String BUTTON_7_USE_MEDIAPLAYER = "btn7mediaplayer";
    public static final String BUTTON_8_USE_MEDIAPLAYER = "btn8mediaplayer";
    public static final String BUTTON_9_USE_MEDIAPLAYER = "btn9mediaplayer";
    public static final String PLAYBACKGROUNDMUSIC = "playbgmusic";
    /**
     * Holds the same number as MainActivity.MY_PERMISSIONS, 0xd21.
     */
    public static final int    APP_RESULT_CODE     =  0xd21;
    public static final String BUTTON_1_RELEASE_SOUND = "btn1soundrelese";
    public static final String BUTTON_2_RELEASE_SOUND = "btn2soundrelese";
    public static final String BUTTON_3_RELEASE_SOUND = "btn3soundrelese";
    public static final String BUTTON_4_RELEASE_SOUND = "btn4soundrelese";
    public static final String BUTTON_5_RELEASE_SOUND = "btn5soundrelese";
    public static final String BUTTON_6_RELEASE_SOUND = "btn6soundrelese";
    public static final String BUTTON_7_RELEASE_SOUND = "btn7soundrelese";
    public static final String BUTTON_8_RELEASE_SOUND = "btn8soundrelese";
    public static final String BUTTON_9_RELEASE_SOUND = "btn9soundrelese";
    /**
     * These delay keys do not follow one naming pattern, but each must stay exactly as written,
     * because any delay already saved can only be found again under that exact string.
     */
    public static final String BUTTON_1_RELEASE_DELAY = "btnreleasedelay";
    public static final String BUTTON_2_RELEASE_DELAY = "btnre2easedelay";
    public static final String BUTTON_3_RELEASE_DELAY = "btnre3easedelay";
    public static final String BUTTON_4_RELEASE_DELAY = "btnre4easedelay";
    public static final String BUTTON_5_RELEASE_DELAY = "btnre5easedelay";
    public static final String BUTTON_6_RELEASE_DELAY = "btnre6easedelay";
    public static final String BUTTON_7_RELEASE_DELAY = "btnre7easedelay";
    public static final String BUTTON_8_RELEASE_DELAY = "btnre8easedelay";
    public static final String BUTTON_9_RELEASE_DELAY = "btnre9easedelay";
    /**
     * Tag passed to Log.d by MainActivity.makeLogEntry, so the app's debug lines can be filtered
     * by it.
     */
    public static final String DEBUG_TAG              = "AN";
    public static final String FIRST_TIME_SOUNDBOARD  = "first_time_soundboard";
    public static final String FIRST_TIME_SETTINGS_BUTTONS = "first_time_buttons";
    public static final String FIRST_TIME_SETTINGS   = "first_time_settings";
    /**
     * Name of the private preferences file that Layout_Selection and MainActivity open with
     * MODE_PRIVATE.
     */
    public static final String PREF_FILENAME          = "alex_prefs_file";
    public static final String BUTTON_CLICK_COUNT     = "btn_click_count";
    /**
     * Key under which Layout_Selection stores the chosen layout; the LAYOUT_3_* strings below are
     * the values written under it.
     */
    public static final String LAYOUT_SIZE_GEN        = "layoutsizegen";
    public static final String BUTTOM_NAME_INTENT     = "btn_name_intent";
    public static final String LAYOUT_3_1             = "LAYOUT31";
    public static final String LAYOUT_3_2             = "LAYOUT32";
    public static final String LAYOUT_3_3_3           = "LAYOUT333";
    public static final String LAYOUT_3_1_VOL         = "LAYOUT31VOL";
    public static final String SOUND_FADE_TIMEOUT     = "soundfadetime";
}
