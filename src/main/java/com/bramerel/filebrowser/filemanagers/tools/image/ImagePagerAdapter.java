/*
 * Feeds a ViewPager with one ImageFragment per uri in the list given to setUris. Each page is
 * built with the rotation stored in that uri's ImageFileOptions and with singleImage false.
 * refresh makes the pager rebuild every page, and each setPrimaryItem call reports the current
 * page fragment to the ViewerCallback.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
  private ArrayList<Uri> uris;
  private boolean dataChanged;
  private Fragment primaryFragment;
  private ViewerCallback listener;

  public ImagePagerAdapter(FragmentManager fm, ViewerCallback listener) {
    super(fm);
    this.listener = listener;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE is returned only inside refresh, so the pager drops and recreates every page;
    // at all other times pages are kept.
    return dataChanged ? POSITION_NONE : POSITION_UNCHANGED;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    if (this.primaryFragment != object) {
      this.primaryFragment = (Fragment) object;
    }
    // Fired on every setPrimaryItem call, even when the page has not changed.
    listener.onPrimaryFragment(primaryFragment);

    super.setPrimaryItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {

    // Requires setUris to have been called; getCount limits position to the list size.
    Uri uri = uris.get(position);
    ImageViewerActivity.ImageFileOptions options =
        ImageViewerActivity.ImageFileOptions.getOptions(uri);

    ImageFragment frag = ImageFragment.newInstance(uri, options.rotation, false);
    return frag;
  }

  public void refresh() {
    // The flag must be true while notifyDataSetChanged runs, because the pager queries
    // getItemPosition during that call.
    this.dataChanged = true;
    notifyDataSetChanged();
    this.dataChanged = false;
  }

  @Override
  public int getCount() {
    if (uris == null) {
      return 0;
    } else {
      return uris.size();
    }
  }

  public void setUris(ArrayList<Uri> uris) {
    // The list is kept by reference; call refresh after changing it.
    this.uris = uris;
  }

}
