/*
 * Shows a single-choice dialog of nine fixed colours and paints the chosen one as the background
 * of a given layout. The entry equal to the starting colour is preselected, and a tap applies its
 * colour at once and closes the dialog.
 */
package com.rentalin.sadwallpapers;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class ColorPickerDialog {

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    /* The chosen colour becomes the background colour of target */
    public void show(AppCompatActivity activity, int initialColor, final FrameLayout target) {
        // The value -1 leaves no entry checked, which is what the dialog gets when initialColor
        // matches none of COLORS.
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == initialColor) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.color_picker_title)
                .setSingleChoiceItems(R.array.color_picker_names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value which is a position in R.array.color_picker_names, so that
                        // array must list its names in the same order as COLORS.
                        target.setBackgroundColor(COLORS[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
