/*
 * Shows a two-button popup with a title and message. The left button calls the cancel listener and
 * the right button calls the OK listener, each receiving this dialog. The three constructors
 * differ only in which button labels they supply. onCreate first sets default accessibility text
 * from string resources, then replaces a button's label and description when its label field is
 * not empty. Neither click closes the dialog by itself.
 */
package com.lge.lgevcharger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.lgevcharger.R;

public class SelectDialog extends Dialog {
    public interface OnCancelClickListener{
        void onClick(SelectDialog dialog);
    }

    public interface OnOKClickListener{
        void onClick(SelectDialog dialog);
    }

    private String title = "";
    private String message = "";
    private String btnLeft = "";
    private String btnRight = "";
    private final Context context;
    private TextView mTitle;
    private TextView mBody;
    private TextView mCancelLabel;
    private TextView mOkLabel;
    private RelativeLayout cancelBtn;
    private RelativeLayout okBtn;
    private final OnCancelClickListener cancelBtnListener;
    private final OnOKClickListener okBtnListener;
    private RelativeLayout mPopupLayout;

    /**
     * Leaves btnLeft and btnRight empty, so both buttons keep the labels from the layout.
     */
    public SelectDialog(Context context, String title, String message, OnCancelClickListener cancelBtnListener, OnOKClickListener okBtnListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelBtnListener = cancelBtnListener;
        this.okBtnListener = okBtnListener;
    }

    /**
     * Sets only the left label; the right button keeps its layout label.
     */
    public SelectDialog(Context context, String title, String message, String label, OnCancelClickListener cancelBtnListener, OnOKClickListener okBtnListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.btnLeft = label;
        this.cancelBtnListener = cancelBtnListener;
        this.okBtnListener = okBtnListener;
    }

    /**
     * Both labels must be non-null, because onCreate calls equals on them; an empty string keeps
     * the layout label.
     */
    public SelectDialog(Context context, String title, String message,String leftBtn, String rightBtn, OnCancelClickListener cancelBtnListener, OnOKClickListener okBtnListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.btnLeft = leftBtn;
        this.btnRight = rightBtn;
        this.cancelBtnListener = cancelBtnListener;
        this.okBtnListener = okBtnListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window attributes are replaced, setting only a 20% dim behind the popup.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.2f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.popup_dual_dialog);
        mPopupLayout = findViewById(R.id.popupArea);
        // The whole popup is announced as the message, a comma, then the desc_popup string.
        mPopupLayout.setContentDescription(message + "," + getContext().getString(R.string.desc_popup));
        mTitle = findViewById(R.id.popupTitle);
        mBody = findViewById(R.id.popupBody);
        cancelBtn = findViewById(R.id.leftBtn);
        // Default descriptions use the btn_cancel and btn_yes strings. They are set before the
        // label checks so that a custom label can overwrite them.
        cancelBtn.setContentDescription(getContext().getString(R.string.btn_cancel) + "," + getContext().getString(R.string.desc_button));
        mCancelLabel = findViewById(R.id.label_cancel);
        mOkLabel = findViewById(R.id.label_ok);
        okBtn = findViewById(R.id.rightBtn);
        okBtn.setContentDescription(getContext().getString(R.string.btn_yes) + "," + getContext().getString(R.string.desc_button));
        mTitle.setText(title);
        mBody.setText(message);
        // For example, with btnLeft "No" the cancel button shows No and is described as "No," plus
        // desc_button; with an empty btnLeft, the layout text and the btn_cancel description stay.
        if (!btnLeft.equals("")) {
            mCancelLabel.setText(btnLeft);
            cancelBtn.setContentDescription(btnLeft + "," + getContext().getString(R.string.desc_button));
        }
        if (!btnRight.equals("")){
            mOkLabel.setText(btnRight);
            okBtn.setContentDescription(btnRight + "," + getContext().getString(R.string.desc_button));
        }

        // Listeners are called without a null check, so each constructor needs non-null listeners;
        // dismissing the dialog is left to them.
        cancelBtn.setOnClickListener(v -> cancelBtnListener.onClick(SelectDialog.this));
        okBtn.setOnClickListener(v -> okBtnListener.onClick(SelectDialog.this));

    }
}
