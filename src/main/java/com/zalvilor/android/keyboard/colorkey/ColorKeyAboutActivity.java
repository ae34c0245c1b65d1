/*
 * Shows an about screen with the app's version and two actions: back, and opening the app's store
 * listing. onCreate builds the view, then init looks up the views and fills the title and version
 * text, then setListener wires the back and update rows to the activity's onClick. onClick sends
 * each click by view id, either to jumpToGoogle or to finish.
 */
package com.zalvilor.android.keyboard.colorkey;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;

public class ColorKeyAboutActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mBackLayout;
    private LinearLayout mUpdateLayout;
    private TextView mVersion;
    private TextView mTitleName;
    private ImageView mSubmitImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_key_about);
        init();
        setListener();
    }

    private void setListener() {
        mBackLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, because every findViewById here relies on the inflated
     * layout; a view missing from it would throw when its text or visibility is set.
     */
    private void init() {
        mBackLayout = ((RelativeLayout) findViewById(R.id.back_btn));
        mUpdateLayout = ((LinearLayout) findViewById(R.id.colorkeyabout_layout_update));
        mTitleName = ((TextView) findViewById(R.id.title_name));
        mVersion = ((TextView) findViewById(R.id.colorkeyabout_text_version));
        mTitleName.setText(getResources().getText(R.string.shop_side_bar_about));
        mVersion.setText(getVersionName());
        mSubmitImage = (ImageView) findViewById(R.id.submit_image);
        // The submit icon in the shared title bar is hidden on this screen.
        mSubmitImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in setListener reach this method; any other id falls
        // through the switch and does nothing.
        switch (v.getId()){
            case R.id.colorkeyabout_layout_update:
                jumpToGoogle();
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void jumpToGoogle() {
        String appPackageName = getPackageName();
        try {
            // Without a store app this throws ActivityNotFoundException, which falls through to
            // the Play Store web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // The https listing URL is the fallback for devices where nothing handles the market
            // scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Reads the installed package's versionName and prefixes it with "V", so a versionName of 2.1
     * is shown as "V2.1".
     */
    private String getVersionName(){
        String versionName = "";
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null or empty versionName returns an empty string, so the label shows nothing
            // rather than a bare prefix.
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "V"+versionName;
    }
}
