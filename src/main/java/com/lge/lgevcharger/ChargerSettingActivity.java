/*
 * Shows the charger settings screen: a home button, entries that open the password and region
 * screens, a logout confirmation, an open-source notice link and the app version. The region value
 * read from Config in onCreate is kept in mLocation, and it decides both which notice page opens
 * and which version string is shown. A receiver registered in onResume and removed in onPause
 * turns a DEVICE_DISCONNECTED broadcast into an error dialog, so that dialog only appears while
 * this screen is in the foreground.
 */
package com.lge.lgevcharger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;

public class ChargerSettingActivity extends AppCompatActivity {
    private final static String TAG = ChargerSettingActivity.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;

    private ImageView mHomeBtn;

    private ConstraintLayout mMenuPwd;
    private ConstraintLayout mMenuLocal;
    private ConstraintLayout mMenuLogout;

    private TextView mOpenMenu;
    private TextView mVersion;

    /**
     * Region code read from Config. A value of 1 selects the Korean notice page and
     * Config.ver_kic; any other value selects the US page and Config.ver_aic.
     */
    private int mLocation = 0;

    private BleBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initLayout runs, because both the open-source link and getVersion branch on
        // it.
        mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication());
        // Called before setContentView, so whatever it applies to this activity is in place before
        // the layout is inflated.
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_app_settting);

        // Kept in fields so the listeners and the receiver can reach this instance.
        mActivity = this;
        mContext = this;
        mBroadcastReceiver = new BleBroadcastReceiver();

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        // Registering here pairs with the unregister in onPause, so the disconnect dialog can only
        // appear while the screen is resumed. The two calls must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMenuPwd = findViewById(R.id.menu_pwd);
        mMenuPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pwdIntent = new Intent(mContext, SettingPwdActivity.class);
                // Passes "settings" as the menu extra, whereas MainActivity passes "login" to the
                // same screens.
                pwdIntent.putExtra("menu", "settings");
                startActivity(pwdIntent);
            }
        });

        mMenuLocal = findViewById(R.id.menu_loc);
        mMenuLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent localIntent = new Intent(mContext, SettingLocalActivity.class);
                localIntent.putExtra("menu", "settings");
                startActivity(localIntent);
            }
        });

        mMenuLogout = findViewById(R.id.menu_logout);
        mMenuLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logout
                Util.setLocale(getApplication(), mActivity);
                // The first handler (cancel) only dismisses the dialog; the second (continue) goes
                // back to the login screen.
                SelectDialog logoutDialog = new SelectDialog(mContext, getString(R.string.menu_logout), getString(R.string.pop_logout_noti),
                        getString(R.string.btn_cancel),
                        getString(R.string.btn_continue),
                        (selectDialog -> {
                            selectDialog.dismiss();
                        }),
                        (selectDialog -> {
                            Intent logoutIntent = new Intent(mContext, MainActivity.class);
                            // NEW_TASK combined with CLEAR_TASK drops every activity in the
                            // current task, so Back from the login screen cannot return to
                            // settings or the menus.
                            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(logoutIntent);
                        }));
                logoutDialog.show();
            }
        });

        mOpenMenu = findViewById(R.id.menu_opensource);
        mOpenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent oss = new Intent(ChargerSettingActivity.this, ChargerOpenSourceActivity.class);
                // Example: mLocation 1 loads OSSNotice_kr.html, while 0 or 2 loads
                // OSSNotice_us.html.
                if(mLocation == 1) {
                    oss.putExtra("url","file:///android_asset/OSSNotice_kr.html");
                } else {
                    oss.putExtra("url","file:///android_asset/OSSNotice_us.html");
                }
                startActivity(oss);
            }
        });
        // ORs the underline flag into the existing paint flags, so the flags already set are kept.
        mOpenMenu.setPaintFlags(mOpenMenu.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        mVersion = findViewById(R.id.tv_version);
        mVersion.setText(getVersion());
    }

    /**
     * Picks one of two Config version strings by mLocation, so the text reflects the region saved
     * when the activity was created, not any later change.
     */
    public String getVersion() {
        String version;
        if(mLocation == 1) {
            version = Config.ver_kic;
        } else {
            version = Config.ver_aic;
        }
        return version;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applied again after every configuration change, in the same way as in onCreate.
        Util.setLocale(getApplication(), this);
    }

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Only the disconnect action is handled, and it is the only action the filter in
            // onResume registers.
            if(action.equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if(Config.DEBUG) {
                    Log.i(TAG, "DEVICE_DISCONNECTED message received");
                }

                // Applied again before the strings are looked up, as the logout handler also does.
                Util.setLocale(getApplication(), mActivity);
                ConfirmDialog cfDialog = new ConfirmDialog(mContext,getString(R.string.pop_notification), getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        dialog -> {
                            dialog.dismiss();
                        });
                cfDialog.show();


            }
        }
    }
}
