/*
 * Provides a two-page pager: position 0 is a LocationsFragment titled with the locations string,
 * and every other position is an OptionsFragment titled with the options string. Both fragments
 * get the same argument Bundle passed to the constructor, so they read one shared set of search
 * arguments.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bramerel.filebrowser.filemanagers.R;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private Bundle args;

    public SearchPagerAdapter(FragmentManager fm, Context context, Bundle args) {
        super(fm);
        this.context = context;
        this.args = args;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getResources().getString(R.string.locations) : context.getResources().getString(R.string.options);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and the same Bundle instance is attached to each
        // one.
        Fragment f = position == 0 ? new LocationsFragment() : new OptionsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
