/*
 * Shows a five-star rating dialog whose layout and views are looked up by resource name at
 * runtime, then routes the user by the star tapped: one to three stars open an email chooser for
 * feedback, and four or five open the app's store listing. The static show helpers decide whether
 * to build the dialog. They consult a boolean in the SHOW_RATE preferences, which isShowRate reads
 * and setRateYesOrNo clears once a limited dialog gets a tap. showDialogRateBack also requires the
 * counter kept by CountShowMoreApp to be even.
 */
package com.veldalor.esexplorer.dialog_rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.veldalor.esexplorer.more.CountShowMoreApp;

import java.util.ArrayList;

public class RateDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Host activity, cast from the constructor's context; it supplies resources and the package
     * name for lookups and store URIs, and it starts the outgoing intents.
     */
    public Activity activity;
    private ImageView imgOneStar;
    private ImageView imgTwoStar;
    private ImageView imgThreeStar;
    private ImageView imgFourStar;
    private ImageView imgFiveStar;

    /**
     * Star views in order one to five; setImageViewRate relies on this order, since list index i
     * is star i+1.
     */
    private ArrayList<ImageView> arrImages = new ArrayList<ImageView>();

    /**
     * When true, any star tap stores false in the show flag, so the flag-gated helpers won't show
     * the dialog again.
     */
    private boolean isLimit = false;


    /**
     * The context must be an Activity or the cast throws ClassCastException; all view setup runs
     * here, before show().
     */
    public RateDialog(Context context, boolean isLimit) {
        super(context);
        activity = (Activity) context;
        this.isLimit = isLimit;
        initView();
    }

    private void initView() {
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(activity.getResources().getIdentifier("dialog_rate_for_app","layout",activity.getPackageName()));

        imgOneStar = findViewById(activity.getResources().getIdentifier("img_one_star","id",activity.getPackageName()));
        imgTwoStar = findViewById(activity.getResources().getIdentifier("img_two_star","id",activity.getPackageName()));
        imgThreeStar = findViewById(activity.getResources().getIdentifier("img_three_star","id",activity.getPackageName()));
        imgFourStar = findViewById(activity.getResources().getIdentifier("img_four_star","id",activity.getPackageName()));
        imgFiveStar = findViewById(activity.getResources().getIdentifier("img_five_star","id",activity.getPackageName()));

        arrImages.add(imgOneStar);
        arrImages.add(imgTwoStar);
        arrImages.add(imgThreeStar);
        arrImages.add(imgFourStar);
        arrImages.add(imgFiveStar);

        // This dialog is the single listener for all five stars and tells them apart by view id in
        // onClick.
        for (int i = 0; i < arrImages.size(); i++) {
            arrImages.get(i).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Indices passed to setImageViewRate are zero-based, so the third star passes 2 and fills
        // three stars; three or fewer stars lead to feedback, four or five to the store.
        if (v.getId() == imgOneStar.getId()) {
            setImageViewRate(0);
            startFeedback();
        } else if (v.getId() == imgTwoStar.getId()) {
            setImageViewRate(1);
            startFeedback();
        } else if (v.getId() == imgThreeStar.getId()) {
            setImageViewRate(2);
            startFeedback();
        } else if (v.getId() == imgFourStar.getId()) {
            setImageViewRate(3);
            startRate();
        } else if (v.getId() == imgFiveStar.getId()) {
            setImageViewRate(4);
            startRate();
        }

    }

    public static void showDialogRate(Activity activity,boolean isLimit) {
        Log.e("count", "showDialogRate");
        // Limited path: shown only while the stored flag is still true, and dismissing it ends the
        // process with System.exit(0); the listener is attached after show() but is only read on
        // dismiss.
        if (isShowRate(activity) && isLimit) {
            RateDialog aa = new RateDialog(activity, isLimit);
            aa.show();
            aa.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.e("count", "dimissDialogRate");
                    System.exit(0);

                }
            });
        }

        // Unlimited path ignores the stored flag, so this dialog appears on every call and its
        // taps leave the flag unchanged.
        if (!isLimit) {
            RateDialog bb = new RateDialog(activity, isLimit);
            bb.show();

        }

    }

    public static void showDialogRateBack(Activity activity) {
        // The counter cycles 0 to 3, so this shows only on counts 0 and 2, and not at all once the
        // flag is false.
        if (isShowRate(activity) && CountShowMoreApp.getCount(activity) % 2 == 0) {
            RateDialog aa = new RateDialog(activity, true);
            aa.show();
        }
    }

    /**
     * Example: selectIndex 3 gives indices 0 to 3 the selected drawable and index 4 the unselected
     * one.
     */
    private void setImageViewRate(int selectIndex) {
        for (int i = 0; i < arrImages.size(); i++) {
            if (i <= selectIndex) {
                arrImages.get(i).setImageResource(activity.getResources().getIdentifier("ic_star_select","drawable",activity.getPackageName()));
            } else {
                arrImages.get(i).setImageResource(activity.getResources().getIdentifier("ic_star_unselect","drawable",activity.getPackageName()));
            }
        }
    }

    private void startRate() {
        if (isLimit) {
            setRateYesOrNo(activity);
        }
        // The 500 ms delay keeps the filled stars on screen before the store opens; the Handler
        // binds to the calling thread's Looper, here the main thread delivering the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id="+activity.getPackageName()));
                // The market: scheme needs an app that handles it; without one
                // ActivityNotFoundException is thrown and the store's web page is opened instead.
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+activity.getPackageName())));
                }
                // Dismissing here also fires the System.exit listener when the dialog came from
                // the limited path of showDialogRate.
                dismiss();

            }
        }, 500);



    }

    private void startFeedback() {
        if (isLimit) {
            setRateYesOrNo(activity);
        }

        // Unlike startRate, this leaves the dialog open after the chooser starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/email");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Office Editor");
                activity.startActivity(Intent.createChooser(Email, "Send Feedback :"));
            }
        }, 500);
    }

    public static void setRateYesOrNo(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                "SHOW_RATE", Activity.MODE_PRIVATE).edit();
        // commit writes synchronously, so the flag is stored before the delayed intent runs.
        editor.putBoolean("RATE_FOR_APP", false);
        editor.commit();
    }

    public static boolean isShowRate(Activity activity) {
        SharedPreferences pre = activity.getSharedPreferences("SHOW_RATE",
                Activity.MODE_PRIVATE);
        // Defaults to true, so the dialog is eligible until setRateYesOrNo stores false.
        boolean isShow = pre.getBoolean("RATE_FOR_APP", true);
        return isShow;
    }

}
