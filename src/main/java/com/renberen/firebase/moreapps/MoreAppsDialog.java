/*
 * Shows an exit-style dialog holding either a loaded native ad or a shuffled grid of other apps,
 * with Yes and No buttons. show() first checks connectivity, the more-apps date gate from
 * AdsConfig, and that there is something to display. It then builds the dialog once, using the
 * native-ad layout when an ad is loaded and the app list otherwise. Button tints and the gift
 * image come from a numbered style, random unless fixed by setStyle. Colors and the gift image set
 * through the setters are applied after it and override it. Yes dismisses the dialog and finishes
 * the activity, while No cancels.
 */
package com.renberen.firebase.moreapps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renberen.firebase.FirebaseHelper;
import com.renberen.firebase.R;
import com.renberen.firebase.ads.NativeAds;
import com.renberen.firebase.model.MoreApp;

import java.util.List;
import java.util.Random;

public class MoreAppsDialog implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {
    private final Activity mActivity;
    private final List<MoreApp> mMoreApps;
    private final NativeAds mNativeAds;
    private AlertDialog mDialog;
    private MoreAppsAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * When true, show() picks a new style from 1 to 5 just before the first build; setStyle turns
     * this off.
     */
    private boolean isRandomStyle = true;
    /**
     * -1 means no style is applied, leaving the layout's own colors and gift. This only lasts
     * until build if random picking was turned off without calling setStyle.
     */
    private int mStyle = -1;
    /**
     * Created lazily, only for the delayed show used after switching from landscape.
     */
    private Handler mHandler;
    /**
     * These Integer fields are null until their setters run; null means keep whatever the style or
     * layout gives.
     */
    private Integer mGiftDrawable;
    private Integer mButtonBackgroundColor;
    private Integer mButtonTextColor;
    /**
     * Set only when the app-list layout is built, so it stays null for the native-ad dialog.
     */
    private MoreAppsAdapter mMoreAppsAdapter;

    public MoreAppsDialog(Activity activity, List<MoreApp> moreApps) {
        this.mActivity = activity;
        this.mMoreApps = moreApps;
        this.mNativeAds = new NativeAds(activity);
    }

    public MoreAppsDialog(Activity activity, String json) {
        this(activity, FirebaseHelper.getMoreAppsFromJson(activity, json));
    }

    public MoreAppsDialog(Activity activity) {
        this(activity, FirebaseHelper.getMoreApps(activity));
    }

    public boolean show() {
        // Returns false and builds nothing when offline, when the more-apps date has not yet
        // passed, or when there are neither apps nor a loaded ad.
        if (!FirebaseHelper.isOnline(mActivity)
                || !FirebaseHelper.getAdsConfig(mActivity).isShowMoreApps()
                || (mMoreApps.isEmpty() && !mNativeAds.isLoaded())) {
            return false;
        }

        int orientation = mActivity.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The dialog is shown in portrait; landscape is restored on cancel
        if (isLandscape) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The dialog and its style are built only on the first successful call. Style and color
        // setters called after that have no effect on the reused dialog.
        if (mDialog == null) {
            if (isRandomStyle) {
                mStyle = new Random().nextInt(5) + 1;
            }
            if (mNativeAds.isLoaded()) {
                bindNativeAdsDialog();
            } else {
                bindMoreAppsDialog();
            }
        } else if (mDialog.isShowing()) {
            // Already visible: report success without touching the cancel listener, reshuffling or
            // rotating back.
            return true;
        }

        // The cancel listener is reset on every show because the orientation can differ between
        // calls.
        if (isLandscape) {
            mDialog.setOnCancelListener(dialog ->
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        } else {
            mDialog.setOnCancelListener(null);
        }

        // In landscape, showing is delayed by 1000 ms so the dialog appears after the portrait
        // switch requested above rather than during it.
        showDialog(isLandscape ? 1000 : 0);
        return true;
    }

    private void bindNativeAdsDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_native_ads, null, false);
        FrameLayout flNativeAds = view.findViewById(R.id.fl_native_ads);
        MaterialButton btnYes = view.findViewById(R.id.btn_yes);
        MaterialButton btnNo = view.findViewById(R.id.btn_no);

        // If the ad cannot be bound into the frame, the app-list layout is built instead, and it
        // assigns mDialog itself.
        if (!mNativeAds.bind(flNativeAds, R.layout.admob_native_ad_view, R.layout.startapp_native_ad_view)) {
            bindMoreAppsDialog();
            return;
        }

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        if (mStyle != -1) {
            int buttonColor = mActivity.getResources().getIdentifier(
                    "ma_button_color_" + mStyle, "color", mActivity.getPackageName());
            btnYes.setBackgroundTintList(ContextCompat.getColorStateList(mActivity, buttonColor));
            btnNo.setBackgroundTintList(ContextCompat.getColorStateList(mActivity, buttonColor));
        }

        // Colors set through the setters are applied after the style tint, so they win over it.
        if (mButtonBackgroundColor != null) {
            btnYes.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
            btnNo.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
        }
        if (mButtonTextColor != null) {
            btnYes.setTextColor(mButtonTextColor);
            btnNo.setTextColor(mButtonTextColor);
        }

        // The native-ad layout has no gift image, so mGiftDrawable is ignored on this path.
        mDialog = new MaterialAlertDialogBuilder(mActivity).setView(view).create();
    }

    private void bindMoreAppsDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_more_apps, null, false);
        ImageView ivGift = view.findViewById(R.id.iv_gift);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        MaterialButton btnYes = view.findViewById(R.id.btn_yes);
        MaterialButton btnNo = view.findViewById(R.id.btn_no);

        // The adapter gets this dialog as its listener, so row clicks go through onItemClick
        // below.
        mMoreAppsAdapter = new MoreAppsAdapter(mMoreApps, this);
        recyclerView.setAdapter(mMoreAppsAdapter);
        recyclerView.setHasFixedSize(true);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        if (mStyle != -1) {
            ivGift.setImageResource(mActivity.getResources().getIdentifier(
                    "ma_gift_" + mStyle, "drawable", mActivity.getPackageName()));
            int buttonColor = mActivity.getResources().getIdentifier(
                    "ma_button_color_" + mStyle, "color", mActivity.getPackageName());
            btnYes.setBackgroundTintList(ContextCompat.getColorStateList(mActivity, buttonColor));
            btnNo.setBackgroundTintList(ContextCompat.getColorStateList(mActivity, buttonColor));
        }

        if (mButtonBackgroundColor != null) {
            btnYes.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
            btnNo.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
        }
        if (mButtonTextColor != null) {
            btnYes.setTextColor(mButtonTextColor);
            btnNo.setTextColor(mButtonTextColor);
        }
        // Applied last, so a custom gift replaces the style's gift.
        if (mGiftDrawable != null) {
            ivGift.setImageResource(mGiftDrawable);
        }

        mDialog = new MaterialAlertDialogBuilder(mActivity).setView(view).create();
        // A transparent window background leaves the inflated layout to supply all visible
        // background.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showDialog(long delayMillis) {
        if (mDialog == null || mDialog.isShowing()) return;

        if (mMoreAppsAdapter != null) {
            // Reshuffling on each show means a reopened app-list dialog shows a fresh draw of up
            // to six apps.
            mMoreAppsAdapter.shuffle();
        }
        if (delayMillis == 0) {
            mDialog.show();
        } else {
            if (mHandler == null) {
                // The no-argument Handler binds to the calling thread's looper, so show() must be
                // called on a thread with a looper, normally the UI thread.
                mHandler = new Handler();
            }
            mHandler.postDelayed(() -> mDialog.show(), delayMillis);
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    public void cancel() {
        if (mDialog != null) mDialog.cancel();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_yes) {
            // Dismissing rather than cancelling means the landscape-restoring cancel listener does
            // not run; the activity is finishing anyway.
            dismiss();
            mActivity.finish();
        } else {
            // Any other clicked view, here the No button, cancels, which restores landscape if
            // show() had switched to portrait.
            cancel();
        }
    }

    public void setOnItemClickListener(MoreAppsAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onItemClick(MoreApp moreApp) {
        // A listener set here replaces the default of opening the app's store page by package
        // name.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(moreApp);
        } else {
            FirebaseHelper.showAppFromMarket(mActivity, moreApp.getPackageName());
        }
    }

    public void setRandomStyle(boolean randomStyle) {
        this.isRandomStyle = randomStyle;
    }

    public void setGiftIcon(int giftDrawable) {
        this.mGiftDrawable = giftDrawable;
    }

    public void setButtonBackgroundColor(int color) {
        this.mButtonBackgroundColor = color;
    }

    public void setButtonBackgroundColorRes(int colorRes) {
        // Resolves the color resource to a color int immediately, so the value is fixed at call
        // time.
        setButtonBackgroundColor(ContextCompat.getColor(mActivity, colorRes));
    }

    public void setButtonTextColor(int color) {
        this.mButtonTextColor = color;
    }

    public void setButtonTextColorRes(int colorRes) {
        setButtonTextColor(ContextCompat.getColor(mActivity, colorRes));
    }

    public void setStyle(int style) {
        // Fixes the style number and stops random picking. Only 1 to 5 have matching resources in
        // KeepResources.
        this.isRandomStyle = false;
        this.mStyle = style;
    }

    public void destroyAds() {
        // Only the native ad is released; an open dialog is left as is and needs dismiss
        // separately.
        mNativeAds.destroy();
    }
}
