/*
 * Shows a one-button popup with a title, message and button label given at construction. Views are
 * looked up and filled in onCreate. Tapping the button passes this dialog to the listener, which
 * decides whether to dismiss it; the dialog does not close itself.
 */
package com.lge.lgevcharger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.lgevcharger.R;

public class ConfirmDialog extends Dialog {

    public interface OnConfirmClickListener{
        void onClick(ConfirmDialog dialog);
    }

    private String title = "";
    private String message = "";
    private String btn = "";
    private final Context context;
    private TextView mTitle;
    private TextView mBody;
    private TextView mButton;
    private RelativeLayout confirmBtn;
    private final OnConfirmClickListener confirmBtnListener;

    private RelativeLayout mPopupLayout;


    public ConfirmDialog(Context context, String title, String message, String btn, OnConfirmClickListener confirmBtnListener) {
        // The translucent theme without a title bar lets the window draw only the popup area, over
        // the dim set up in onCreate.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.btn = btn;
        this.confirmBtnListener = confirmBtnListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes and sets only a 20% dim behind the
        // dialog.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.2f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.popup_dialog);
        mPopupLayout = findViewById(R.id.popupArea);
        mPopupLayout.setContentDescription(message);
        mTitle = findViewById(R.id.popupTitle);
        mBody = findViewById(R.id.popupBody);
        mButton = findViewById(R.id.btnText);
        confirmBtn = findViewById(R.id.confirmBtn);

        mTitle.setContentDescription(message);
        mTitle.setText(title);
        mBody.setText(message);
        mButton.setText(btn);
        // Screen readers hear the button label, a comma, then the desc_button string.
        confirmBtn.setContentDescription(btn + "," + getContext().getString(R.string.desc_button));
        confirmBtn.setOnClickListener(v -> confirmBtnListener.onClick(this));
    }

}
