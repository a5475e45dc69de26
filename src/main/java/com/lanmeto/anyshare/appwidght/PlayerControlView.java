/*
 * A row holding a current-time label, a seek bar and a duration label, inflated into this layout
 * by every constructor. The update methods format times through TimeUtil and write 00:00 when a
 * value is not positive. Callers reach the seek bar only through its listener, pressed state and
 * progress setters.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.TimeUtil;

import java.text.SimpleDateFormat;

public class PlayerControlView extends LinearLayout {
    private TextView currentPositionText;
    private SeekBar seekBar;
    private TextView durationText;
    private SimpleDateFormat timeFormat;

    public PlayerControlView(Context context) {
        super(context);
        this.initViews();
    }

    private void initViews() {
        View rootView = inflate(this.getContext(), R.layout.custom_playercontrol_view, this);
        currentPositionText = rootView.findViewById(R.id.tv_currentPosition);
        seekBar = rootView.findViewById(R.id.sb_seekbar);
        durationText = rootView.findViewById(R.id.tv_duration);

    }

    public void updateTimeLabels(int duration, int loadProgress) {
        if (duration > 0) {
            // Scales seek-bar progress to a position: with max 100, loadProgress 25 and duration
            // 200000, position is 25 * 200000 / 100 = 50000.
            int position = loadProgress * duration / seekBar.getMax();
            currentPositionText.setText(this.formatTime(position));
            durationText.setText(this.formatTime(duration));
        } else {
            currentPositionText.setText("00:00");
            durationText.setText("00:00");
        }
    }

    @Override
    public boolean isPressed() {
        // Reports the seek bar's pressed state, not this layout's, so callers can tell when the
        // user is holding the bar.
        return seekBar.isPressed();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // A null listener is ignored, so an existing listener cannot be removed this way.
        if (listener != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        // Zero or negative values are ignored, which leaves the previous secondary progress in
        // place.
        if (secondaryProgress > 0) {
            seekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    @SuppressLint("SimpleDateFormat")
    private String formatTime(int time) {
        return TimeUtil.getVideoTimeFormat(time);
    }

    public void updateProgress(int duration,  int loadProgress) {
        if (duration > 0) {
            currentPositionText.setText(this.formatTime(duration));
        } else {
            currentPositionText.setText("00:00");
        }

        if (loadProgress > 0) {
            // Runs only for a positive loadProgress, so the division is never by zero. For
            // example, max 100, duration 30 and loadProgress 60 give progress 50.
            int index = seekBar.getMax() * duration / loadProgress;
            seekBar.setProgress(index);
        }
        if (loadProgress > 0) {
            durationText.setText(this.formatTime(loadProgress));
        } else {
            durationText.setText("00:00");
        }

    }
}
