/*
 * View click listener that carries a fixed position and forwards each click, with the clicked
 * view, to a PositionClickCallback, so one callback can serve many rows.
 */
package com.lanmeto.login.listener;

import android.view.View;

/**
 * Click listener on position
 */
public final class PositionClickListener implements View.OnClickListener {

    final PositionClickCallback listener;
    final int position;

    public PositionClickListener(PositionClickCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onPositionClick(position, v);
    }

    public interface PositionClickCallback {
        void onPositionClick(int position, View v);
    }
}
