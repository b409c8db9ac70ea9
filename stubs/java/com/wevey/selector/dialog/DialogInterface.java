/*
 * Stand-in for the com.wevey.selector dialog library's listener types (the library is not served).
 */
package com.wevey.selector.dialog;

import android.view.View;

public interface DialogInterface {

    interface OnLeftAndRightClickListener<T> {
        void clickLeftButton(T dialog, View view);

        void clickRightButton(T dialog, View view);
    }
}
