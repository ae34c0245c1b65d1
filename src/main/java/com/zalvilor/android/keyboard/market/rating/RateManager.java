/*
 * Decides when to offer a rating dialog and shows it. The download counter, the start counter and
 * the have_rated flag live in SharedPreferencesUtils, and a separate show-rate flag lives in a
 * FilePreference. The download-triggered and start-triggered entry points all end in showRating,
 * which reuses one builder and creates a new dialog only when none is showing. The rate button
 * sets both flags and opens the store page for the app's own package.
 */
package com.zalvilor.android.keyboard.market.rating;

import android.app.Activity;
import android.view.View;

import com.zalvilor.android.keyboard.preference.FilePreference;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.FilePreferenceUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.utils.ViewUtils;
import com.zalvilor.android.keyboard.view.RateDialog;

public class RateManager {
    private static RateManager mRateManager;
    private RateDialog.Builder dialogBuilder;
    private RateDialog rateDialog;

    public static RateManager getRateInstance() {
        if (mRateManager == null) {
            mRateManager = new RateManager();
        }
        return mRateManager;
    }

    private RateManager() {
    }

    /**
     * Offers the dialog only when the app has been live at least 3 days, has not been rated, and
     * the file flag is unset. The counter then rises once per call and triggers on 5, 10, 15, 20,
     * 30, 40 and so on. It returns true only when a dialog was actually created.
     */
    public boolean isShowRatingForDownload(final Activity context) {
        FilePreference filePreference = (FilePreference) FilePreferenceUtil.getFilePreferenceObj();
        if (filePreference != null) {
            if (FilePreferenceUtil.getAPPLiveDay(filePreference) >= 3) {
                if (!(boolean) SharedPreferencesUtils.get("have_rated", false)) {
                    if (FilePreferenceUtil.getIsShowRate(filePreference)) {
                        return false;
                    }
                    int times = (int) SharedPreferencesUtils.get("resource_download_times", 0);
                    times++;
                    SharedPreferencesUtils.put("resource_download_times", times);

                    if (times % 10 == 0 || times == 5 || times == 15) {
                        return showRating(context);
                    }
                } else {
                    // When have_rated is already set, the file flag is brought in line with it.
                    if (!FilePreferenceUtil.getIsShowRate(filePreference)) {
                        FilePreferenceUtil.setIsShowRate(filePreference, true);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the dialog at once when there is no FilePreference. Otherwise it uses the same rated
     * and flag checks without the live-day or count rules, though it still increments the counter.
     */
    public boolean showRatingForDownload(final Activity context) {
        FilePreference filePreference = (FilePreference) FilePreferenceUtil.getFilePreferenceObj();
        if (filePreference == null) {
            return showRating(context);
        }

        if (!(boolean) SharedPreferencesUtils.get("have_rated", false)) {
            if (FilePreferenceUtil.getIsShowRate(filePreference)) {
                return false;
            }
            int times = (int) SharedPreferencesUtils.get("resource_download_times", 0);
            times++;
            SharedPreferencesUtils.put("resource_download_times", times);
            return showRating(context);
        } else {
            if (!FilePreferenceUtil.getIsShowRate(filePreference)) {
                FilePreferenceUtil.setIsShowRate(filePreference, true);
            }
        }
        return false;
    }


    /**
     * Returns false when the activity is detached or a dialog is already showing, so two dialogs
     * never stack.
     */
    private boolean showRating(final Activity context) {
        if (ViewUtils.currentContextIsUnAttach(context)) {
            return false;
        }
        if (dialogBuilder == null) {
            dialogBuilder = new RateDialog.Builder();
        }

        if (rateDialog == null || !rateDialog.isShowing()) {
            TLogUtils.getInstance(context).addEvent("review_dialog", "show", "show");
            rateDialog = dialogBuilder.create(context);
            rateDialog.show();
            dialogBuilder.starAnim();
            // Both listeners are attached after show and read the rateDialog field at click time,
            // so they dismiss whichever dialog it holds then.
            dialogBuilder.setLaterOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    TLogUtils.getInstance(context).addEvent("review_dialog", "cancel", "click");
                }
            });

            dialogBuilder.setRateOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both flags stops the download paths and the start path from offering
                    // the dialog again.
                    SharedPreferencesUtils.put("have_rated", true);
                    FilePreferenceUtil.setIsShowRate(true);
                    TLogUtils.getInstance(context).addEvent("review_dialog", "rate", "click");
                    TLogUtils.getInstance(context).addEvent("profile_event", "rate", "click");
                    AppUtils.visitGoogle(context,context.getPackageName());
                    rateDialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Shows the rating dialog on every third app start; after the ninth start it is no longer offered.
     */
    public void isShowRatingForStar(final Activity context) {
        // Example: starts 3 and 6 show the dialog. Start 9 sets have_rated and still shows once,
        // because 9 % 3 is 0.
        if (!(boolean) SharedPreferencesUtils.get("have_rated", false)) {
            int starts = (int) SharedPreferencesUtils.get("app_start_times", 0);
            starts++;
            SharedPreferencesUtils.put("app_start_times", starts);
            if (starts >= 9) {
                SharedPreferencesUtils.put("have_rated", true);
            }
            if (starts % 3 == 0) {
                showRating(context);
            }
        }
    }


    /**
     * Clears only the singleton reference and leaves any open dialog alone; the next
     * getRateInstance builds a fresh instance with no builder or dialog.
     */
    public void releasDialog() {
        mRateManager = null;
    }


}
