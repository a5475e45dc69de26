/*
 * Listener for selection toggling, selection-mode queries, index selection and view clicks.
 */
package com.lanmeto.modulebase.provider;

import android.view.View;

public interface ViewListener {

    void onToggled(boolean selected);

    boolean isSelectionMode();

    void onIndexSelected(int index);

    void onViewClicked(View view);
}
