/*
 * Runs the login screen: it checks a typed password against the stored settings password, then
 * routes to password setup or to the charger menu. onCreate resets the BLE updater through the
 * application, loads the expected password into mEnterKey via appStartCheck and wires the views.
 * onResume then either sends the user to region selection when no region is stored, or requests
 * any missing permissions and relabels the views in the saved language. Permission denials lead to
 * a snackbar that offers another request or opens the app's system settings page, and
 * dispatchTouchEvent hides the keyboard when a touch lands outside the focused view.
 */
package com.lge.lgevcharger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

public class MainActivity extends AppCompatActivity {
	private final static String TAG = MainActivity.class.getSimpleName();
	private Context mContext;
	private Activity mActivity;

	private TextView mLoginTitle;
	private TextView mLoginLabel;
	private TextView mLoginPath;
	private TextView mLoginBtn;
	private EditText mInputText;
	private RelativeLayout mDelBtn;
	private RelativeLayout mShowBtnlayout;
	private ImageView mPwShowBtn;
	private ConstraintLayout mConfirmBtn;

	private ConfirmDialog mCfDialog;

	ConstraintLayout mMainLayout;

	/**
	 * The password the input must match. appStartCheck fills it during onCreate, before any click
	 * can compare against it.
	 */
	private String mEnterKey = "";

	/**
	 * Separate request codes let onRequestPermissionsResult tell the two permission sets apart.
	 */
	private static final int REQ_PERMISSION_CODE = 100;
	private static final int REQ_PERMISSION_S_CODE = 101;

	/**
	 * The permission set requested on Android 12 (API 31) and up, where Bluetooth scan and connect
	 * are runtime permissions.
	 */
	private final String[] PERMISSIONS_S_REQ = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private final String[] PERMISSIONS_REQ = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mActivity = this;
		mContext = this;

		((ChargerApplication)getApplication()).resetUpdaterBLE();
		// Must run before the confirm handler can be clicked, because that handler compares the
		// input against mEnterKey.
		appStartCheck();
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Context localizedContext = null;
		// A value of -1 means no region has been saved yet. In that case the region screen is
		// opened with "login", and the permission check and relabelling are skipped on this pass.
		if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext) == -1){
			Intent local = new Intent(mContext, SettingLocalActivity.class);
			local.putExtra("menu", "login");
			startActivity(local);
		}else {
			checkPermission();
			// A saved 0 maps to English, 1 to Korean and any other value to French. The returned
			// context supplies the label strings set below, so the labels appear in that language.
			if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext) == 0) {
				localizedContext = LocaleHelper.setLocale(MainActivity.this, "en");
			} else if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext) == 1) {
				localizedContext = LocaleHelper.setLocale(MainActivity.this, "ko");
			} else {
				localizedContext = LocaleHelper.setLocale(MainActivity.this, "fr");
			}

			// Resets the stored charger connection status to 0 each time the login screen resumes
			// with a region set.
			Config.setInt(KeyString.KEY_CONNECT_CHARGER_STATUS, 0, mContext);

			mLoginTitle.setText(localizedContext.getString(R.string.menu_login));
			mLoginPath.setText(localizedContext.getString(R.string.navi_login));
			mLoginLabel.setText(localizedContext.getString(R.string.label_login_password));
			mInputText.setHint(localizedContext.getString(R.string.label_login_password));
			mLoginBtn.setText(localizedContext.getString(R.string.btn_continue));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initLayout() {
		mMainLayout = findViewById(R.id.mainLayout);
		mLoginTitle = findViewById(R.id.loginTitle);
		mLoginPath = findViewById(R.id.loginPath);
		mLoginLabel =findViewById(R.id.loginLabel);
		mLoginBtn = findViewById(R.id.loginBtn);

		mInputText = findViewById(R.id.input_pw);
		mInputText.setFocusableInTouchMode(true);
		mInputText.setText("");
		mInputText.setContentDescription(" ");
		mInputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear button only while the field holds at least one character; for an
				// empty string the button is set to GONE, so it is removed from the layout.
				String inputStr = s.toString();
				if (inputStr.length() > 0) {
					mDelBtn.setVisibility(View.VISIBLE);
				} else {
					mDelBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});


		mInputText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});

		mDelBtn = findViewById(R.id.delBtn);
		mDelBtn.setContentDescription(getString(R.string.desc_password_del));
		mDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear the input and move focus back to it
				mInputText.setText("");
				mInputText.requestFocus();
				// Also moves accessibility focus, so a screen reader lands on the emptied field.
				mInputText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
			}
		});

		mDelBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public boolean performAccessibilityAction(View host, int action, Bundle args) {
				return super.performAccessibilityAction(host, action, args);
			}
		});
		mShowBtnlayout = findViewById(R.id.showBtnLayout);
		mShowBtnlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between two input types. When the type equals the bare password
				// variation, it becomes text class plus password variation and the hide icon is
				// shown; otherwise it is set back to the bare variation and the look icon is
				// shown. The content description is updated to match on each click.
				if(mInputText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
					// Change image, mask the password
					mInputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPwShowBtn.setImageResource(R.drawable.ic_password_hide);
					mShowBtnlayout.setContentDescription(getString(R.string.desc_password_hide) + "," + getString(R.string.desc_button));
				} else {
					// Change image, show the password
					mInputText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPwShowBtn.setImageResource(R.drawable.ic_password_look);
					mShowBtnlayout.setContentDescription(getString(R.string.desc_password_show) + "," + getString(R.string.desc_button));
				}
				// Places the cursor after the last character; for example, a length of 6 puts it
				// at index 6.
				mInputText.setSelection(mInputText.length());
			}
		});

		// The initial description, in place until the first toggle.
		mShowBtnlayout.setContentDescription(getString(R.string.desc_password_hide) + "," + getString(R.string.desc_button));
		mShowBtnlayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public boolean performAccessibilityAction(View host, int action, Bundle args) {
				return super.performAccessibilityAction(host, action, args);
			}
		});

		// The show-button listener only reads this field when clicked, so looking it up after that
		// listener is set still works.
		mPwShowBtn = findViewById(R.id.showBtn);

		mConfirmBtn = findViewById(R.id.confirmArea);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String iPwd = mInputText.getText().toString();

				// Empty input shows a prompt dialog instead of comparing against mEnterKey.
				if(iPwd.length() == 0) {
					Util.setLocale(getApplication(), mActivity);
					mCfDialog = new ConfirmDialog(mContext,getString(R.string.pop_notification), getString(R.string.pop_input_login_pw),
							getString(R.string.btn_ok),
							dialog -> {
								dialog.dismiss();
							});
					mCfDialog.show();
				} else if(iPwd.equals(mEnterKey)) {
					// Check whether configured settings password exists
					mEnterKey = Config.getString(KeyString.KEY_APP_SETTINGS_PWD, mContext);

					// An empty stored value here means the match was made against the in-memory
					// fallback from appStartCheck. For example, with nothing saved and DEBUG off,
					// typing 000000 matches, the re-read gives "", and the user is sent to set a
					// password. With a stored password, the charger menu opens instead.
					if(mEnterKey.equals("")) {
						Intent spwd = new Intent(mContext, SettingPwdActivity.class);
						spwd.putExtra("menu", "login");
						// NEW_TASK with CLEAR_TASK removes this login screen from the task, so
						// Back does not return to it.
						spwd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(spwd);
					} else {
						Intent cmenu = new Intent(mContext, ChargerMenuActivity.class);
						cmenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(cmenu);
					}

					// Store the login time
					Config.setString(KeyString.KEY_APP_LOGIN_TIME, ValidateUtil.getDateTime(), mContext);
				} else {
					// Any non-empty input that differs from mEnterKey ends here with an
					// incorrect-password dialog.
					Util.setLocale(getApplication(), mActivity);
					mCfDialog = new ConfirmDialog(mContext,getString(R.string.pop_notification), getString(R.string.pop_login_fail_incorrect_pw),
							getString(R.string.btn_ok),
							dialog -> {
								dialog.dismiss();
							});
					mCfDialog.show();
				}
			}
		});
		mConfirmBtn.setContentDescription(getString(R.string.btn_continue) + "," + getString(R.string.desc_button));
	}

	/**
	 * Loads the saved settings password into mEnterKey. When none is saved, DEBUG builds store "0"
	 * and use it, while other builds use "000000" in memory only and leave the stored value empty.
	 */
	private void appStartCheck() {
		// Check whether configured settings password exists
		mEnterKey = Config.getString(KeyString.KEY_APP_SETTINGS_PWD, mContext);
		if(mEnterKey.equals("")) {
			if(Config.DEBUG) {
				// For debug purpose, using 0 as temporary default password
				Config.setString(KeyString.KEY_APP_SETTINGS_PWD,"0", mContext);
				mEnterKey = "0";
			} else {
				mEnterKey = "000000";
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		// A touch outside the focused view's visible rectangle hides the soft keyboard and clears
		// focus. The event is passed on in every case, so normal click handling still happens.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			Rect rect = new Rect();
			focusView.getGlobalVisibleRect( rect );
			// Coordinates are truncated to int to match the integer Rect.contains check.
			int x = (int) ev.getX(), y = (int) ev.getY();
			//If click location is outside of the edittext region, release focus
			if (!rect.contains(x, y)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				focusView.clearFocus();
			}
		}
		return super.dispatchTouchEvent( ev );
	}

	private void checkPermission() {
		// Build S is Android 12 (API 31). From that version on, the Bluetooth scan and connect
		// permissions are checked along with storage and location.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Android 12.0 and above
			int perCheck2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int perCheck3 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			int perCheck4 = checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
			int perCheck5 = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);

			// If any one of the four is not granted, the whole set is requested again.
			if ( perCheck2 != PackageManager.PERMISSION_GRANTED ||
					perCheck3 != PackageManager.PERMISSION_GRANTED ||
					perCheck4 != PackageManager.PERMISSION_GRANTED ||
					perCheck5 != PackageManager.PERMISSION_GRANTED) {
				// Permission denied -> Permission Request
				requestBlePermissions();
			}
		}else{
			// Android 12.0 below
			int perCheck2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int perCheck3 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (perCheck2 != PackageManager.PERMISSION_GRANTED || perCheck3 != PackageManager.PERMISSION_GRANTED) {
				requestBlePermissions();
			}
		}
	}

	/**
	 * Requests the set that matches the running SDK, each with its own request code.
	 */
	private void requestBlePermissions() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			requestPermissions(PERMISSIONS_S_REQ, REQ_PERMISSION_S_CODE);
		} else {
			requestPermissions(PERMISSIONS_REQ, REQ_PERMISSION_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQ_PERMISSION_CODE:
				for (int grantResult : grantResults) {
					// PERMISSION_DENIED is -1, so a negative value means a denial. The first
					// denial shows the snackbar once and returns; an empty result array shows
					// nothing.
					if (grantResult < 0) {
						makePermissionSnackBar();
						return;
					}
				}
				break;
			case REQ_PERMISSION_S_CODE:
				for (int grantResult : grantResults) {
					if (grantResult < 0) {
						makePermissionSnackBar();
						return;
					}
				}
				break;
		}
	}

	private void makePermissionSnackBar() {
		final int fistCheck;
		// The stored permission flag decides which action the snackbar offers.
		fistCheck = Config.getInt(KeyString.KEY_APP_PERMISSION, mContext);

		// LENGTH_INDEFINITE keeps the bar on screen until its action is used or it is dismissed.
		Snackbar snackBar = Snackbar.make(mMainLayout, "앱을 사용하기 위해선 블루투스 권한이 필요합니다.", Snackbar.LENGTH_INDEFINITE);

		// With the flag at 1, the action requests the permissions again. With any other value, it
		// opens this app's details page in the system settings, where permissions can be granted
		// by hand.
		if(fistCheck == 1) {
			snackBar.setAction("권한승인", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Config.setInt(KeyString.KEY_APP_PERMISSION, 1, mContext);
					requestBlePermissions();
				}
			});

			snackBar.setBackgroundTint(ContextCompat.getColor(mContext, R.color.black));
			snackBar.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			snackBar.setActionTextColor(ContextCompat.getColor(mContext, R.color.white));

			snackBar.show();
		} else {
			snackBar.setAction("확인", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// A package-scheme URI naming this app, which is the form the details-settings
					// action takes as data.
					Uri uri = Uri.fromParts("package", "com.lge.lgevcharger", null);
					intent.setData(uri);
					startActivity(intent);
				}
			});

			snackBar.setBackgroundTint(ContextCompat.getColor(mContext, R.color.black));
			snackBar.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			snackBar.setActionTextColor(ContextCompat.getColor(mContext, R.color.white));

			snackBar.show();
		}
	}
}
