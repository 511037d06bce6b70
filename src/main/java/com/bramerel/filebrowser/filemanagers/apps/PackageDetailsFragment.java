/*
 * Shows one package: its icon and label, an expandable list of attributes and requested
 * permissions, and an optional install button. The values passed to newInstance (a package Uri, a
 * local path string and a tab number) are read back in onCreate. In onActivityCreated they are
 * handed to a PackageLoader through the LoaderManager. The PackageInfo it loads is bound to the
 * views in onLoadFinished, and a null result shows a toast and navigates back. The view fields are
 * set only between onCreateView and onDestroyView, so the loader callbacks check them before use.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;

import unnamed.BaseActivity;
import androidx.loader.content.Loader;
import unnamed.Logs;
import unnamed.TitledFragment;

public class PackageDetailsFragment extends Fragment implements TitledFragment, LoaderManager.LoaderCallbacks<PackageInfo>, View.OnClickListener {
    private ImageView iconView;
    private TextView titleView;
    private ExpandableListView detailsList;
    private Uri packageUri;
    private String localUri;
    private int currentTab;

    /**
     * onCreate and onCreateLoader read the arguments back under these same keys.
     */
    public static PackageDetailsFragment newInstance(Uri uri, String localUri, int currentTab) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.filemanager.explorer.URI", uri);
        arguments.putString("local.uri", localUri);
        arguments.putInt("current_tab", currentTab);
        PackageDetailsFragment fragment = new PackageDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void navigateBack() {
        getActivity().onBackPressed();
    }

    /**
     * On API 24 and above, the package Uri is passed to the installer. Older releases get a Uri
     * parsed from the local path string instead.
     */
    public final void installPackage() {
        if (Build.VERSION.SDK_INT >= 24) {
            PackageHelper.installApk(getActivity(), packageUri);
        } else {
            PackageHelper.installApk(getActivity(), Uri.parse(localUri));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logs.debug(this, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        if (!isRemoving()) {
            // initLoader with id 0 reuses an existing loader when there is one, so the package is
            // not loaded again. The arguments bundle becomes the args passed to onCreateLoader.
            LoaderManager.getInstance(this).initLoader(0, getArguments(), this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the fragment is being removed. Only the install button is
        // handled.
        if (!isRemoving()) {
            switch (v.getId()) {
                case R.id.button:
                    this.installPackage();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        packageUri = getArguments().getParcelable("com.filemanager.explorer.URI");
        localUri = getArguments().getString("local.uri");
        currentTab = getArguments().getInt("current_tab");
    }

    @Override
    public Loader<PackageInfo> onCreateLoader(int id, Bundle args) {
        Logs.debug(this, "onCreateLoader");
        // Reads from args rather than the fields. Both come from getArguments(), so the values are
        // the same.
        Uri uri = args.getParcelable("com.filemanager.explorer.URI");
        String newUri = args.getString("local.uri");
        return new PackageLoader(this.getActivity(), uri, newUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logs.debug(this, "onCreateView");

        // While the fragment is being removed, returns a bare View and leaves the view fields
        // null, so onLoadFinished skips binding.
        if (isRemoving()) {
            return new View(getActivity());
        }

        View view = inflater.inflate(R.layout.package_details, container, false);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
        detailsList = (ExpandableListView) view.findViewById(R.id.details);
        Button button = (Button) view.findViewById(R.id.button);

        // Hides the install button on tab 2, and below API 17 whenever the package Uri is not a
        // content Uri. Otherwise clicks are routed to onClick.
        if (currentTab == 2 || (!ApiLevel.isAtLeast(17) && !"content".equals(packageUri.getScheme()))) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        Logs.debug(this, "onDestroyView");
        super.onDestroyView();
        // Clearing these fields makes a load that finishes after the view is gone skip its binding
        // branch.
        iconView = null;
        titleView = null;
        detailsList = null;
    }

    @Override
    public void onLoaderReset(Loader<PackageInfo> loader) {
        Logs.debug(this, "onLoaderReset");
        if (detailsList != null) {
            // Detaches the adapter so the list stops showing data from the PackageInfo that the
            // loader is resetting.
            detailsList.setAdapter((ExpandableListAdapter) null);
        }
    }

    @Override
    public void onLoadFinished(Loader<PackageInfo> loader, PackageInfo data) {
        Logs.debug(this, "onLoadFinished data: ", data);

        if (data == null) {
            String text = getString(R.string.app_properties_load_fail);
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
            // The back navigation is handed to post rather than called inside the loader callback.
            ASTRO.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PackageDetailsFragment.this.navigateBack();
                }
            });
        } else if (iconView != null && titleView != null && detailsList != null) {
            PackageManager packageManager = getActivity().getPackageManager();

            // Without applicationInfo no icon or label can be loaded, so the default activity icon
            // and the package name are used instead.
            if (data.applicationInfo != null) {
                Logs.debug(this, "Getting icon");
                iconView.setImageDrawable(data.applicationInfo.loadIcon(packageManager));
                Logs.debug(this, "Getting label");
                CharSequence label = data.applicationInfo.loadLabel(packageManager);
                Logs.debug(this, "Got label: ", label);
                titleView.setText(label);
            } else {
                Logs.verbose(this, "Package doesn't contain application info");
                Logs.debug(this, "Getting default activity icon");
                iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
                Logs.debug(this, "Using package name as title");
                titleView.setText(data.packageName);
            }

            Logs.debug(this, "Setting package details adapter");
            PackageDetailsAdapter adapter = new PackageDetailsAdapter((BaseActivity) this.getActivity(), data);
            detailsList.setAdapter(adapter);

            // Expands every group, counting down from the last one to group 0.
            for (int groupId = adapter.getGroupCount() - 1; groupId >= 0; groupId--) {
                detailsList.expandGroup(groupId);
            }
        }
    }

    @Override
    public String getTitle() {
        return "PackageDetailsFragment";
    }
}
