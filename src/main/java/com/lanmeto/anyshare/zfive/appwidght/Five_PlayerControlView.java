/*
 * A playback bar made of a position label, a seek bar and a duration label, inflated from one
 * layout. updatePlayback maps a position in milliseconds onto the seek bar's scale and shows both
 * times. updateTimeText goes the other way, turning seek bar progress into a time. formatTime
 * writes milliseconds as mm:ss and adds an hour prefix from one hour on.
 */
package com.lanmeto.anyshare.zfive.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Five_PlayerControlView extends LinearLayout {
    private TextView positionText;
    private SeekBar seekBar;
    private TextView durationText;
    private SimpleDateFormat timeFormat;

    public Five_PlayerControlView(Context context) {
        super(context);
        initViews();
    }

    public Five_PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public Five_PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout inside this LinearLayout, so
        // the lookups below find its children.
        View rootView = inflate(getContext(), R.layout.zfive_custom_playercontrol_view, this);
        positionText = (TextView) rootView.findViewById(R.id.tv_currentPosition);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_seekbar);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
    }

    public void updateTimeText(int duration, int playedPositon) {
        if (duration > 0) {
            // Here playedPositon is seek bar progress, not milliseconds. Example: duration 200000,
            // max 1000 and progress 250 give 50000 ms, shown as 00:50.
            positionText.setText(formatTime((playedPositon * duration) / seekBar.getMax()));
            durationText.setText(formatTime(duration));
        } else {
            positionText.setText("00:00");
            durationText.setText("00:00");
        }
    }

    /**
     * 更新UI
     *
     * @param playedPositon
     */
    public void updatePlayback(int playedPositon, int duration) {
        if (playedPositon > 0) {
            positionText.setText(formatTime(playedPositon));
        } else {
            positionText.setText("00:00");
        }

        // Example: max 1000, position 30000 and duration 120000 give 250. A duration of zero or
        // less gives 0 and skips the division.
        int progress = duration > 0 ? (seekBar.getMax() * playedPositon) / duration : 0;
        seekBar.setProgress(progress);

        if (duration > 0) {
            durationText.setText(formatTime(duration));
        } else {
            durationText.setText("00:00");
        }

    }

    /**
     * Description :  判断 seekbar是处于什么状态
     */
    @Override
    public boolean isPressed() {
        // This reports the seek bar's pressed state, not this layout's own state.
        return seekBar.isPressed();
    }

    /**
     * Description :  设置seekbar监听
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // A null listener is ignored, so the previously set listener stays in place.
        if (listener != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }

    }

    /**
     * Description :  设置缓冲进度
     */
    public void setSecondaryProgress(int secondaryProgress) {
        // Values of zero or less leave the current secondary progress unchanged.
        if (secondaryProgress > 0) {
            seekBar.setSecondaryProgress(secondaryProgress);
        }

    }


    @SuppressLint("SimpleDateFormat")
    private String formatTime(int ms) {
        // The formatter is created once and reused. With UTC set, new Date(ms) formats as elapsed
        // time with no local offset added.
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        String text = timeFormat.format(new Date(ms));
        // mm covers only the minutes within an hour, so whole hours go in front. Example: 3725000
        // ms gives "1:02:05".
        return ms >= 3600000 ? (ms / 3600000) + ":" + text : text;
    }
}
