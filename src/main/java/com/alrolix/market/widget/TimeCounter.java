/*
 * Counts down and writes the remaining time, less five seconds, into an optional TextView through
 * the format string; on finish it shows the installing text and hands the view and package name to
 * the listener. setTextView can bind a view before or after the timer starts, because it replays
 * the last text written.
 */
package com.alrolix.market.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.alrolix.game.R;

public class TimeCounter extends CountDownTimer {
    private TextView view;
    private OnFinishListener listener;
    private int currentTime;
    private String text;
    private String currentText = "安装中";
    private String pkgName;

    public TimeCounter(long millisInFuture, long countDownInterval, String text, String pkgName) {
        super(millisInFuture, countDownInterval);
        this.text = text;
        this.pkgName = pkgName;
    }

    public void setTextView(TextView view) {
        this.view = view;
        if (this.view != null && currentText != null) {
            this.view.setText(currentText);
        }
    }

    public void setOnFinishListener(OnFinishListener l) {
        listener = l;
    }

    @Override
    public void onFinish() {
        if (view != null) {
            view.setText(R.string.installing);
            listener.onFinishAction(view, pkgName);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: with 12400 ms left this gives 12, so text is formatted with "7s"; once 5 or
        // fewer seconds remain, the last text shown stays.
        currentTime = (int) (millisUntilFinished / 1000);
        if (currentTime > 5) {
            currentText = String.format(text, (currentTime - 5) + "s");
            if (view != null) {
                view.setText(currentText);
            }
        }
    }

    public interface OnFinishListener {
        public void onFinishAction(TextView view, String pkgName);
    }
}
