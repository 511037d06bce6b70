/*
 * Feeds a RecyclerView from a LoaderManager, with the adapter acting as its own LoaderCallbacks.
 * onCreateLoader builds a GroupLoader for the adapter's group. Each delivered list replaces the
 * items, rebinds every row and tells the change listener whether any real shortcut is present.
 * GroupLoader reads ShortcutGroups.load off the main thread, keeps its last result, and watches
 * the shortcuts uri, so a change there reloads the group and flows back through onLoadFinished.
 * Turning items off only dims and disables the shortcut rows; the add entry stays active.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One home screen shortcut group. It loads its group from the shortcut store, reloads when the
 * shortcuts change, and reports clicks and whether the group has data. A null item is the "add"
 * entry of the storage and cloud groups.
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ViewHolder>
    implements LoaderManager.LoaderCallbacks<List<SearchConfig>> {

  public interface OnShortcutClickListener {
    void onShortcutClicked(SearchConfig config, ShortcutGroups.Group group);
  }

  public interface OnLocationChangedListener {
    void onLocationChanged(String type, boolean hasData);
  }

  private final Context context;
  private final ShortcutGroups.Group group;
  private final OnShortcutClickListener clickListener;
  private final OnLocationChangedListener changeListener;
  private final List<SearchConfig> items = new ArrayList<>();
  private boolean itemsEnabled = true;
  private boolean scrollEnabled = true;

  public ShortcutAdapter(Context context, ShortcutGroups.Group group,
                         OnShortcutClickListener clickListener, OnLocationChangedListener changeListener) {
    this.context = context;
    this.group = group;
    this.clickListener = clickListener;
    this.changeListener = changeListener;
  }

  /**
   * Drops the null add entry and returns a new list. A storage group holding only the add entry
   * therefore yields an empty list and counts as having no data.
   */
  public List<SearchConfig> getItems() {
    List<SearchConfig> shortcuts = new ArrayList<>();
    for (SearchConfig item : items) {
      if (item != null) {
        shortcuts.add(item);
      }
    }
    return shortcuts;
  }

  public void setItemsEnabled(boolean enabled) {
    itemsEnabled = enabled;
    // Rebinding every row applies the new enabled state and alpha to rows already on screen.
    notifyDataSetChanged();
  }

  public void setScrollEnabled(boolean enabled) {
    // Only stored here; the adapter's own code never reads it.
    scrollEnabled = enabled;
  }

  public boolean isScrollEnabled() {
    return scrollEnabled;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.shortcut_item, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final SearchConfig item = items.get(position);
    if (item == null) {
      holder.icon.setImageResource(R.drawable.ic_add);
      holder.name.setText(R.string.add_location);
    } else {
      // An icon id of 0 means the shortcut has no home screen icon, so the folder icon of its type
      // is used instead.
      int icon = item.getHomeScreenIconResId();
      holder.icon.setImageResource(icon != 0 ? icon
          : item.getIconType(FileIcons.IconType.DIR).resourceId);
      holder.name.setText(item.resolveName(context));
    }
    // The add entry stays usable while shortcuts are turned off; disabled rows are drawn at 40%
    // opacity.
    boolean enabled = itemsEnabled || item == null;
    holder.itemView.setEnabled(enabled);
    holder.itemView.setAlpha(enabled ? 1f : 0.4f);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // item is null for the add entry, so the listener receives null for that row.
        clickListener.onShortcutClicked(item, group);
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public Loader<List<SearchConfig>> onCreateLoader(int id, Bundle args) {
    return new GroupLoader(context, group);
  }

  @Override
  public void onLoadFinished(Loader<List<SearchConfig>> loader, List<SearchConfig> data) {
    items.clear();
    items.addAll(data);
    notifyDataSetChanged();
    // The group's enum name, such as "RECENTS", identifies the group to the listener.
    changeListener.onLocationChanged(group.name(), !getItems().isEmpty());
  }

  @Override
  public void onLoaderReset(Loader<List<SearchConfig>> loader) {
    // Clearing on reset keeps the adapter from holding data that the loader has dropped.
    items.clear();
    notifyDataSetChanged();
  }

  static final class ViewHolder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView name;

    ViewHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.iv_icon);
      name = (TextView) itemView.findViewById(R.id.tv_name);
    }
  }

  /** Reads the group off the main thread and again after every shortcut change. */
  static final class GroupLoader extends AsyncTaskLoader<List<SearchConfig>> {
    private final ShortcutGroups.Group group;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
      @Override
      public void onChange(boolean selfChange) {
        // While the loader is started this reloads at once; while it is stopped, the change is
        // recorded for takeContentChanged in onStartLoading.
        onContentChanged();
      }
    };
    private List<SearchConfig> data;
    private boolean registered;

    GroupLoader(Context context, ShortcutGroups.Group group) {
      // The application context keeps the loader from holding on to an activity.
      super(context.getApplicationContext());
      this.group = group;
    }

    @Override
    public List<SearchConfig> loadInBackground() {
      return ShortcutGroups.load(getContext(), group);
    }

    @Override
    public void deliverResult(List<SearchConfig> result) {
      // The result is cached even while stopped, so the next start can deliver it without reading
      // again.
      data = result;
      if (isStarted()) {
        super.deliverResult(result);
      }
    }

    @Override
    protected void onStartLoading() {
      // The flag keeps repeated starts from registering the observer more than once.
      if (!registered) {
        UriUtils.registerObserver(getContext(), ShortcutManager.shortcutsUri, false, observer);
        registered = true;
      }
      if (data != null) {
        deliverResult(data);
      }
      // Reloads when the shortcuts changed while stopped, or when nothing has been loaded yet.
      if (takeContentChanged() || data == null) {
        forceLoad();
      }
    }

    @Override
    protected void onReset() {
      super.onReset();
      // Reset cancels any running load, stops watching and drops the cache, so the next start
      // registers again and reads afresh.
      cancelLoad();
      if (registered) {
        getContext().getContentResolver().unregisterContentObserver(observer);
        registered = false;
      }
      data = null;
    }
  }
}
