package com.ralmeto.timtomtiagooblyne;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

class TextCommandListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;
    final EditText input;

    TextCommandListener(ActivityMain activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimmed input is matched case-sensitively. "hope" plays sound 58 and calls
        // handleCommand(2, 1, 0, 0); "lang" toasts the language code; anything else, including
        // empty input, plays sound 106.
        String command = input.getText().toString().trim();
        if (command.compareTo("hope") == 0) {
            activity.soundPlayer.play(58);
            activity.mainView.handleCommand(2, 1, 0, 0);
        } else if (command.equals("lang")) {
            Toast.makeText(activity, Locale.getDefault().getLanguage(), Toast.LENGTH_SHORT).show();

        } else activity.soundPlayer.play(106);
    }
}
