/*
 * Holds a dialog with two buttons and lets callers register a rate handler and a later handler
 * before showing it. The setters only store the listeners, and showDialog attaches them to the
 * buttons, so they must be set before showing.
 */
package com.stone.wechatcleaner.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.stone.wechatcleaner.R;

/**
 * Wraps an AlertDialog built from a custom layout. It cannot be cancelled by back or by an outside
 * touch, so it closes only through dismissDialog().
 */
public class ScoreDialog {
    private final Button positiveButton;
    private final Button negativeButton;
    private final AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ScoreDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_score_dialog,
                null, false);
        positiveButton = (Button) view.findViewById(R.id.bt_positive_score_dialog);
        negativeButton = (Button) view.findViewById(R.id.bt_negative_score_dialog);
        // The custom layout becomes the dialog's whole content, styled by WrapperDialogStyle.
        dialog = new AlertDialog.Builder(context, R.style.WrapperDialogStyle)
                .setView(view)
                .setCancelable(false)
                .create();
    }

    public void showDialog() {
        // A null listener leaves any earlier one attached, and a listener set after showing waits
        // for the next showDialog call.
        if (positiveListener != null) {
            positiveButton.setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            negativeButton.setOnClickListener(negativeListener);
        }
        dialog.show();
    }

    public void setOnRateClickListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void setOnLaterClickListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }
}
