/*
 * Shows a screen for picking one of three location and language entries from a drop-down list and
 * stores the choice as an integer index (0 English, 1 Korean, 2 French) in the app settings,
 * applying the matching locale. onCreate reads the stored index to choose a localized context,
 * initLayout finds the views and wires the listeners, and updateLocation then fills the labels and
 * switches between the login layout (confirm button only) and the settings layout (home, save and
 * cancel). Saving goes through SaveLocLang, which either finishes the screen on the login path or
 * shows a dialog that restarts MainActivity in a cleared task. While the activity is resumed, an
 * inner receiver shows an error dialog when a device-disconnected broadcast arrives.
 */
package com.lge.lgevcharger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;

public class SettingLocalActivity extends AppCompatActivity {
    private static final String TAG = SettingLocalActivity.class.getSimpleName();
    private TextView mTitleLabel;
    private TextView mLabelArea, mContinueBtnLabel, mMenuUsaLabel, mMenuKorLabel;
    private ConstraintLayout mSaveBtn, mSelMenus;
    private ConstraintLayout mCancelBtn, mConfirmBtn, mDropMenus;
    private RelativeLayout mMenuEng, mMenuKor, mMenuFr, mSelectArea;
    private TextView mMenuPath, mSelLocal;
    private Resources resources;
    private BleBroadcastReceiver mBroadcastReceiver;
    private ImageView mHomeBtn, mDropBtn;
    /**
     * Holds the "menu" extra from the starting intent; the value "login" selects the first-run
     * layout and behaviour throughout the class.
     */
    private String mFromMenu = "";
    /**
     * Starts as this activity and is replaced in SaveLocLang by the context LocaleHelper returns,
     * so dialogs built later use the newly chosen language.
     */
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initiate location and language
        int nowlang = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication());
        // localizedContext is the context returned by LocaleHelper, this activity with its resources
        // in the stored language; updateLocation reads its labels from it so they appear in that
        // language.
        Context localizedContext;
        // The "menu" extra is read here directly: mFromMenu is only set after this block.
        if (nowlang == -1 || "login".equals(getIntent().getStringExtra("menu"))) {
            // With no saved index (-1) or on the login path English is used whatever was stored;
            // otherwise 0 gives English, 1 Korean, and any other value French.
            localizedContext = LocaleHelper.setLocale(this, "en");
        } else if (nowlang == 0)
            localizedContext = LocaleHelper.setLocale(this, "en");
        else if (nowlang == 1)
            localizedContext = LocaleHelper.setLocale(this, "ko");
        else localizedContext = LocaleHelper.setLocale(this, "fr");

        setContentView(R.layout.activity_local);

        mActivity = this;
        mContext = this;
        mBroadcastReceiver = new BleBroadcastReceiver();
        Intent intent = getIntent();
        mFromMenu = intent.getStringExtra("menu");
        // initLayout must run before updateLocation, which writes into the views that initLayout
        // looks up.
        initLayout();
        updateLocation(localizedContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired, so the
        // disconnect dialog can only appear while this screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored locale after a configuration change: 0 maps to English, 1 to Korean
        // and any other value to French; the context returned here is not kept.
        if (Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext) == 0)
            LocaleHelper.setLocale(this, "en");
        else if (Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext) == 1)
            LocaleHelper.setLocale(this, "ko");
        else LocaleHelper.setLocale(this, "fr");
    }

    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside the login path the home button opens ChargerMenuActivity in a fresh
                // task, clearing the back stack; on the login path the click does nothing, and
                // updateLocation also hides the button there.
                if(!mFromMenu.equals("login")) {
                    Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        mTitleLabel = findViewById(R.id.title_label);
        mLabelArea = findViewById(R.id.labelArea);
        mContinueBtnLabel = findViewById(R.id.btn_label);
        mMenuPath = findViewById(R.id.tvPath);
        mSelLocal = findViewById(R.id.localText);
        mSelMenus = findViewById(R.id.localSelArea);
        // Tapping the selection row toggles the drop-down list just as the arrow button does, with
        // the arrow image showing button_up while the list is open and button_down while it is
        // closed.
        mSelMenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDropMenus.getVisibility() == View.VISIBLE){
                    mDropMenus.setVisibility(View.GONE);
                    mDropBtn.setImageResource(R.drawable.button_down);
                }
                else{
                    mDropMenus.setVisibility(View.VISIBLE);
                    mDropBtn.setImageResource(R.drawable.button_up);
                }
            }
        });
        // Starts with the English entry in the accessibility text; updateLocation replaces it with
        // the text of the entry that is actually shown.
        mSelMenus.setContentDescription(getString(R.string.desc_location_dropmenu) + "," + getString(R.string.label_list_aic));
        mDropBtn = findViewById(R.id.dropBtn);
        mDropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDropMenus.getVisibility() == View.VISIBLE){
                    mDropMenus.setVisibility(View.GONE);
                    mDropBtn.setImageResource(R.drawable.button_down);
                }
                else{
                    mDropMenus.setVisibility(View.VISIBLE);
                    mDropBtn.setImageResource(R.drawable.button_up);
                }
            }
        });
        // The toggle listeners above read mDropMenus only when clicked, so looking it up after
        // they are attached still works.
        mDropMenus = findViewById(R.id.dropMenus);
        mMenuFr = findViewById(R.id.menu_fr);
        mMenuFr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu entry sets the shown text, closes the list and resets the arrow;
                // SaveLocLang later compares this text with the same string resources to pick the
                // index to store, so the two must use identical strings.
                mSelLocal.setText(getString(R.string.label_list_fr));
                mDropMenus.setVisibility(View.GONE);
                mDropBtn.setImageResource(R.drawable.button_down);
                mSelMenus.setContentDescription(getString(R.string.desc_location_dropmenu) + "," + getString(R.string.label_list_fr));
            }
        });
        mMenuEng = findViewById(R.id.menu_eng);
        mMenuEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelLocal.setText(getString(R.string.label_list_aic));
                mDropMenus.setVisibility(View.GONE);
                mDropBtn.setImageResource(R.drawable.button_down);
                mSelMenus.setContentDescription(getString(R.string.desc_location_dropmenu) + "," + getString(R.string.label_list_aic));
            }
        });
        mMenuUsaLabel = findViewById(R.id.local_eng);
        mMenuKor = findViewById(R.id.menu_kor);
        mMenuKor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelLocal.setText(getString(R.string.label_list_kic));
                mDropMenus.setVisibility(View.GONE);
                mDropBtn.setImageResource(R.drawable.button_down);
                mSelMenus.setContentDescription(getString(R.string.desc_location_dropmenu) + "," + getString(R.string.label_list_kic));
            }
        });
        mMenuKorLabel = findViewById(R.id.local_kor);
        // On the login path, where onCreate forces English, the entries get fixed English
        // descriptions instead of localized resources.
        if(!mFromMenu.equals("login")) {
            mMenuEng.setContentDescription(getString(R.string.label_list_aic));
            mMenuKor.setContentDescription(getString(R.string.label_list_kic));
        }
        else{
            mMenuEng.setContentDescription("North America - English");
            mMenuKor.setContentDescription("Korea - Korean");
        }

        mConfirmBtn = findViewById(R.id.confirmArea);
        // Confirm (login layout) and save (settings layout) both call SaveLocLang; updateLocation
        // makes only one of them visible.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveLocLang();
            }
        });
        mConfirmBtn.setContentDescription(getString(R.string.btn_continue) + "," + getString(R.string.desc_button));

        mSelectArea = findViewById(R.id.selectArea);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity);

                // The first listener only closes the dialog; the second also finishes the
                // activity, leaving the stored index unchanged.
                SelectDialog dialog = new SelectDialog(mContext, getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save), dialog1 -> dialog1.dismiss(), dialog12 -> {
                    dialog12.dismiss();
                    finish();
                });
                dialog.show();
            }
        });
        mCancelBtn.setContentDescription(getString(R.string.btn_cancel) + "," + getString(R.string.desc_button));

        mSaveBtn = findViewById(R.id.btn_ok);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveLocLang();
            }
        });
        mSaveBtn.setContentDescription(getString(R.string.btn_save) + "," + getString(R.string.desc_button));
    }

    private void updateLocation(Context ct) {
        // Labels come from ct, the localized context built in onCreate, while the index decides
        // which entry is shown as selected.
        int selIndex = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext);
        // -1 (nothing saved) shows English, the default; index 1 and any unrecognised value show
        // Korean, except on the login path, which shows the English label instead.
        if(selIndex == 0 || selIndex == -1)
            mSelLocal.setText(ct.getString(R.string.label_list_aic));
        else if(selIndex == 2) {
            mSelLocal.setText(ct.getString(R.string.label_list_fr));
            // Only when French is stored is the title shrunk to 15 scaled pixels, the unit that
            // setTextSize(float) uses.
            mTitleLabel.setTextSize(15);
        }
        else {
            if(mFromMenu.equals("login"))
                mSelLocal.setText(ct.getString(R.string.label_list_aic));
            else
                mSelLocal.setText(ct.getString(R.string.label_list_kic));
        }
        // Uses this activity's resources for the prefix and the entry text just set, so the
        // description matches what is displayed.
        mSelMenus.setContentDescription(getString(R.string.desc_location_dropmenu) + "," + mSelLocal.getText().toString());
        mTitleLabel.setText(ct.getString(R.string.menu_locale_settings));
        mLabelArea.setText(ct.getString(R.string.label_loc_lang));
        mContinueBtnLabel.setText(ct.getString(R.string.btn_continue));
        mMenuUsaLabel.setText(ct.getString(R.string.label_list_aic));
        mMenuKorLabel.setText(ct.getString(R.string.label_list_kic));

        // The login layout hides the home button and the save/cancel area, shows the confirm
        // button and uses the login breadcrumb text; the settings layout does the opposite.
        if(mFromMenu.equals("login")) {
            mHomeBtn.setVisibility(View.GONE);
            mSelectArea.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mMenuPath.setText(ct.getString(R.string.navi_login_loc));
        }
        else {
            mHomeBtn.setVisibility(View.VISIBLE);
            mSelectArea.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.GONE);
            mMenuPath.setText(ct.getString(R.string.navi_home_login_settings_loc));
        }
    }

    private void SaveLocLang() {
        // Any shown text other than the English or French entry falls through to index 1 and
        // Korean; for example, choosing the Korea entry sets label_list_kic, neither comparison
        // matches, and 1 is stored with "ko".
        if(mSelLocal.getText().equals(getString(R.string.label_list_aic))){
            // Config.setInt still receives the previous mContext here, since the localized context
            // is assigned only after the value is written.
            Config.setInt(KeyString.KEY_APP_SETTINGS_LOC, 0, mContext);
            // mContext is set to the context LocaleHelper returns, this activity in the new
            // language, so later dialogs and intents built from it use the new language.
            mContext = LocaleHelper.setLocale(this, "en");
        }
        else if(mSelLocal.getText().equals(getString(R.string.label_list_fr))){
            Config.setInt(KeyString.KEY_APP_SETTINGS_LOC, 2, mContext);
            mContext = LocaleHelper.setLocale(this, "fr");
        }
        else {
            Config.setInt(KeyString.KEY_APP_SETTINGS_LOC, 1, mContext);
            mContext = LocaleHelper.setLocale(this, "ko");
        }

        // The login path just closes the screen with no dialog or restart.
        if(mFromMenu.equals("login")) {
            finish();
        }
        else{
            Util.setLocale(getApplication(), mActivity);

            // show dialog
            ConfirmDialog dialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                    getString(R.string.pop_reset_changed_loc_lang),
                    getString(R.string.btn_ok),
                    dialog12 -> {
                        dialog12.dismiss();
                        // Built from the localized mContext; NEW_TASK with CLEAR_TASK removes
                        // every activity in the task, so the app starts again from MainActivity
                        // under the new language.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    });
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // onKeyDown receives every key, not only back; on the login path any key press closes all
        // activities in the task and ends the process, and returning true consumes the event.
        if(mFromMenu.equals("login")) {
            ActivityCompat.finishAffinity(this);
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keycode, e);
    }

    /**
     * Runs on the main thread, so it can build and show a dialog directly, using the outer
     * mContext, which may already be the localized one.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the disconnect action is registered in onResume, but the action is still
            // checked before acting.
            if (action.equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if(Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");

                Util.setLocale(getApplication(), mActivity);

                // The dialog only informs the user; dismissing it leaves this screen open with
                // nothing saved.
                ConfirmDialog dialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        dialog1 -> dialog1.dismiss());
                dialog.show();
            }
        }
    }
}
