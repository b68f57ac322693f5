package com.lge.lgevcharger.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.lgevcharger.AppTestBase;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.standin.StandInCharger;

import org.junit.Test;

public class ConnectTest extends AppTestBase {

    @Test
    public void searchesConnectsAndShowsTheCharger() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        ChargerConnectActivity connect = launch(ChargerConnectActivity.class);
        assertEquals(app.getString(R.string.btn_search), text(connect, R.id.btn_label));

        connect = connect(connect, charger, "4321abcd");
        assertEquals("4321abcd", charger.password);
        assertEquals(charger.name, text(connect, R.id.value_model));
        assertEquals(charger.serial, text(connect, R.id.value_serial));
        assertEquals("1.4.2", text(connect, R.id.value_sw));
        assertEquals(app.getString(R.string.btn_disconnect), text(connect, R.id.btn_label));

        click(connect, R.id.searchArea);
        assertFalse(charger.isConnected());
        assertEquals(app.getString(R.string.pop_error_disconnected), popup());
    }
}
