/*
 * Displays one promoted app from the static list in RemotesMoreApp, chosen by the index given at
 * construction. onCreate resolves the layout and views by name through ToolsAll and then fills
 * them with the entry's title, description and Picasso-loaded images. It also wires the install
 * button to a store launch for that entry's package. A failure while filling, such as an index
 * outside the list, is caught and logged, leaving the dialog shown without its content.
 */
package com.veldalor.esexplorer.more;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldalor.esexplorer.ToolsAll;
import com.squareup.picasso.Picasso;

public class DialogMoreApp extends Dialog {
    private Activity mContext;
    private TextView txt_title_app;
    private TextView txt_shortdes_app;
    private Button btn_ad_call_to_action;
    private ImageView icon_ads;
    private ImageView imv_cover;
    private ImageView btn_close_ads;
    /**
     * Index into RemotesMoreApp.listMoreAppp; stays 0 when the one-argument constructor is used.
     */
    private int random;

    public DialogMoreApp(Activity context, int random) {
        super(context);
        this.mContext = context;
        this.random = random;
    }

    public DialogMoreApp(Activity context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Runs on the first show(), so the list entry is read then, not at construction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be removed before setContentView sets the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ToolsAll.getIdLayout(mContext,  "dialog_popup_more_apps_remote"));
        // Full width with a transparent window background, so only the layout's own drawing is
        // visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        txt_title_app = (TextView) findViewById(ToolsAll.findViewId(mContext,"txt_title_app"));
        txt_shortdes_app = (TextView) findViewById(ToolsAll.findViewId(mContext,"txt_shortdes_app"));
        btn_ad_call_to_action = (Button) findViewById(ToolsAll.findViewId(mContext,"btn_ad_call_to_action"));
        icon_ads = (ImageView) findViewById(ToolsAll.findViewId(mContext,"icon_ads"));
        imv_cover = (ImageView) findViewById(ToolsAll.findViewId(mContext,"imv_cover"));
        btn_close_ads = (ImageView) findViewById(ToolsAll.findViewId(mContext,"btn_close_ads"));
        ToolsAll.setFontForTextView(mContext, txt_title_app);
        ToolsAll.setFontForTextView(mContext, txt_shortdes_app);
        ToolsAll.setFontForButon(mContext, btn_ad_call_to_action);
        btn_close_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setupMoreApp(random);

    }

    /**
     * Each field re-reads the list at index; on an empty or shorter list, get throws
     * IndexOutOfBoundsException, which the catch below logs and swallows.
     */
    private void setupMoreApp(final int index) {
        try {
            Log.e("PromoDebug", RemotesMoreApp.listMoreAppp.get(index).getName() + " index: " + index);
            txt_title_app.setText(RemotesMoreApp.listMoreAppp.get(index).getName());
            txt_shortdes_app.setText(RemotesMoreApp.listMoreAppp.get(index).getDes());
            btn_ad_call_to_action.setText("Install Now");

            // Picasso loads both images asynchronously, so they can appear after the text.
            Picasso.with(mContext).load(RemotesMoreApp.listMoreAppp.get(index).getLinkBanner()).into(imv_cover);
            Picasso.with(mContext).load(RemotesMoreApp.listMoreAppp.get(index).getLinkIcon()).into(icon_ads);
            imv_cover.setVisibility(View.VISIBLE);

            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The entry is looked up again at click time, so if showMoreApp refilled the
                    // list in between, the launched package can differ from the one displayed.
                    ToolsAll.launchToMaketAppPro(mContext, RemotesMoreApp.listMoreAppp.get(index).getPkm());
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("PromoDebug Exception: " + e.getMessage());
        }
    }


}
