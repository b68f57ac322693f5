/*
 * Shows the popup_progress layout in a dialog without a title; setMessage puts a spoken
 * description on its prog view.
 */
package com.lge.lgevcharger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lge.lgevcharger.R;

public class ChargerProgressBar extends Dialog {

    RelativeLayout mVoiceMsg;

    public ChargerProgressBar(Context context) {
        super(context);

        // The no-title feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_progress);

        this.mVoiceMsg = findViewById(R.id.prog);
    }


    // Sets the accessibility description read out for the progress view
    public void setMessage(String msg) {
        this.mVoiceMsg.setContentDescription(msg);
    }
}
