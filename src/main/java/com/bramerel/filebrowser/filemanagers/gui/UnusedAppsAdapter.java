/*
 * Shows each app in a list as a thumbnail drawn with the APK MIME type inside a RecyclerView, and
 * every row opens the app manager screen when tapped. The host activity comes in through the
 * constructor and the list through setApps, which only stores the reference that getItemCount and
 * onBindViewHolder read.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailView;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.AppInfo;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.AppManagerFragment;

import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity;
import unnamed.MimeType;

public class UnusedAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<AppInfo> apps;
  private BaseActivity activity;

  private class UnusedAppViewHolder extends RecyclerView.ViewHolder {

    ThumbnailView thumbnail;

    UnusedAppViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.unused_icon);
      // The click is bound once per holder rather than per bind, and does not depend on the row's
      // position: every row logs the same event and opens a new AppManagerFragment through the
      // activity.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.getInstance().trackEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);

          activity.showFragment(new AppManagerFragment(),
              true,
              null,
              "com.filemanager.explorer.AppManagerFragment",
              false);
        }
      });
    }
  }

  public UnusedAppsAdapter(BaseActivity activity){
    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the adapter can be attached before setApps is called.
    return (apps == null || apps.size() == 0) ? 0 :
        apps.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The app's stored URI string is parsed and handed to the thumbnail view together with the APK
    // MIME type.
    if (holder != null && apps != null && apps.size() != 0) {
      ((UnusedAppViewHolder)holder).thumbnail.setThumbnailForUri(Uri.parse(apps.get(position).getUri()),
          MimeType.APK);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    // attachToRoot is false because RecyclerView adds the row view to the parent itself.
    View v = inflater.inflate(R.layout.unused_list_item, parent, false);
    return new UnusedAppViewHolder(v);
  }

  public void setApps(List<AppInfo> apps) {
    this.apps = apps;
  }
}
