/*
 * Shows a splash screen that first gets storage access and then moves on to the SoundBoard
 * activity. On Android M and later a dialog explains the request, and the permission result
 * decides whether the 1.5 s timer that opens SoundBoard starts. On older versions the timer starts
 * at once. Separately, every launch checks the nine saved button file URIs by querying their size,
 * and it clears any saved path whose query throws. All preference access uses the same private
 * file as the other activities.
 */
package net.peldafen.alex.soundboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.inmobi.sdk.InMobiSdk;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that matches requestMyPermissions to its result in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS = 0xd21;
    /**
     * Results of ContextCompat.checkSelfPermission, left at -1 until requestMyPermissions runs,
     * which happens only on Android M and later.
     */
    public static int readStorageAllowed = -1;
    public static int manageDocumentsAllowed = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On older versions permissions are granted at install, so the splash timer can start
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMyPermissions();
        } else {
            startCounter();
        }
        // Runs whatever the permission path, so saved paths are checked even while the dialog is
        // still shown.
        prepareApplication();
    }

    // Resets the stored path of every button whose file can no longer be queried
    private void prepareApplication() {
        SharedPreferences preferences = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // The returned size is thrown away; only whether the lookup throws matters. A content
            // URI whose provider returns a null cursor, no row, or a security error throws, and
            // the path is reset.
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_1_PATH, "")));
            makeLogEntry("File 1 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 1 not found. resetting..\n\n" + e.toString());
            editor.putString(Finals.BUTTON_1_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_2_PATH, "")));
            makeLogEntry("File 2 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 2 not found. resetting..");
            editor.putString(Finals.BUTTON_2_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_3_PATH, "")));
            makeLogEntry("File 3 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 3 not found. resetting..");
            editor.putString(Finals.BUTTON_3_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_4_PATH, "")));
            makeLogEntry("File 4 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 4 not found. resetting..");
            editor.putString(Finals.BUTTON_4_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_5_PATH, "")));
            makeLogEntry("File 5 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 5 not found. resetting..");
            editor.putString(Finals.BUTTON_5_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_6_PATH, "")));
            makeLogEntry("File 6 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 6 not found. resetting..");
            editor.putString(Finals.BUTTON_6_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_7_PATH, "")));
            makeLogEntry("File 7 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 7 not found. resetting..");
            editor.putString(Finals.BUTTON_7_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_8_PATH, "")));
            makeLogEntry("File 8 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 8 not found. resetting..");
            editor.putString(Finals.BUTTON_8_PATH, "");
        }
        try {
            getSizeFromUri(Uri.parse(preferences.getString(Finals.BUTTON_9_PATH, "")));
            makeLogEntry("File 9 is ok!");
        } catch (Exception e ) {
            makeLogEntry("File 9 not found. resetting..");
            editor.putString(Finals.BUTTON_9_PATH, "");
        }
        // All resets go out in one synchronous commit; paths that passed are left as they were.
        editor.commit();
    }
    /**
     * Returns the OpenableColumns.SIZE value of the first row of the URI's query, or "" when the
     * URI equals Uri.EMPTY and no query is made. Errors are not caught here, so callers see every
     * failure.
     */
    private String getSizeFromUri(Uri uri) {
        String Size = "";
        if (!uri.equals(Uri.EMPTY) && !uri.equals("") && uri != null) {
            // The cursor is closed whether the size is read or reading it throws.
            try (Cursor returnCursor =
                getContentResolver().query(uri, null, null, null, null)) {
                // A null cursor throws a NullPointerException here; the try-with-resources then
                // has nothing to close, and prepareApplication treats the error as a missing file.
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                // If the cursor has no rows, moveToFirst returns false and the getString call
                // after it throws.
                returnCursor.moveToFirst();
                Size= returnCursor.getString(sizeIndex);
            }
        }
        return Size;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS: {
                // Result indexes follow the order of the requested array: 0 is
                // READ_EXTERNAL_STORAGE and 3 is ACCESS_COARSE_LOCATION. Only index 0 decides
                // whether the app moves on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                    // The location grant only adds the thank-you toast and the InMobi SDK setup;
                    // startCounter runs whether or not it is granted.
                    if (grantResults.length > 3 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Thank you for your support for this app!", Toast.LENGTH_LONG).show();
                        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
                    }
                    startCounter();
                } else {
                    // The timer is not started on denial, so the app stays on the splash screen
                    // after the toast.
                    permissionDeniedHandler();
                }
                }
            }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestMyPermissions() {
        readStorageAllowed = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Recorded but not consulted; only the read-storage result decides whether to ask.
        manageDocumentsAllowed = ContextCompat.checkSelfPermission(this, android.Manifest.permission.MANAGE_DOCUMENTS);
        if (readStorageAllowed != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder ald_builder = new AlertDialog.Builder(this);
            ald_builder.setTitle(getString(R.string.permission_dialog_title));
            ald_builder.setMessage(getString(R.string.permission_doalog_body));
            // The permission request is sent only from the dialog's OK button, so closing the
            // dialog another way sends no request and starts no timer.
            ald_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                        new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,android.Manifest.permission.MANAGE_DOCUMENTS, android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS);
                }
            });
            ald_builder.show();
        } else {
            startCounter();
        }
    }


    private void startCounter() {
            // onFinish fires about 1500 ms after start; the 1000 ms tick interval does nothing
            // because onTick is empty.
            new CountDownTimer(1500, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Intent soundBoard_intent = new Intent(MainActivity.this, SoundBoard.class);
                    startActivity(soundBoard_intent);
                    // finish() removes the splash so back from SoundBoard does not return to it.
                    finish();
                }
            }.start();
    }

    private void permissionDeniedHandler() {
        makeLogEntry("Permission denied.");
        Toast.makeText(MainActivity.this, getString(R.string.permission_denied_string),
            Toast.LENGTH_LONG).show();
    }
    /**
     * Same recursive drawable release as in Layout_Selection, with one log line first that reads
     * the view's tag.
     */
    public void unbindDrawables(View view) {
        makeLogEntry("Cleaning drawables from " + view.getTag().toString());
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
                if (!(view instanceof AdapterView)) {
                    viewGroup.removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the splash image's bitmap before the activity is torn down.
        unbindDrawables(findViewById(R.id.splash_screen_imageview));
        super.onDestroy();
    }


    //SHOW MESSAGE TO LOG
    private void makeLogEntry(String Msg) {
        Log.d(Finals.DEBUG_TAG, "MainActivity.java: " + Msg);
    }
}
