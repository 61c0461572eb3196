/*
 * Single-method callback taking a view and a colour code string.
 */
package com.evrinia.daman.colorpickerlibrary;

import android.view.View;

public interface ColorPickerListener {
    void OnColorClick(View v, String colorCode);
}
