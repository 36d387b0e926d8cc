/*
 * Base activity that turns on the action bar's up button and finishes the activity when it is
 * tapped. Subclasses override isHomeAsUpEnable to opt out or homeAsUpIconResourceName to change
 * the icon, which onCreate looks up by name among the app's drawables.
 */
package jp.quavalor.appbox.core.sdk.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 親Activity
 *
 */
public class AppboxBaseActivity extends AppCompatActivity {

    /**
     * 戻るボタンで親画面に戻れるかどうか
     *
     * @return boolean
     */
    public boolean isHomeAsUpEnable() {
        return true;
    }

    /**
     * 戻るボタン用のアイコン
     *
     * @return drawableリソース名
     */
    public String homeAsUpIconResourceName() {
        return "ic_back";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!isHomeAsUpEnable()) {
            return;
        }

        ActionBar actionBar = getSupportActionBar();

        // With no support action bar, for example under a theme without one, no up button is set
        // up.
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            // getIdentifier returns 0 when no drawable has that name, and setHomeAsUpIndicator(0)
            // falls back to the theme's default indicator.
            int backId = getResources().getIdentifier(
                homeAsUpIconResourceName(),
                "drawable",
                getApplicationContext().getPackageName()
            );

            actionBar.setHomeAsUpIndicator(backId);
        } catch (Exception e) {}
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Up finishes the activity, but super still runs and its result is returned.
        if (isHomeAsUpEnable() && android.R.id.home == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
