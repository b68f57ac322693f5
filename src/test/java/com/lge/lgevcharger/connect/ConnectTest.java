/*
 * Drives the connect flow through its screens with StandInCharger chargers: searching, tapping a
 * charger, the password screen, timeouts, Bluetooth being switched off and the charger dropping
 * the link. The tests launch activities, click views and then inspect the next activity, the
 * latest popup, the charger's own fields and the connect_charger_status value in Config. Helpers
 * such as connect, connectedMenu, tapCharger, next and popup come from AppTestBase. The looper is
 * advanced by the timer constants, read as seconds, to reach the timeouts.
 */
package com.lge.lgevcharger.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.lgevcharger.AppTestBase;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.setup.ChargerAuthActivity;
import com.lge.lgevcharger.setup.ChargerSetupMenuActivity;
import com.lge.lgevcharger.standin.StandInCharger;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;

import org.junit.Test;

import java.time.Duration;

public class ConnectTest extends AppTestBase {
    /**
     * Text colour of a main-menu tile that can be used.
     */
    private static final int ENABLED = 0xFF111111;
    /**
     * Text colour of a main-menu tile that is greyed out because no charger is connected.
     */
    private static final int DISABLED = 0xFFC0C0C0;

    @Test
    public void searchesConnectsAndShowsTheChargerThenDisconnects() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        // The master is switched on so that the load tile turns enabled together with the setup
        // tile after connecting.
        charger.master = "on";
        ChargerMenuActivity menu = launch(ChargerMenuActivity.class);
        click(menu, R.id.menu_connect);
        ChargerConnectActivity connect = next(ChargerConnectActivity.class);
        assertEquals(app.getString(R.string.btn_search), text(connect, R.id.btn_label));

        // After connecting, the screen shows the charger's model, serial and software version, and
        // its button switches from search to disconnect.
        connect = connect(connect, charger, "4321abcd");
        assertEquals("4321abcd", charger.password);
        assertEquals(charger.name, text(connect, R.id.value_model));
        assertEquals(charger.serial, text(connect, R.id.value_serial));
        assertEquals("1.4.2", text(connect, R.id.value_sw));
        assertEquals(app.getString(R.string.btn_disconnect), text(connect, R.id.btn_label));

        click(connect, R.id.home_btn);
        menu = next(ChargerMenuActivity.class);
        assertEquals(ENABLED, ((TextView) menu.findViewById(R.id.txt_setup)).getCurrentTextColor());
        assertEquals(ENABLED, ((TextView) menu.findViewById(R.id.txt_load)).getCurrentTextColor());

        // Tapping the search area while connected disconnects the charger rather than searching.
        // Confirming the popup then returns to the menu with setup greyed out.
        click(menu, R.id.menu_connect);
        connect = next(ChargerConnectActivity.class);
        click(connect, R.id.searchArea);
        assertFalse(charger.isConnected());
        assertEquals(app.getString(R.string.pop_error_disconnected), popup());
        confirmPopup();
        menu = next(ChargerMenuActivity.class);
        assertEquals(DISABLED, ((TextView) menu.findViewById(R.id.txt_setup)).getCurrentTextColor());
    }

    @Test
    public void wrongChargerPasswordIsRefusedAndTheRightOneAccepted() {
        // The second charger is used, and its password is set so that the typed one must match it.
        StandInCharger charger = StandInCharger.switchOn().get(1);
        charger.password = "right-one";
        tapCharger(launch(ChargerConnectActivity.class), charger);
        ChargerAuthActivity auth = next(ChargerAuthActivity.class);

        // An empty field is checked before the charger is asked, so this gives the empty-password
        // popup and not the incorrect one.
        click(auth, R.id.btn_auth);
        assertEquals(app.getString(R.string.pop_charger_pwd_empty), popup());
        type(auth, R.id.pwInput, "wrong-one");
        click(auth, R.id.btn_auth);
        assertEquals(app.getString(R.string.pop_pwd_incorrect), popup());
        // A refused password leaves the connect status at 0.
        assertEquals(0, Config.getInt("connect_charger_status", app));
        confirmPopup();
        // Home drops the charger and lands on the main menu
        click(auth, R.id.home_btn);
        assertFalse(charger.isConnected());
        click(next(ChargerMenuActivity.class), R.id.menu_connect);

        // A second attempt starts again from the connect screen, because Home dropped the first
        // connection.
        tapCharger(next(ChargerConnectActivity.class), charger);
        auth = next(ChargerAuthActivity.class);
        type(auth, R.id.pwInput, "right-one");
        click(auth, R.id.btn_auth);
        // Status 1 marks the charger as connected. Going back shows the connect screen filled in
        // with the charger's serial.
        assertEquals(1, Config.getInt("connect_charger_status", app));
        assertEquals(charger.serial, text(back(), R.id.value_serial));
    }

    @Test
    public void aChargerThatDoesNotAnswerTimesOut() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        // The charger does not accept the connection, so only the connect timer can end the
        // attempt.
        charger.accepting = false;
        ChargerSearchActivity search = tapCharger(launch(ChargerConnectActivity.class), charger);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.TIMER_INTERVAL_CONNECT));
        assertEquals(app.getString(R.string.pop_connect_fail), popup());
        // After the timeout the search screen stays open, so the user can try again or go home.
        assertFalse(search.isFinishing());
        confirmPopup();
        click(search, R.id.home_btn);
        next(ChargerMenuActivity.class);
    }

    @Test
    public void searchShowsItsEmptyLabelUntilARefreshFindsChargers() {
        ChargerConnectActivity connect = launch(ChargerConnectActivity.class);
        click(connect, R.id.searchArea);
        ChargerSearchActivity search = next(ChargerSearchActivity.class);
        // No charger is switched on yet, so the search runs out its timer and shows the empty
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.TIMER_INTERVAL_SEARCH));
        assertEquals(View.VISIBLE, search.findViewById(R.id.labelEmpty).getVisibility());

        // Chargers switched on after the first search show up only when the reload button starts a
        // new search.
        StandInCharger.switchOn();
        click(search, R.id.reloadBtn);
        assertEquals(View.GONE, search.findViewById(R.id.labelEmpty).getVisibility());
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(R.id.chargerList)).getAdapter().getItemCount());
    }

    @Test
    public void bluetoothOffGivesItsPopup() {
        // The adapter is off before the search starts, so tapping search shows the Bluetooth popup
        // instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ChargerConnectActivity connect = launch(ChargerConnectActivity.class);
        click(connect, R.id.searchArea);
        assertEquals(app.getString(R.string.pop_try_bt_again), popup());

        // A state-off broadcast while the popup is open is received. Confirming the popup then
        // closes the connect screen.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        confirmPopup();
        assertTrue(connect.isFinishing());
    }

    @Test
    public void chargerDroppingTheConnectionShowsThePopup() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        ChargerMenuActivity menu = connectedMenu(charger, "4321abcd");
        // The drop comes from the charger's side, so the popup comes from the disconnect callback
        // and not from a user action.
        charger.dropConnection();
        idle();
        assertEquals(app.getString(R.string.pop_error_disconnected), popup());
        confirmPopup();
        assertEquals(DISABLED, ((TextView) menu.findViewById(R.id.txt_setup)).getCurrentTextColor());
        // A drop resets the connect status to 0, just as a refused password does.
        assertEquals(0, Config.getInt("connect_charger_status", app));
    }

    @Test
    public void chargerDroppingTheConnectionEmptiesTheConnectScreen() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        ChargerConnectActivity connect = connect(launch(ChargerConnectActivity.class), charger, "4321abcd");
        charger.dropConnection();
        idle();
        assertEquals(app.getString(R.string.pop_error_disconnected), popup());
        confirmPopup();
        // The drop also clears the connect screen: the empty placeholder returns and the button
        // reads search again.
        assertEquals(View.VISIBLE, connect.findViewById(R.id.chargerEmpty).getVisibility());
        assertEquals(app.getString(R.string.btn_search), text(connect, R.id.btn_label));
    }

    @Test
    public void chargerPasswordIsChangedFromTheSetupMenu() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        click(connectedMenu(charger, "4321abcd"), R.id.menu_setup);
        click(next(ChargerSetupMenuActivity.class), R.id.menu_auth);
        ChargerAuthActivity auth = next(ChargerAuthActivity.class);
        // Opened from the setup menu, the auth screen hides the plain password field and offers
        // old, new and repeated fields instead.
        assertEquals(View.GONE, auth.findViewById(R.id.pwInputArea).getVisibility());

        type(auth, R.id.oldPw, "wrong-one");
        type(auth, R.id.newPw, "8765dcba");
        type(auth, R.id.newCkPw, "8765dcba");
        click(auth, R.id.btn_auth);
        assertEquals(app.getString(R.string.pop_pwd_incorrect), popup());
        confirmPopup();

        // Only the old password is retyped; the new and repeated fields keep what was typed before
        // the refused attempt.
        type(auth, R.id.oldPw, "4321abcd");
        click(auth, R.id.btn_auth);
        assertEquals("8765dcba", charger.password);
        assertTrue(auth.isFinishing());
        // The screen closes after the change while the charger stays connected.
        assertTrue(charger.isConnected());
    }
}
