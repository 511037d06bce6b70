/*
 * Parses the promoted-app JSON supplied by AdsUtil into the shared static list, then shows a
 * DialogMoreApp for a randomly chosen app that isn't installed yet, but only when the dismiss
 * counter is even. showMoreApp fills the list and calls showDataMore. The dialog reads the same
 * list by index, so the list has to stay filled while a dialog is open.
 */
package com.veldalor.esexplorer.more;

import android.app.Activity;
import android.util.Log;

import com.veldalor.esexplorer.AdsUtil;
import com.veldalor.esexplorer.ToolsAll;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotesMoreApp {
    /**
     * Most recently created dialog; replaced on each successful pick.
     */
    public static DialogMoreApp mDialogMoreApp;
    /**
     * Shared and static. showMoreApp clears it and adds the parsed entries again on each
     * call.
     */
    public static ArrayList<MoreApp> listMoreAppp = new ArrayList<>();

    public static void showMoreApp(Activity mActivity) {
        try {
            String more_app = AdsUtil.getDataMoreApp(mActivity);
            // The string "-1" marks absent data; anything else must be a JSON object with an
            // "apps" array.
            if (!more_app.equals("-1")) {
                JSONObject mainjsonobject = new JSONObject(more_app);
                JSONArray jsArray = mainjsonobject.getJSONArray("apps");
                int size = jsArray.length();
                Log.e("PromoDebug", "List more app: " + size);
                // Clearing happens after the outer object and array parse, so malformed top-level
                // JSON keeps the previous entries, while a bad element mid-loop leaves only the
                // entries parsed before it.
                listMoreAppp.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsArray.getJSONObject(i);
                    // getString throws JSONException for a missing key, which aborts the loop and
                    // skips showDataMore.
                    String pkm = object.getString("pkm");
                    String name = object.getString("title");
                    String linkIcon = object.getString("icon");
                    String des = object.getString("des");
                    String linkBanner = object.getString("cover");
                    String priority = object.getString("priority");
                    MoreApp moreApp = new MoreApp(pkm, linkIcon, des, linkBanner, name, Integer.parseInt(priority));
                    listMoreAppp.add(moreApp);
                }
                if (listMoreAppp.size() > 1) {
                    Log.e("PromoDebug", "List more app: " + listMoreAppp.get(1).getName());
                }
                showDataMore(mActivity);
            } else {
                Log.e("PromoDebug", "No param more_app");
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("PromoDebug", ex.getMessage());
        }
    }

    public static void showDataMore(Activity activity) {
        // Shows only on counts 0 and 2, since the counter cycles 0 to 3.
        if (CountShowMoreApp.getCount(activity) % 2 == 0) {
            if (activity != null) {
                if (listMoreAppp != null && listMoreAppp.size() > 0) {
                    // Stop when every listed app is already installed, otherwise the retry never ends
                    boolean hasNotInstalled = false;
                    for (MoreApp app : listMoreAppp) {
                        if (!ToolsAll.checkInstalled(app.getPkm(), activity)) {
                            hasNotInstalled = true;
                            break;
                        }
                    }
                    if (!hasNotInstalled) {
                        return;
                    }
                    int sizee = listMoreAppp.size();
                    // Uniform index from 0 to sizee-1; sizee is at least 1 here, so nextInt won't
                    // throw.
                    int random = new Random().nextInt(sizee);
                    if (!ToolsAll.checkInstalled(listMoreAppp.get(random).getPkm(), activity)) {
                        Log.e("PromoDebug", "showMore");
                        mDialogMoreApp = new DialogMoreApp(activity, random);
                        mDialogMoreApp.show();
                    } else {
                        // The random pick was installed, so recurse and pick again; the scan above
                        // ensures at least one candidate exists, but each retry is random, so the
                        // number of calls isn't fixed.
                        showDataMore(activity);
                    }
                } else {
                    Log.e("PromoDebug", "list null");
                }
            } else {
                Log.e("PromoDebug", "activity null");
            }
        }
    }
}
