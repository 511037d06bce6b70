/*
 * Persists a counter under NUMER_DISSMISS in preferences named after the package and advances it
 * cyclically through 0, 1, 2, 3. RateDialog and RemotesMoreApp show their dialogs only when the
 * value is even.
 */
package com.veldalor.esexplorer.more;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class CountShowMoreApp {
    public static int getCount(Activity mActivity) {
        SharedPreferences pre = mActivity.getSharedPreferences(
                mActivity.getPackageName(), Activity.MODE_PRIVATE);
        int count = pre.getInt("NUMER_DISSMISS", 0);
        return count;
    }

    public static void setCount(Activity mActivity, int numberCount) {
        SharedPreferences.Editor editor = mActivity
                .getSharedPreferences(mActivity.getPackageName(),
                        Activity.MODE_PRIVATE).edit();
        editor.putInt("NUMER_DISSMISS", numberCount);
        editor.commit();
    }

    public static void countToShowDialog(Activity mActivity) {
        int count = getCount(mActivity);
        Log.e("Count: ", count + "");
        // Wraps after 3: for example 2 becomes 3, then 3 resets to 0, so the parity flips on every
        // call.
        if (count < 3) {
            count = count + 1;
            setCount(mActivity, count);
        } else {
            Log.e("Count: ", count + "else");
            setCount(mActivity, 0);
        }
    }

}
