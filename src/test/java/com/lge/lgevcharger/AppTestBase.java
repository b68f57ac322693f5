package com.lge.lgevcharger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.utils.ChargerInfo;
import com.lge.lgevcharger.utils.ChargerWifiManager;
import com.lge.lgevcharger.utils.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app from its start as a user would: permissions granted, Bluetooth on, and the
 * process-wide singletons of an earlier test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[] {JsonParser.class, ChargerInfo.class, ChargerWifiManager.class, ChargerBLE.class}) {
            for (String field : new String[] {"mJasonparser", "mChargerInfo", "mWifiManager", "mChargerBLE"}) {
                try {
                    ReflectionHelpers.setStaticField(c, field, null);
                } catch (RuntimeException ignored) {
                    // not this class's field
                }
            }
        }
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started, created as the system would, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Text of the last dialog's message, which must be showing. */
    protected static String popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.popupBody)).getText().toString();
    }

    /** Presses the only (or the right-hand) button of the last dialog. */
    protected static void confirmPopup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int button = dialog.findViewById(R.id.confirmBtn) != null ? R.id.confirmBtn : R.id.rightBtn;
        dialog.findViewById(button).performClick();
        idle();
    }
}
