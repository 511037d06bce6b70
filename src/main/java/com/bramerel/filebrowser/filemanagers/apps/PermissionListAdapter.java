/*
 * Lists the permissions a package requests, each row showing the label and description that the
 * PackageManager resolves. The list is built once in the constructor from
 * PackageInfo.requestedPermissions and never changes afterwards. Row ids are a seeded hash of the
 * permission name.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import unnamed.Logs;

public class PermissionListAdapter extends BaseAdapter {

    public final ImmutableList<PermissionInfo> permissions;
    public final LayoutInflater inflater;
    public final PackageManager packageManager;
    static final HashFunction ID_HASH = Hashing.murmur3_32(834797061);

    public PermissionListAdapter(Context context, PackageInfo packageInfo) {
        // A null PackageInfo fails right away with NullPointerException, before anything is
        // loaded.
        Preconditions.checkNotNull(packageInfo);

        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        permissions = loadPermissions(context, packageInfo);
    }

    public static ImmutableList<PermissionInfo> loadPermissions(Context context, PackageInfo packageInfo) {
        String[] requestedPermissions = packageInfo.requestedPermissions;
        // requestedPermissions is null when the PackageInfo carries no requested permissions. The
        // result is then an empty list, and the adapter shows no rows.
        if (requestedPermissions == null) {
            return ImmutableList.of();
        }
        PackageManager manager = context.getPackageManager();
        ImmutableList.Builder<PermissionInfo> builder = ImmutableList.builder();

        for (String requestedPermission : requestedPermissions) {
            try {
                builder.add(manager.getPermissionInfo(requestedPermission, 0));
            }
            catch (PackageManager.NameNotFoundException swallowed) {
                // A permission this device does not know is logged and skipped. The list can
                // therefore be shorter than the requested array, and list positions need not match
                // array indexes.
                Logs.error(PermissionListAdapter.class, swallowed, "Couldn't find permission ", requestedPermission, " skipping");
            }
        }
        return builder.build();
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public long getItemId(int i) {
        PermissionInfo permissionInfo = getItem(i);
        Hasher hasher = ID_HASH.newHasher();
        hasher.putUnencodedChars(permissionInfo.name);
        // The same permission name always hashes to the same 32-bit value, widened to long, so a
        // row keeps its id across rebuilds.
        return hasher.hash().asInt();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // In the platform two-line layout, text1 holds the label and text2 holds the
            // description.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        TextView permissionName = (TextView) convertView.findViewById(android.R.id.text1);
        TextView sublabel = (TextView) convertView.findViewById(android.R.id.text2);
        PermissionInfo permissionInfo = getItem(i);
        permissionName.setText(permissionInfo.loadLabel(packageManager));
        sublabel.setText(permissionInfo.loadDescription(packageManager));
        return convertView;
    }

    @Override
    public PermissionInfo getItem(int i) {
        return permissions.get(i);
    }
}
