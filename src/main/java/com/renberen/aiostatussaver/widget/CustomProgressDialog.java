/*
 * Wraps a non-cancelable AlertDialog around an inflated layout that holds a CustomProgressBar plus
 * percent and count labels. Max and progress go to the bar, and the labels are kept in step. The
 * optional Cancel button's handler is attached on the first show(), since AlertDialog.getButton
 * returns null before the dialog is shown. That handler asks the OnCancelListener whether the
 * dialog may close. A false answer disables the button, and setNegativeEnabled can turn it back
 * on.
 */
package com.renberen.aiostatussaver.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renberen.aiostatussaver.R;

public class CustomProgressDialog {
    private final AlertDialog mAlertDialog;
    private final CustomProgressBar mCustomProgressBar;
    private final TextView mTvPercent;
    private final TextView mTvCurrent;
    private OnCancelListener mOnCancelListener;
    private Button mNegativeButton;

    public CustomProgressDialog(Context context, boolean showCancelButton) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null, false);
        mCustomProgressBar = root.findViewById(R.id.custom_progress_bar);
        mTvPercent = root.findViewById(R.id.tv_percent);
        mTvCurrent = root.findViewById(R.id.tv_current);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context)
                .setView(root)
                .setCancelable(false);
        // The button gets a null listener here; show() replaces its click handling so closing goes
        // through mOnCancelListener.
        if (showCancelButton) builder.setNegativeButton(R.string.cancel, null);
        mAlertDialog = builder.create();
    }

    public void setTitle(CharSequence title) {
        mAlertDialog.setTitle(title);
    }

    public void setTitle(int title) {
        mAlertDialog.setTitle(title);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setOnShowListener(@Nullable DialogInterface.OnShowListener onShowListener) {
        mAlertDialog.setOnShowListener(onShowListener);
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        mAlertDialog.setOnDismissListener(listener);
    }

    public void setMax(long max) {
        mCustomProgressBar.setMax(max);
    }

    public long getTimeMillis() {
        return mCustomProgressBar.getMax();
    }

    public long getMax() {
        return mCustomProgressBar.getMax();
    }

    public void setProgress(long progress) {
        // Values outside 0..max are ignored, leaving the bar and labels unchanged. Example: max
        // 200 and progress 50 show "25%" and "50/200". The percent uses integer division, so 1 of
        // 3 shows "33%".
        if (progress >= 0 && progress <= mCustomProgressBar.getMax()) {
            mCustomProgressBar.setProgress(progress);
            mTvPercent.setText(progress * 100 / mCustomProgressBar.getMax() + "%");
            mTvCurrent.setText(progress + "/" + mCustomProgressBar.getMax());
        }
    }

    public long getProgress() {
        return mCustomProgressBar.getProgress();
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    public void cancel() {
        mAlertDialog.cancel();
    }

    public void show() {
        mAlertDialog.show();
        // Runs only on the first show(); later calls keep the handler already attached.
        if (mNegativeButton == null) {
            mNegativeButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (mNegativeButton != null) {
                // The listener decides whether the dialog may close right away
                mNegativeButton.setOnClickListener(v -> {
                    if (mOnCancelListener != null) {
                        // true closes the dialog now. false disables the button so further taps do
                        // nothing until the caller re-enables it or closes the dialog itself.
                        if (mOnCancelListener.onCancel()) {
                            mAlertDialog.cancel();
                        } else {
                            mNegativeButton.setEnabled(false);
                        }
                    } else {
                        mAlertDialog.cancel();
                    }
                });
            }
        }
    }

    public void setNegativeEnabled(boolean enable) {
        if (mNegativeButton != null) {
            mNegativeButton.setEnabled(enable);
        }
    }

    public interface OnCancelListener {
        /**
         * Return true to let the dialog close immediately, false to keep it open with the Cancel
         * button disabled.
         */
        boolean onCancel();
    }
}
