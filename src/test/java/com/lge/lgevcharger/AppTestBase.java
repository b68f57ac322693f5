package com.lge.lgevcharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.connect.ChargerConnectActivity;
import com.lge.lgevcharger.connect.ChargerSearchActivity;
import com.lge.lgevcharger.setup.ChargerAuthActivity;
import com.lge.lgevcharger.standin.StandInCharger;
import com.lge.lgevcharger.utils.ChargerInfo;
import com.lge.lgevcharger.utils.ChargerWifiManager;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs the app as a user would: permissions granted, Bluetooth on, the process-wide singletons of
 * an earlier test dropped, and a back stack of screens in which only the front one is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // These process-wide singletons would otherwise carry one test's state into the next.
        ReflectionHelpers.setStaticField(JsonParser.class, "mJasonparser", null);
        ReflectionHelpers.setStaticField(ChargerInfo.class, "mChargerInfo", null);
        ReflectionHelpers.setStaticField(ChargerWifiManager.class, "mWifiManager", null);
        ReflectionHelpers.setStaticField(ChargerBLE.class, "mChargerBLE", null);
        // Granted up front, so no screen stops at a permission request unless a test denies one.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen in front of the others. */
    protected <T extends Activity> T launch(Class<T> screen) {
        // Only the front screen is resumed, so the one below is paused first.
        if (!screens.isEmpty()) screens.peek().pause();
        return open(Robolectric.buildActivity(screen));
    }

    /** The screen that the front one started, checked and brought to the front. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(screens.peek().get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        screens.peek().pause();
        // This mirrors the intent's flags. CLEAR_TASK closes the whole stack. CLEAR_TOP closes
        // screens down to the first instance of the expected class, then that instance too, and a
        // new one opens. With no such instance, the stack is emptied.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) screens.pop().stop().destroy();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (!screens.isEmpty() && !expected.isInstance(screens.peek().get())) screens.pop().stop().destroy();
            if (!screens.isEmpty()) screens.pop().stop().destroy();
        }
        // Built from the started intent, so the new screen gets its extras.
        return open(Robolectric.buildActivity(expected, intent));
    }

    /** Closes the finished screens on top; the one below comes back to the front. */
    protected Activity back() {
        screens.peek().pause();
        // Pops every finishing screen, so the screen below must not be finishing.
        while (screens.peek().get().isFinishing()) {
            screens.pop().stop().destroy();
        }
        screens.peek().resume();
        idle();
        return screens.peek().get();
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        screens.push(controller);
        // setup runs create, start and resume. The idle then runs what those posted.
        controller.setup();
        idle();
        return controller.get();
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        idle();
    }

    protected static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** The row of a list whose view `id` shows `text`. */
    protected static View row(RecyclerView list, int id, String text) {
        // A measured and laid-out list binds its rows. Every row must fit in the 4000 px height,
        // or it has no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Text of the last dialog's message, which must be showing. */
    protected static String popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.popupBody)).getText().toString();
    }

    /** Presses the only (or the right-hand) button of the last dialog. */
    protected static void confirmPopup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A one-button dialog has confirmBtn. A two-button dialog is confirmed with rightBtn.
        int button = dialog.findViewById(R.id.confirmBtn) != null ? R.id.confirmBtn : R.id.rightBtn;
        dialog.findViewById(button).performClick();
        idle();
    }

    /** From the connect screen: searches and taps the charger's row; gives the search screen. */
    protected ChargerSearchActivity tapCharger(ChargerConnectActivity connect, StandInCharger charger) {
        click(connect, R.id.searchArea);
        ChargerSearchActivity search = next(ChargerSearchActivity.class);
        row(search.findViewById(R.id.chargerList), R.id.bt_serial, charger.serial).findViewById(R.id.connect_area).performClick();
        idle();
        return search;
    }

    /**
     * From the connect screen: searches, taps the charger's row and logs in to it with its
     * password (setting `password` first while it still has its factory one). Back on the connect
     * screen, which is returned.
     */
    protected ChargerConnectActivity connect(ChargerConnectActivity connect, StandInCharger charger, String password) {
        tapCharger(connect, charger);
        ChargerAuthActivity auth = next(ChargerAuthActivity.class);
        // A charger still on its factory password is logged in with it, then given the new one in
        // a second step.
        boolean factory = charger.password.equals(StandInCharger.FACTORY_PASSWORD);
        type(auth, R.id.pwInput, factory ? StandInCharger.FACTORY_PASSWORD : password);
        click(auth, R.id.btn_auth);
        if (factory) {
            type(auth, R.id.newPw, password);
            type(auth, R.id.newCkPw, password);
            click(auth, R.id.btn_auth);
        }
        // Status 1 is what the app saves once logged in to the charger.
        assertEquals(1, Config.getInt("connect_charger_status", app));
        return (ChargerConnectActivity) back();
    }

    /** Logged in to the charger from the main menu, and back on the main menu, as a user would be. */
    protected ChargerMenuActivity connectedMenu(StandInCharger charger, String password) {
        click(launch(ChargerMenuActivity.class), R.id.menu_connect);
        click(connect(next(ChargerConnectActivity.class), charger, password), R.id.home_btn);
        return next(ChargerMenuActivity.class);
    }
}
