/*
 * Screen for choosing the app's settings password, run in one of two modes picked by the "menu"
 * intent extra: first-time setup from login ("login"), or a change from settings that also asks
 * for the current password. initLayout wires the views, updateDisplay shows or hides the parts for
 * the mode, and updateInputEvent gives each of the three password fields its clear button,
 * show/hide toggle and keyboard handling. savePassword runs the checks in a fixed order, showing a
 * ConfirmDialog at the first failure, and stores the new value through Config when all checks
 * pass. A receiver registered only while the screen is resumed shows a pop-up when the device
 * disconnects.
 */
package com.lge.lgevcharger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

/**
 * 비밀번호 설정 페이지 (/Home/login/settings/Password)
 * Password 설정 및 확인
 * [1] 초기 설정 로그인 > 비밀번호 설정·확인
 */
public class SettingPwdActivity extends AppCompatActivity {

    /**
     * Log tag, used by the disconnect receiver when Config.DEBUG is set.
     */
    private static final String TAG = SettingPwdActivity.class.getSimpleName();
    private Context mContext = null; // 컨텍스트
    private Activity mActivity = null; // 엑티비티

    private ImageView mHomeBtn;
    private TextView mMenuPath;
    private TextView mOldTitle;

    private ConstraintLayout mOldInputArea;
    private EditText mOldInput;
    private RelativeLayout mOldDelBtn;
    private RelativeLayout mOldShowBtn;
    private ImageView mOldShowImg;
    private final boolean mIsPwVisible = false;

    private EditText mNewInput;
    private RelativeLayout mNewDelBtn;
    private RelativeLayout mNewShowBtn;
    private ImageView mNewShowImg;
    private final boolean mIsNewPwVisible = false;

    private EditText mNewCKInput;
    private RelativeLayout mNewCKDelBtn;
    private RelativeLayout mNewCKShowBtn;
    private ImageView mNewCKShowImg;
    private final boolean mIsNewCkPwVisible = false;

    private ConstraintLayout mConfirmBtn;

    private RelativeLayout mSelectArea;
    private ConstraintLayout mOkBtn;
    private ConstraintLayout mCancelBtn;

    /**
     * savePassword, checkPw and the dialog callbacks share this one reference; checkPw dismisses
     * any dialog still held here before it replaces it.
     */
    private ConfirmDialog mCfDialog; // 각 페이지 확인문구 팝업

    private BleBroadcastReceiver mBroadcastReceiver; // BLE Broadcast Receiver 객체

    private String mFromMenu = ""; // 이전 메뉴
    /**
     * True only when the "menu" extra equals "login". It hides the old-password row and the home
     * button, skips the stored-password checks in savePassword, and sends the user to
     * ChargerMenuActivity after a save.
     */
    private boolean isCallLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 앱의 언어 설정 적용
        Util.setLocale(getApplication(), this);

        // The layout must be set before initLayout, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_passwd);
        mActivity = SettingPwdActivity.this;
        mContext = SettingPwdActivity.this;
        mBroadcastReceiver = new BleBroadcastReceiver();
        // The launching intent must carry a "menu" string extra, because the next line calls
        // equals on it directly.
        mFromMenu = getIntent().getStringExtra("menu");
        if (mFromMenu.equals("login")) isCallLogin = true;

        // initLayout must run first, because updateDisplay only changes the visibility of views
        // that initLayout looks up.
        initLayout();
        updateDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BLE Broadcast Receiver 등록
        IntentFilter filter = new IntentFilter();
        // Only this disconnect action is delivered to the receiver. The string must match exactly
        // what the broadcasting side sends.
        filter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        // This registration is paired with unregisterReceiver in onPause, so the disconnect pop-up
        // can only appear while this screen is in the foreground.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Unregistering here keeps the registration balanced with onResume. Each resume registers
        // the receiver again.
        super.onPause();
        // BLE Broadcast Receiver 해제
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 화면 초기화
     */
    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In login mode the button is also hidden by updateDisplay, and a click is
                // ignored, so first-time setup cannot skip to the menu without a password.
                if (!isCallLogin) {
                    // Home 이동
                    Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // menu does not return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        mMenuPath = findViewById(R.id.tvMenuPath);
        mOldTitle = findViewById(R.id.oldPwArea);

        mOldInputArea = findViewById(R.id.oldPwInputArea);
        mOldInput = findViewById(R.id.oldPw);
        mOldInput.setContentDescription(" ");
        mOldInput.setFocusableInTouchMode(true);
        mOldDelBtn = findViewById(R.id.oldDelBtn);
        mOldDelBtn.setContentDescription(getString(R.string.desc_pwd_old_del));
        mOldShowBtn = findViewById(R.id.oldShowBtn);
        mOldShowImg = findViewById(R.id.ivOld);
        // The last argument is the field index that updateInputEvent uses to pick accessibility
        // focus and descriptions: 0 is old, 1 is new, 2 is the confirmation.
        updateInputEvent(mOldInput, mOldDelBtn, mOldShowBtn, mOldShowImg, 0);
        // The spoken label starts as desc_off plus the field name. The show button's click handler
        // rewrites it on every toggle.
        mOldShowBtn.setContentDescription(getString(R.string.desc_off)+","+getString(R.string.desc_pwd_old));

        mNewInput = findViewById(R.id.newPw);
        mNewInput.setContentDescription(" ");
        mNewInput.setFocusableInTouchMode(true);
        mNewDelBtn = findViewById(R.id.newDelBtn);
        mNewDelBtn.setContentDescription(getString(R.string.desc_pwd_new_del));
        mNewShowBtn = findViewById(R.id.newShowBtn);
        mNewShowImg = findViewById(R.id.ivNew);
        updateInputEvent(mNewInput, mNewDelBtn, mNewShowBtn, mNewShowImg, 1);
        mNewShowBtn.setContentDescription(getString(R.string.desc_off)+","+getString(R.string.desc_pwd_new));

        mNewCKInput = findViewById(R.id.newCkPw);
        mNewCKInput.setContentDescription(" ");
        mNewCKInput.setFocusableInTouchMode(true);
        mNewCKDelBtn = findViewById(R.id.newCkDelBtn);
        mNewCKDelBtn.setContentDescription(getString(R.string.desc_pwd_new_check_del));
        mNewCKShowBtn = findViewById(R.id.newCkShowBtn);
        mNewCKShowImg = findViewById(R.id.ivNewCK);
        updateInputEvent(mNewCKInput, mNewCKDelBtn, mNewCKShowBtn, mNewCKShowImg, 2);
        mNewCKShowBtn.setContentDescription(getString(R.string.desc_off)+","+getString(R.string.desc_pwd_new_check));

        // Only one save control is visible at a time: this one in login mode, and mOkBtn inside
        // mSelectArea in settings mode. Both run the same savePassword checks.
        mConfirmBtn = findViewById(R.id.confirmArea);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePassword();
            }
        });

        mSelectArea = findViewById(R.id.bottomArea);
        mOkBtn = findViewById(R.id.btn_ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePassword();
            }
        });
        mOkBtn.setContentDescription(getString(R.string.btn_save)+","+getString(R.string.desc_button));
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity); // 앱의 언어 설정 적용
                // The first callback only closes the dialog and keeps the screen. The second
                // closes it and finishes the activity without saving anything.
                new SelectDialog(mContext, getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save),
                        dialog -> {
                            dialog.dismiss();
                        },
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        }).show();
            }
        });
        mCancelBtn.setContentDescription(getString(R.string.btn_cancel)+","+getString(R.string.desc_button));
    }

    /**
     * 메뉴 별 화면 설정
     * 초기 설정 로그인 - 비밀번호 설정/확인 구성/설정 Password 입력/수정 시
     * Password - old, new, new 확인
     */
    private void updateDisplay() {
        // Login mode has no stored password to verify, so the old-password title and input are
        // hidden along with the home button and the OK/cancel pair.
        if (isCallLogin) {
            mMenuPath.setText(getString(R.string.navi_login_pw));
            mHomeBtn.setVisibility(View.GONE);
            mOldTitle.setVisibility(View.GONE);
            mOldInputArea.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mSelectArea.setVisibility(View.GONE);
        } else {
            mMenuPath.setText(getString(R.string.navi_home_login_settings_pwd));
            mHomeBtn.setVisibility(View.VISIBLE);
            mOldTitle.setVisibility(View.VISIBLE);
            mOldInputArea.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.GONE);
            mSelectArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Password 입력창
     */
    private void updateInputEvent(final EditText ed,
                                  final RelativeLayout del,
                                  final RelativeLayout show,
                                  final ImageView ivImg, final int menu) {
        // The clear button is shown only while the field holds text. For example, typing one
        // character shows it, and deleting back to empty hides it again.
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String inputStr = charSequence.toString();
                if (inputStr.length() > 0) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 포커스 해제 시 키보드 숨김
        ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hiding the keyboard when focus is lost also covers the case where
                // dispatchTouchEvent clears focus after a tap outside the field.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // 삭제버튼 이벤트 (입력값 삭제)
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher above, which hides this same clear
                // button.
                ed.setText("");
                // After clearing, accessibility focus goes back to the matching input, so a screen
                // reader does not stay on a button that is now gone. Any index other than 0 or 1
                // goes to the confirmation field.
                if (menu == 0) {
                    mOldInput.performAccessibilityAction(
                            AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
                else if (menu == 1) {
                    mNewInput.performAccessibilityAction(
                            AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
                else {
                    mNewCKInput.performAccessibilityAction(
                            AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
            }
        });
        // Password 보임/가림 이벤트 (입력값 *표시)
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle alternates between two input-type values. The first branch sets a
                // value that no longer equals the bare password variation, so the next click takes
                // the else branch, and the else branch sets the bare value back. The icon and the
                // on/off spoken label follow each switch, and the cursor is then moved to the end.
                if (ed.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    // 비밀번호 숨기기로 변경
                    ed.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivImg.setImageResource(R.drawable.ic_password_hide);
                    if (menu == 0) show.setContentDescription(
                            getString(R.string.desc_off)+","+getString(R.string.desc_pwd_old));
                    else if (menu == 1) show.setContentDescription(
                            getString(R.string.desc_off)+","+getString(R.string.desc_pwd_new));
                    else show.setContentDescription(
                                getString(R.string.desc_off)+","+getString(R.string.desc_pwd_new_check));
                } else {
                    // 비밀번호 show로 변경
                    ed.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivImg.setImageResource(R.drawable.ic_password_look);
                    if (menu == 0) show.setContentDescription(
                            getString(R.string.desc_on)+","+getString(R.string.desc_pwd_old));
                    else if (menu == 1) show.setContentDescription(
                            getString(R.string.desc_on)+","+getString(R.string.desc_pwd_new));
                    else show.setContentDescription(
                            getString(R.string.desc_on)+","+getString(R.string.desc_pwd_new_check));
                }
                // 이동된 커서 마지막 유지
                ed.setSelection(ed.length());
            }
        });

        // Any accessibility action on the clear or show button, such as a screen-reader focus or
        // click, first hides the keyboard for this field. Default handling then runs through
        // super.
        del.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(ed);
                return super.performAccessibilityAction(host, action, args);
            }
        });
        show.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(ed);
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * Password 입력값 확인
     */
    private boolean checkPw(String curr) {
        Util.setLocale(getApplication(), mActivity); // 앱의 언어 설정 적용

        // ValidateUtil.password returns 0 when the value is accepted. Any other code is a
        // rejection that is mapped to a message below.
        int retCk = ValidateUtil.password(curr);
        if (retCk == 0) return true;

        // Dismissing the old dialog first keeps earlier pop-ups from stacking under the new error
        // dialog.
        if (mCfDialog != null) mCfDialog.dismiss();
        String msg;
        // Codes 3 and 4 get the consecutive-characters message. Every other non-zero code, listed
        // or not, falls to the general format message.
        switch (retCk) {
            case 3:
            case 4:
                msg = getString(R.string.pop_pwd_not_use_two_consecutive);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                msg = getString(R.string.pop_pwd_not_format);
                break;
        }

        // Password Check Error Popup
        mCfDialog = new ConfirmDialog(mContext,
                getString(R.string.pop_notification),
                msg,
                getString(R.string.btn_ok),
                dialog -> {
                    dialog.dismiss();
                });
        mCfDialog.show();

        // Callers treat false as "error already shown". savePassword only moves focus back to the
        // new-password field.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the visible rectangle of the focused view hides the soft keyboard and
        // clears focus. When nothing has focus, the event passes through untouched.
        View view = getCurrentFocus();
        if (view != null) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (!rect.contains(x, y)) {
                InputMethodManager imm
                        = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
        // The event is always handed on, so the view under the finger still gets its touch after
        // the keyboard is dismissed.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Configuration change event handler
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app's chosen language is applied again, because a configuration change can reset the
        // locale that later getString calls read from.
        super.onConfigurationChanged(newConfig);
        // 컨피규레이션 변경 시 앱의 언어 설정 적용
        Util.setLocale(getApplication(), this);
    }

    /**
     * Save password
     */
    private void savePassword() {
        // The checks run in a fixed order and stop at the first failure: old password empty, old
        // password not equal to the stored one (both only in settings mode), new password empty,
        // new equal to the stored one (settings mode only), checkPw format, confirmation empty,
        // confirmation not equal to new. Only when none of them fails is the new value written.
        Util.setLocale(getApplication(), mActivity); // 앱의 언어 설정 적용
        // The stored password is read fresh on every save attempt and is compared only outside
        // login mode. In login mode the new password may equal the stored value.
        String nowPwd = Config.getString(KeyString.KEY_APP_SETTINGS_PWD, mContext);
        // 설정-비밀번호 변경하기를 눌렀을 때.
        if (!isCallLogin && mOldInput.getText().toString().equals("")) {
            // 기존 비밀번호 팝업
            mCfDialog = new ConfirmDialog(mContext,
                    getString(R.string.pop_notification),
                    getString(R.string.pop_enter_pwd),
                    getString(R.string.btn_ok),
                    dialog -> {
                        dialog.dismiss();
                        // Focus is moved only after the user closes the dialog, so the field is
                        // ready for input once the pop-up is gone.
                        mOldInput.requestFocus();
                    });
            mCfDialog.show();
        } else if (!isCallLogin && !nowPwd.equals(mOldInput.getText().toString())) {
            // 기존 비밀번호가 맞지 않을 경우
            mCfDialog = new ConfirmDialog(mContext,
                    getString(R.string.pop_notification),
                    getString(R.string.pop_pwd_incorrect),
                    getString(R.string.btn_ok),
                    dialog -> {
                        dialog.dismiss();
                        // The user is returned to the old-password field to re-enter it. The text
                        // they typed is not cleared.
                        mOldInput.requestFocus();
                    });
            mCfDialog.show();
        } else {
            // 새 비밀번호 체크 조건
            if (mNewInput.getText().toString().equals("")) {
                // 새 비밀번호 팝업
                mCfDialog = new ConfirmDialog(mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_enter_new_pwd),
                        getString(R.string.btn_ok),
                        dialog -> {
                            dialog.dismiss();
                            // Same pattern: after the dialog closes, focus goes to the field that
                            // failed.
                            mNewInput.requestFocus();
                        });
                mCfDialog.show();
            } else {
                // 기존 비밀번호와 다르게 설정을 해야 한다
                if (!isCallLogin && nowPwd.equals(mNewInput.getText().toString())) {
                    // 새로운 비밀번호는 현재 사용 중인 비밀번호와 다르게 설정하셔야 합니다.
                    mCfDialog = new ConfirmDialog(mContext,
                            getString(R.string.pop_notification),
                            getString(R.string.pop_new_pwd_now_use),
                            getString(R.string.btn_ok),
                            dialog -> {
                                dialog.dismiss();
                                // A new password equal to the one in use is rejected before any
                                // format check runs.
                                mNewInput.requestFocus();
                            });
                    mCfDialog.show();
                } else {
                    // pw 형식 체크 조건
                    if (!checkPw(mNewInput.getText().toString())) {
                        // checkPw has already shown its own error dialog. This line only moves
                        // focus back to the new-password field.
                        mNewInput.requestFocus();
                    } else {
                        // 새 비밀번호 확인 체크 조건
                        if (mNewCKInput.getText().toString().equals("")) {
                            // 새로 설정한 비밀번호를 한번 더 입력해주시기 바랍니다.
                            mCfDialog = new ConfirmDialog(mContext,
                                    getString(R.string.pop_notification),
                                    getString(R.string.pop_enter_new_pwd_confirm),
                                    getString(R.string.btn_ok),
                                    dialog -> {
                                        dialog.dismiss();
                                        // The confirmation field must be filled before the two
                                        // entries are compared.
                                        mNewCKInput.requestFocus();
                                    });
                            mCfDialog.show();
                        } else {
                            // 새 비밀번호 확인 체크 조건 2
                            if (mNewInput.getText().toString()
                                    .equals(mNewCKInput.getText().toString())) {
                                // 확인 성공
                                // Save Settings Password
                                Config.setString(KeyString.KEY_APP_SETTINGS_PWD,
                                        mNewInput.getText().toString(), mContext);
                                // In login mode the user goes on to the menu with a cleared task.
                                // In settings mode, finish alone returns to the screen that opened
                                // this one.
                                if (isCallLogin) {
                                    Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                // The activity closes after every successful save, in either mode.
                                finish();
                            } else {
                                // The mismatch dialog's callback only dismisses it. Focus is moved
                                // to the confirmation field on the next line, right away, rather
                                // than when the dialog closes.
                                mCfDialog = new ConfirmDialog(mContext,
                                        getString(R.string.pop_notification),
                                        getString(R.string.pop_pwd_not_match),
                                        getString(R.string.btn_ok),
                                        dialog -> dialog.dismiss());
                                mCfDialog.show();
                                // Focus goes to the confirmation field, so only that entry needs
                                // retyping to fix the mismatch.
                                mNewCKInput.requestFocus();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * hide virtual keyboard
     */
    private void hideKeyboard(View v) {
        // It reads mContext, so it can only be used after onCreate has set it. All its callers are
        // listeners attached during initLayout.
        InputMethodManager imm
                = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the given view's window. Passing flags 0 hides the
        // keyboard however it was opened.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Inner class, so onReceive can use the activity's strings and context directly. It is created
     * once in onCreate and registered or unregistered as the activity resumes and pauses.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The filter set up in onResume admits only this action, and the check here repeats it
            // before reacting.
            if (action.equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");
                Util.setLocale(getApplication(), mActivity); // 앱의 언어 설정 적용
                // The dialog is not stored in mCfDialog, so each disconnect broadcast shows its
                // own pop-up. Closing it leaves the user on this screen.
                new ConfirmDialog(mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        dialog -> dialog.dismiss()
                ).show();
            }
        }
    }
}
