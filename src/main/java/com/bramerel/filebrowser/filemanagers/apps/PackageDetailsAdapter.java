/*
 * Builds the two-level list on the package details screen. Each DetailsGroup constant is one
 * group, and the groups' positions follow DetailsGroup.values() order, so APP_INFO is group 0 and
 * PERMISSIONS is group 1. When the adapter is constructed, each constant creates its child Adapter
 * once from the PackageInfo, and the adapter keeps them in an EnumMap. Every child call resolves
 * the group position to its constant and delegates to that group's adapter. Attribute rows are
 * InfoItem objects shown by InfoListAdapter, and permission rows come from PermissionListAdapter.
 * Each child view is tagged with the group that built it, so a recycled view is reused only within
 * that group.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.EnumMap;

import unnamed.BaseActivity;
import unnamed.Logs;

final class PackageDetailsAdapter extends BaseExpandableListAdapter {
    public final LayoutInflater inflater;
    /**
     * Filled once in the constructor with one adapter for every DetailsGroup, so a lookup by group
     * never misses.
     */
    final EnumMap<DetailsGroup, Adapter> groupAdapters;

    public PackageDetailsAdapter(BaseActivity baseActivity, PackageInfo packageInfo) {
        inflater = baseActivity.getLayoutInflater();
        groupAdapters = DetailsGroup.createAdapters(baseActivity, packageInfo);
    }


    /**
     * Goes through getGroup, so a position outside 0 to values().length - 1 throws
     * ArrayIndexOutOfBoundsException instead of returning null.
     */
    public Adapter getAdapterForGroup(int groupId) {
        return groupAdapters.get(getGroup(groupId));
    }

    @Override
    public Object getChild(int i, int i1) {
        Adapter adapter = getAdapterForGroup(i);
        return adapter.getItem(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        Adapter adapter = getAdapterForGroup(i);
        return adapter.getItemId(i1);
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup parent) {
        DetailsGroup childGroup = getGroup(i);
        // The two groups inflate different row layouts (list_item_info and simple_list_item_2), so
        // a view from the other group is dropped rather than given to an adapter whose
        // findViewById calls would not find their ids.
        if (convertView != null) {
            Object viewTag = convertView.getTag();
            if (childGroup != viewTag) {
                Logs.verbose(this, "child view isn't the appropriate group. Throwing away childGroup: ", childGroup, " view tag: ", viewTag);
                convertView = null;
            }
        }
        Adapter adapter = getAdapterForGroup(i);
        View view = adapter.getView(i1, convertView, parent);
        // The tag is what the check above compares against the next time this view is recycled.
        view.setTag(childGroup);
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        Adapter adapter = getAdapterForGroup(i);
        return adapter.getCount();
    }

    @Override
    public int getGroupCount() {
        return DetailsGroup.values().length;
    }

    @Override
    public long getGroupId(int i) {
        DetailsGroup[] groups = DetailsGroup.values();
        // The enum constant's hashCode stays the same for the life of the process, which is what
        // hasStableIds promises for groups.
        return (long) groups[i].hashCode();
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup parent) {
        // A recycled view that is not the group container layout is discarded, because its tag
        // would not hold the title TextView.
        if (convertView != null && convertView.getId() != R.id.group_container) {
            Logs.verbose(this, "Passed view is not a group view. Throwing away");
            convertView = null;
        }
        TextView titleView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.package_group, parent, false);
            titleView = (TextView) convertView.findViewById(R.id.title);
            // Caches the title view in the tag so that reused group views skip findViewById.
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }

        DetailsGroup group = getGroup(i);
        titleView.setText(group.titleRes);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public DetailsGroup getGroup(int i) {
        return DetailsGroup.values()[i];
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Each constant supplies its own createAdapter, and createAdapters calls them in declaration
     * order.
     */
    enum DetailsGroup implements AdapterFactory {
        APP_INFO(R.string.app_info) {
            @Override
            public Adapter createAdapter(Context context, PackageInfo p2) {
                ApplicationInfo applicationInfo = p2.applicationInfo;
                long apkSize = 0;

                // The size is read from the metadata entry that PackageLoader writes. If
                // applicationInfo or metaData is null, the size stays 0 and is still passed to
                // FileUtils.formatBytes for display.
                if (applicationInfo != null && (applicationInfo.metaData != null)) {
                    apkSize = p2.applicationInfo.metaData.getLong("com.filemanager.explorer.APK_SIZE", 0);
                }

                InfoItem[] infos = new InfoItem[]{
                        new InfoItem(R.string.package_name, p2.packageName),
                        new InfoItem(R.string.version, p2.versionName),
                        new InfoItem(R.string.file_size, FileUtils.formatBytes(apkSize, true))
                        };

                return new InfoListAdapter(LayoutInflater.from(context), infos);
            }
        },
        PERMISSIONS(R.string.permissions) {
            @Override
            public Adapter createAdapter(Context context, PackageInfo p2) {
                return new PermissionListAdapter(context, p2);
            }
        };

        public final int titleRes;

        DetailsGroup(int title) {
            titleRes = title;
        }


        public static EnumMap<DetailsGroup, Adapter> createAdapters(Context context, PackageInfo info) {
            EnumMap<DetailsGroup, Adapter> adapters = new EnumMap<>(DetailsGroup.class);

            for (DetailsGroup detailsGroup : DetailsGroup.values()) {
                adapters.put(detailsGroup, detailsGroup.createAdapter(context, info));
            }
            return adapters;
        }
    }

    interface AdapterFactory {

        Adapter createAdapter(Context context, PackageInfo paramPackageInfo);
    }

    static final class InfoItem {
        /**
         * A seeded 32-bit murmur3 hash, so an item's id depends only on its name resource and its
         * description text.
         */
        static final HashFunction ATTRIBUTE_HASH = Hashing.murmur3_32(166158089);

        public final int nameResId;
        public final String description;

        public InfoItem(int resId, String description) {
            nameResId = resId;
            // A null or empty description is replaced by the package_act_none string, so
            // description is never null or empty afterwards.
            this.description = Strings.isNullOrEmpty(description) ? ResourceStrings.getString(R.string.package_act_none) : description;
        }

        /**
         * Mixes nameResId and then the description characters. Two items with the same resource
         * and the same text get the same hash and therefore the same row id.
         */
        @Override
        public int hashCode() {
            Hasher hasher = ATTRIBUTE_HASH.newHasher();
            hasher.putInt(nameResId);
            hasher.putUnencodedChars(description);
            return hasher.hash().asInt();
        }
    }

    static class InfoListAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final InfoItem[] infos;

        public InfoListAdapter(LayoutInflater inflater, InfoItem[] infos) {
            this.inflater = inflater;
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos.length;
        }

        @Override
        public long getItemId(int position) {
            InfoItem info = getItem(position);
            // The item's 32-bit content hash, widened to long.
            return info.hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates only when there is nothing to reuse. A recycled view is assumed to be a
            // list_item_info row, which the group-tag check in getChildView ensures.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_info, parent, false);
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.attribute_name);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.attribute_description);
            InfoItem info = getItem(i);

            nameView.setText(info.nameResId);
            descriptionView.setText(info.description);
            return convertView;
        }

        @Override
        public InfoItem getItem(int i) {
            return infos[i];
        }
    }
}
