/*
 * Callback for list rows: clicks pass position and view, long clicks position only.
 */
package com.garlefen;

import android.view.View;

public interface ClickListener {
    void onPositionClicked(int position, View v);
    void onLongClicked(int position);
}
