/*
 * Lets the user choose one of three board layouts by tapping a preview image. When the screen
 * starts, the three previews are hidden and a timer then shows them one after another. A tap saves
 * the matching layout value under LAYOUT_SIZE_GEN in the preferences file, opens Settings_Activity
 * and closes this screen. Pressing back leaves the same way without saving a choice.
 */
package net.peldafen.alex.soundboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class Layout_Selection extends AppCompatActivity {


    /**
     * These are set in loadImageViewListeners, and hideViews and finishActivity rely on them, so
     * they must be assigned before either runs.
     */
    ImageView layout_3_1_imageview;
    ImageView layout_3_2_imageview;
    ImageView layout_3_3_3_imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout__selection);

        loadImageViewListeners();

    }

    /**
     * Starts all three previews hidden, then reveals them in order as the 2000 ms timer ticks
     * about every 100 ms. The tick that sees count 0 shows nothing, count 1 shows 3_1, count 2
     * shows 3_2, and from count 3 on it shows 3_3_3 again on every tick, which changes nothing.
     */
    private void hideViews() {
        layout_3_1_imageview.setVisibility(View.GONE);
        layout_3_3_3_imageview.setVisibility(View.GONE);
        layout_3_2_imageview.setVisibility(View.GONE);

        new CountDownTimer(2000, 100) {
            int count = 0;
            @Override
            public void onTick(long l) {
                if (count == 1) {
                    layout_3_1_imageview.setVisibility(View.VISIBLE);
                }
                if (count == 2) {
                    layout_3_2_imageview.setVisibility(View.VISIBLE);
                }
                if (count >= 3) {
                    layout_3_3_3_imageview.setVisibility(View.VISIBLE);
                }
                count++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void loadImageViewListeners() {
        layout_3_1_imageview = findViewById(R.id.imageview_3_1_layout);
        layout_3_2_imageview = findViewById(R.id.imageview_3_2_layout);
        layout_3_3_3_imageview = findViewById(R.id.imageview_3_3_3_layout);
        // hideViews runs only after all three findViewById calls, because it dereferences each
        // field.
        hideViews();


        layout_3_1_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).edit();
                editor.putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_1);
                // commit() writes the value synchronously, so it is stored before finishActivity
                // starts the next activity.
                editor.commit();
                finishActivity();

            }
        });

        layout_3_3_3_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).edit();
                editor.putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_3_3);
                editor.commit();
                finishActivity();

            }
        });

        layout_3_2_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences(Finals.PREF_FILENAME, MODE_PRIVATE).edit();
                editor.putString(Finals.LAYOUT_SIZE_GEN, Finals.LAYOUT_3_2);
                editor.commit();
                finishActivity();

            }
        });
    }

    /**
     * Clears the preview images, opens Settings_Activity and finishes this screen; every tap
     * handler and back press ends here.
     */
    private void finishActivity() {
        unbindDrawables(layout_3_1_imageview);
        unbindDrawables(layout_3_3_3_imageview);
        unbindDrawables(layout_3_2_imageview);
        Intent setting_intent = new Intent(this, Settings_Activity.class);
        startActivity(setting_intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it goes to Settings_Activity and keeps
        // whatever layout is already saved.
        finishActivity();
    }

    /**
     * Releases a view's images: it detaches the background's callback, clears the bitmap of an
     * ImageView, or recurses into a ViewGroup's children. Any exception is caught and only
     * printed.
     */
    public void unbindDrawables(View view) {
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
                // AdapterView does not support removeAllViews, so its children are cleared but
                // left attached.
                if (!(view instanceof AdapterView)) {
                    viewGroup.removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
