/*
 * Management screen for one kind of saved shortcut, chosen by EditType and kept in the arguments
 * by its enum name. A JobLoader runs ShortcutListJob for that kind and watches
 * ShortcutManager.shortcutsUri. onLoadFinished refills the shortcuts list that the inner Adapter
 * reads. Rename and delete write straight to the database through ShortcutManager and never edit
 * that list themselves, so the view changes only when the loader delivers a new result.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.widget.PanelHost;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored bookmarks, locations or searches; a tap on one offers to rename or delete it.
 * The list follows the shortcut store.
 */
public class ManageLocationsFragment extends Fragment implements TitledFragment,
        JobLoader.JobLoaderCallbacks<ShortcutListJob.Result> {

    /**
     * Each kind pairs its toolbar title with the ShortcutListJob type that selects which shortcuts
     * are listed.
     */
    public enum EditType {
        BOOKMARKS(R.string.manage_bookmarks, ShortcutListJob.Type.BOOKMARKS),
        LOCATIONS(R.string.manage_locations, ShortcutListJob.Type.LOCATIONS),
        SEARCHES(R.string.manage_searches, ShortcutListJob.Type.SEARCHES);

        final int titleRes;
        final ShortcutListJob.Type listType;

        EditType(int titleRes, ShortcutListJob.Type listType) {
            this.titleRes = titleRes;
            this.listType = listType;
        }
    }

    private static final String ARG_EDIT_TYPE = "editType";
    /**
     * Ids based on Menu.FIRST tell the two popup entries apart; the click handler treats any item
     * that is not rename as delete.
     */
    private static final int MENU_RENAME = Menu.FIRST;
    private static final int MENU_DELETE = Menu.FIRST + 1;

    /**
     * Only the loader callbacks change this list, and the adapter indexes into it directly, so
     * each change is followed by notifyDataSetChanged.
     */
    private final List<CloudAccount> shortcuts = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private TextView emptyView;

    public static ManageLocationsFragment newInstance(EditType type) {
        Bundle args = new Bundle();
        // Stored as the enum name and parsed back with valueOf, so renaming a constant breaks
        // fragments restored from saved state.
        args.putString(ARG_EDIT_TYPE, type.name());
        ManageLocationsFragment fragment = new ManageLocationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public EditType getEditType() {
        // Throws when the arguments are missing; valueOf also throws on a null or unknown name.
        return EditType.valueOf(requireArguments().getString(ARG_EDIT_TYPE));
    }

    @Override
    public String getTitle() {
        // The title embeds the kind, e.g. "ManageLocationsFragment:SEARCHES", so each kind gets
        // its own title string.
        return "ManageLocationsFragment:" + getEditType().name();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_locations, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.tv_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 0 is the only loader here; initLoader reuses an existing loader after
        // recreation instead of starting a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both host checks are instanceof guards, so the fragment also runs inside activities that
        // are neither kind.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(getEditType().titleRes);
        }
        // No panel is shown here, so the host hides its list/grid switch and breadcrumbs.
        if (getActivity() instanceof PanelHost) {
            ((PanelHost) getActivity()).setViewMode(ViewTypeSelector.ViewType.NONE);
            ((PanelHost) getActivity()).setBreadcrumbsVisible(false);
        }
    }

    @Override
    public Loader<Optional<ShortcutListJob.Result>> onCreateLoader(int id, Bundle args) {
        // The job arguments carry only the list type; watching shortcutsUri makes store changes
        // deliver a fresh result to onLoadFinished.
        return new JobLoader<ShortcutListJob.Result>(requireContext(),
                ShortcutListJob.createArgs(getEditType().listType))
                .addUris(ShortcutManager.shortcutsUri);
    }

    @Override
    public void onLoadFinished(Loader<Optional<ShortcutListJob.Result>> loader,
                               Optional<ShortcutListJob.Result> result) {
        // Cleared first, so an absent Optional shows as an empty list with the empty view rather
        // than as stale entries.
        shortcuts.clear();
        if (result.isPresent()) {
            shortcuts.addAll(result.get().shortcuts);
        }
        adapter.notifyDataSetChanged();
        // emptyView stays null until onCreateView has run.
        if (emptyView != null) {
            emptyView.setVisibility(shortcuts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Optional<ShortcutListJob.Result>> loader) {
        // Dropping the entries on reset keeps the adapter from showing data that the loader no
        // longer holds.
        shortcuts.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The shortcut is captured for each call, so every popup acts on the row it was opened from.
     */
    private void showActions(View anchor, final CloudAccount shortcut) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.getMenu().add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.rename);
        popup.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_RENAME) {
                    showRenameDialog(shortcut);
                } else {
                    // The store notifies shortcutsUri, which reloads the list.
                    ShortcutManager.deleteShortcut(shortcut,
                            DatabaseHelper.getInstance().getWritableDatabase());
                }
                return true;
            }
        });
        popup.show();
    }

    private void showRenameDialog(final CloudAccount shortcut) {
        final EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        input.setText(shortcut.resolveName(getContext()));
        input.selectAll();
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first; a blank or all-space name leaves the shortcut untouched
                        // and the dialog just closes.
                        String name = input.getText().toString().trim();
                        if (!name.isEmpty()) {
                            // The label is set on the in-memory object and then saved; the list
                            // shows the stored value once the loader reloads.
                            shortcut.setLabelName(name);
                            ShortcutManager.updateShortcut(shortcut,
                                    DatabaseHelper.getInstance().getWritableDatabase());
                        }
                    }
                })
                .show();
    }

    private final class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.manage_locations_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CloudAccount shortcut = shortcuts.get(position);
            // A zero icon id means the shortcut has no home-screen icon, so the icon of its type
            // is used, with the directory icon given as the default.
            int icon = shortcut.getHomeScreenIconResId();
            holder.icon.setImageResource(icon != 0 ? icon
                    : shortcut.getIconType(FileIcons.IconType.DIR).resourceId);
            holder.title.setText(shortcut.resolveName(getContext()));
            // Shortcuts without targets get an empty subtitle; otherwise the uri is
            // percent-decoded, e.g. "%20" shows as a space.
            holder.subtitle.setText(shortcut.getTargets().isEmpty()
                    ? "" : Uri.decode(shortcut.getUri().toString()));
            // The listener is set again on each bind because recycled holders move between rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActions(v, shortcut);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shortcuts.size();
        }
    }

    /**
     * Looks up the three row views once per inflated row, so binding calls no findViewById.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
