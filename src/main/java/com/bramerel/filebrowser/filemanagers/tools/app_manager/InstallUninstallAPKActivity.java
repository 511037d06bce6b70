/*
 * Works through a list of package entries, one per resume. Each onResume takes the last entry and
 * launches an install (action 1) or an uninstall (action 2); once the list is empty the activity
 * finishes. The list and action id come from the launching intent's bundle and survive recreation
 * through onSaveInstanceState.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;

import unnamed.BaseActivity;

public class InstallUninstallAPKActivity extends BaseActivity {

    private ArrayList<String> packageList;
    private int actionId;

    private void performAction(int actionId, String packagePath) {
        switch (actionId) {
            case 1:
                // The entry is removed before launching, so on the next resume the activity moves
                // on to the following entry instead of repeating this one. Any other action id
                // removes nothing.
                packageList.remove(packageList.size() - 1);
                FileUtils.installApkFromPath(this, packagePath);
                break;
            case 2:
                packageList.remove(packageList.size() - 1);
                FileUtils.uninstallPackage(this, packagePath);
                break;
        }
    }

    private void restoreState(Bundle data) {
        actionId = data.getInt("com.filemanager.explorer.tools.action_id_key");
        packageList = data.getStringArrayList("com.filemanager.explorer.tools.package_list_key");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the intent bundle supplies the state; after recreation the saved state
        // does, and it already reflects the entries removed so far.
        if (savedInstanceState == null) {
            restoreState(getIntent().getBundleExtra("com.filemanager.explorer.tools.install_uninstall_apk_activity"));
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (packageList.size() > 0) {
            performAction(actionId, packageList.get(packageList.size() - 1));
        } else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("com.filemanager.explorer.tools.package_list_key", packageList);
        outState.putInt("com.filemanager.explorer.tools.action_id_key", actionId);
    }

}
