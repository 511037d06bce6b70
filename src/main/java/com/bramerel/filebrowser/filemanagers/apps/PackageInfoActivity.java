/*
 * Hosts PackageDetailsFragment full screen, with no title bar and with the action bar hidden. On
 * first creation it reads the data Uri and the local path and tab extras from the launching
 * Intent. It adds the fragment only when the Uri has a content or package scheme or when a local
 * path is given, and finishes otherwise. When icicle is not null, the fragment manager restores
 * the existing fragment, so nothing is added again.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import unnamed.BaseActivity;
import unnamed.Logs;

public class PackageInfoActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle icicle) {
        Logs.debug(this, "icicle");
        // The window feature is requested before super.onCreate, since window features must be set
        // before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setSupportProgressBarIndeterminateVisibility(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (icicle == null) {
            Logs.verbose(this, "Adding package details fragment");

            Bundle arguments = getIntent().getExtras();
            Uri packageUri = getIntent().getData();
            String localUri = null;
            // Stays -1 only when the Intent has no extras at all. If extras exist but the key is
            // absent, getInt gives 0.
            int currentTab = -1;
            if(arguments != null) {
                localUri = arguments.getString("local.uri");
                currentTab = arguments.getInt("current_tab");
             }

            if ((packageUri != null && ("content".equals(packageUri.getScheme()) || "package".equals(packageUri.getScheme())) )|| localUri != null) {
                PackageDetailsFragment fragment = PackageDetailsFragment.newInstance(packageUri, localUri, currentTab);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(android.R.id.content, fragment,  "PackageDetailsFragment");
                // commitNow adds the fragment synchronously, so it exists by the time onCreate
                // returns.
                fragmentTransaction.commitNow();

            } else {
                finish();
            }
        }
    }
}
