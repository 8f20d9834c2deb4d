/*
 * Shows the soft keyboard for a dialog's text field as soon as the dialog appears.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardListener implements DialogInterface.OnShowListener {
    final ActivityMain activity;
    final EditText input;

    ShowKeyboardListener(ActivityMain activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, tied to the input field
        // given to the constructor.
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
