/*
 * Tests the load-management screens reached from the load menu: switching the mode, the group
 * list, choosing chargers and a maximum, the check step and the charger's error answers. Most
 * tests build the same group through loadMenu and move on with groupInfo and manager, each one
 * screen deeper. The sums follow from that group: 14 chargers of 32 A plus one of 16 A make 464 A.
 * A last test covers LoadDialog on its own, and another round-trips JsonParser.
 */
package com.lge.lgevcharger.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.AppTestBase;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.data.LoadData;
import com.lge.lgevcharger.data.LoadListData;
import com.lge.lgevcharger.data.LoadModeData;
import com.lge.lgevcharger.dialog.LoadDialog;
import com.lge.lgevcharger.standin.StandInCharger;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/** The load management jobs, from the load menu of a connected master charger, and their rules. */
public class LoadTest extends AppTestBase {

    /**
     * The charger set up by loadMenu, kept so that tests can read its serial, load list and load
     * mode after the screens have written to it.
     */
    private StandInCharger charger;

    /** Connects to a master whose group of 30 chargers (15 selected: 14 of 32 A, one of 16 A) has 400 A. */
    private ChargerLoadActivity loadMenu(String mode) {
        charger = StandInCharger.switchOn().get(0);
        charger.master = "on";
        charger.loadMode = mode;
        // Builds 29 slaves of 32 A, which with the master makes the group of 30.
        charger.setLoadGroup(29, 32);
        // Column 3 of a load-list entry holds the current, so entry 28 becomes the 16 A charger
        // that the lists show for serial-28.
        charger.loadList.get(28)[3] = "16";
        charger.maxLoad = 400;
        click(connectedMenu(charger, "4321abcd"), R.id.menu_load);
        return next(ChargerLoadActivity.class);
    }

    private ChargerLoadInfoActivity groupInfo(String mode) {
        click(loadMenu(mode), R.id.menu_load_info);
        return next(ChargerLoadInfoActivity.class);
    }

    /**
     * Finds the list row whose id column shows the given id, then returns the text of another view
     * in that row.
     */
    private static String cell(RecyclerView list, String id, int view) {
        return ((TextView) row(list, R.id.id, id).findViewById(view)).getText().toString();
    }

    /**
     * Load management must be on for the info screen to open, so the manager is always reached in
     * mode "on".
     */
    private ChargerLoadMgrActivity manager() {
        click(groupInfo("on"), R.id.loadMgrBtn);
        return next(ChargerLoadMgrActivity.class);
    }

    /**
     * Tells the on and off switch images apart by the drawable resource they were created from.
     */
    private static int switchImage(ChargerLoadSetupActivity setup) {
        return shadowOf(((ImageView) setup.findViewById(R.id.load_set)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuSwitchesLoadManagementOnAndOff() {
        ChargerLoadActivity menu = loadMenu("off");
        assertEquals(app.getString(R.string.menu_load_settings), text(menu, R.id.menuText1));
        assertEquals(app.getString(R.string.menu_lm_group_information_settings), text(menu, R.id.menuText2));
        // With the mode off, the info entry is refused with a popup instead of opening.
        click(menu, R.id.menu_load_info);
        assertEquals(app.getString(R.string.pop_lm_off_noti), popup());
        confirmPopup();

        // Each pass opens the setup screen, which shows the opposite of the wanted mode, toggles
        // it and saves. The charger's mode must then equal the pass's mode: first on, then off.
        for (String mode : new String[] {"on", "off"}) {
            click(menu, R.id.menu_load_setup);
            ChargerLoadSetupActivity setup = next(ChargerLoadSetupActivity.class);
            assertEquals(mode.equals("on") ? R.drawable.switch_off : R.drawable.switch_on, switchImage(setup));
            click(setup, R.id.load_set);
            click(setup, R.id.btn_ok);
            assertEquals(mode, charger.loadMode);
            menu = (ChargerLoadActivity) back();
        }
        click(menu, R.id.menu_load_setup);
        assertEquals(R.drawable.switch_off, switchImage(next(ChargerLoadSetupActivity.class)));
    }

    @Test
    public void groupInformationListsTheSelectedChargers() {
        ChargerLoadInfoActivity info = groupInfo("on");
        // The info screen shows the charger's stored maximum and lists only the 15 selected
        // chargers, not all 30.
        assertEquals("400", text(info, R.id.tvMaxLoad));
        assertEquals(app.getString(R.string.label_settings_total, "15"), text(info, R.id.total_count));
        RecyclerView list = info.findViewById(R.id.load_list);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Master", cell(list, charger.serial, R.id.etc));
        assertEquals("32", cell(list, charger.serial + "-02", R.id.load));
        assertEquals("Slave", cell(list, charger.serial + "-28", R.id.etc));
        assertEquals("16", cell(list, charger.serial + "-28", R.id.load));
    }

    @Test
    public void managementSendsTheChosenChargersAndMaximum() {
        ChargerLoadMgrActivity mgr = manager();
        assertEquals(app.getString(R.string.label_settings_total, "30"), text(mgr, R.id.total_count));
        assertEquals(app.getString(R.string.label_settings_selected, "15"), text(mgr, R.id.sel_count));
        // 14 × 32 + 16 = 464, the sum of the selected chargers.
        assertEquals("464", text(mgr, R.id.loadMaxValue));

        RecyclerView list = mgr.findViewById(R.id.load_list);
        // Deselects -02 and -04 and selects -29, which was unselected: 15 − 2 + 1 = 14 chargers,
        // and 464 − 64 + 32 = 432 A.
        for (String slave : new String[] {"-02", "-04", "-29"}) {
            row(list, R.id.id, charger.serial + slave).findViewById(R.id.sel_area).performClick();
        }
        assertEquals(app.getString(R.string.label_settings_selected, "14"), text(mgr, R.id.sel_count));
        assertEquals("432", text(mgr, R.id.loadMaxValue));
        // An empty maximum is refused with the same popup as one that is too small.
        click(mgr, R.id.btn_ok);
        assertEquals(app.getString(R.string.pop_input_max_ld), popup());
        confirmPopup();
        type(mgr, R.id.inputMax, "300");
        click(mgr, R.id.btn_ok);

        ChargerLoadCheckActivity check = next(ChargerLoadCheckActivity.class);
        assertEquals("300", text(check, R.id.tvMaxLoad));
        assertEquals(app.getString(R.string.label_settings_total, "14"), text(check, R.id.total_count));
        click(check, R.id.btn_continue);
        assertEquals(app.getString(R.string.pop_load_setting_success), popup());
        // The list written to the charger still holds all 30 chargers, not only the 14 chosen.
        assertEquals(30, charger.loadList.size());
        confirmPopup();

        ChargerLoadInfoActivity info = next(ChargerLoadInfoActivity.class);
        assertEquals("300", text(info, R.id.tvMaxLoad));
        assertEquals(app.getString(R.string.label_settings_total, "14"), text(info, R.id.total_count));
        RecyclerView shown = info.findViewById(R.id.load_list);
        assertEquals(14, shown.getAdapter().getItemCount());
        assertEquals("32", cell(shown, charger.serial + "-29", R.id.load));
        // Checks every visible row to confirm that the two deselected chargers are gone from the
        // info list.
        for (int i = 0; i < 14; i++) {
            String id = ((TextView) shown.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id)).getText().toString();
            assertFalse(id.endsWith("-02") || id.endsWith("-04"));
        }
    }

    @Test
    public void aLoadSettingTheChargerRefusesShowsItsError() {
        ChargerLoadMgrActivity mgr = manager();
        type(mgr, R.id.inputMax, "300");
        click(mgr, R.id.btn_ok);
        ChargerLoadCheckActivity check = next(ChargerLoadCheckActivity.class);
        // the charger's answer to the last packet, with an error other than 012
        app.sendBroadcast(new Intent("com.lge.lgevcharger.NOTIICATION").setPackage(app.getPackageName())
                .putExtra("characteristic", CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3])
                .putExtra("value", "{\"setup\":\"error\",\"error_code\":\"009\"}"));
        // Only the notification for the last list characteristic ends the check, and error 009
        // maps to its own text.
        idle();
        assertEquals(app.getString(R.string.pop_error_code009), popup());
        confirmPopup();
        // After an error the check screen closes instead of going on to the info screen.
        assertTrue(check.isFinishing());
    }

    /** The answer to a maximum: the popup's text, or the maximum that went on to the check. */
    private static String enterMaximum(ChargerLoadMgrActivity mgr, String value) {
        type(mgr, R.id.inputMax, value);
        click(mgr, R.id.btn_ok);
        // If the maximum is accepted the manager starts the check screen, and its max_load extra
        // is returned. Otherwise the popup's text is returned and the popup closed.
        Intent started = shadowOf(mgr).getNextStartedActivity();
        if (started != null) return "checked " + started.getIntExtra("max_load", -1);
        String text = popup();
        confirmPopup();
        return text;
    }

    @Test
    public void maximumLoadCoversSixAmperesEachAndAtMostTheSum() {
        ChargerLoadMgrActivity mgr = manager();
        String tooSmall = app.getString(R.string.pop_input_max_ld);
        // 15 chargers need at least 15 × 6 = 90 A, so 89 is refused.
        assertEquals(tooSmall, enterMaximum(mgr, "89"));
        // ten digits can't be typed: nine are taken, more than the sum
        assertEquals(app.getString(R.string.pop_input_less_sum_ld), enterMaximum(mgr, "9999999999"));
        // A maximum equal to the sum, 464, is accepted.
        assertEquals("checked 464", enterMaximum(mgr, "464"));

        // Tapping the model header selects all 30: 29 × 32 + 16 = 944.
        click(mgr, R.id.label_model);
        assertEquals(app.getString(R.string.label_settings_selected, "30"), text(mgr, R.id.sel_count));
        assertEquals("944", text(mgr, R.id.loadMaxValue));
    }

    @Test
    public void loadDialogShowsTheSelectedRowsAndTheValue() {
        // A bare activity is enough to host the dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<LoadData> loads = new ArrayList<>(Arrays.asList(new LoadData(1, "EV0", 32, "Master", true),
                new LoadData(2, "EV1", 16, "Slave", false), new LoadData(3, "EV2", 24, "Slave", true)));
        int[] saved = {0};
        // The callback counts how often the dialog's confirm button calls it.
        LoadDialog dialog = new LoadDialog(screen, loads, 48, () -> saved[0]++);
        dialog.show();
        idle();

        assertEquals("48", ((TextView) dialog.findViewById(R.id.tvMaxLoad)).getText().toString());
        assertEquals(app.getString(R.string.label_settings_total, "2"), ((TextView) dialog.findViewById(R.id.total_count)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.load_list);
        // Only the rows flagged true are shown, EV0 and EV2, so the count is 2 and EV1 is left
        // out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Master", cell(list, "EV0", R.id.etc));
        assertEquals("24", cell(list, "EV2", R.id.load));
        dialog.findViewById(R.id.rightBtn).performClick();
        assertEquals(1, saved[0]);
    }

    @Test
    public void objectToJsonWritesWhatJsonToObjectReads() throws Exception {
        JsonParser parser = JsonParser.getInstance(app);
        LoadModeData mode = new LoadModeData();
        mode.setMode("on");
        assertEquals("{\"mode\":\"on\"}", parser.ObjectToJson(mode, CharacteristicID.CH_ID_LOADMANAGEMENT_MODE));

        // Parsing and then writing back must give the same text, field order included.
        String json = "{\"total\":1,\"cnt\":1,\"max_load\":40,\"list\":[{\"obj\":[\"EV0\",\"m\",\"y\",\"32\"]}]}";
        LoadListData list = (LoadListData) parser.JsonToObject(json, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1);
        assertEquals(json, parser.ObjectToJson(list, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1));
    }
}
