/*
 * Shows one content item's detail. showContentDetail reads the content ID from the launching
 * intent and forwards it to a ContentDetailFragment, which replaces whatever the detail container
 * holds.
 */
package jp.quavalor.ibox.sample.ui.appbox.content;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.content.ui.ContentDetailFragment;

import jp.co.ma_go.R;
import jp.quavalor.appbox.content.ui.AppboxContentDetailActivity;

public final class CustomAppboxContentDetailActivity extends AppboxContentDetailActivity {

    /**
     * Content ID used when the intent lacks a KEY_CONTENT_ID extra.
     */
    public static final int DEFAULT_VALUE = 0;


    @SuppressLint("CommitTransaction")
    @Override
    public final void showContentDetail() {
        // With no extra this is 0, and that value is still passed on to the fragment.
        int id = getIntent().getIntExtra("KEY_CONTENT_ID", DEFAULT_VALUE);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CONTENT_ID", id);
        Fragment detail = new ContentDetailFragment();
        detail.setArguments(bundle);
        // replace clears the container first, so only one detail fragment is shown at a time.
        transaction.replace(R.id.appbox_content_detail_fragment, detail);
        transaction.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
