package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void loadsCompaniesAndProfileAndOpensTheMenu() throws Exception {
        MainActivity a = Stubs.connect();
        assertEquals("DEMO", MainActivity.perfil.nombreBase);
        assertEquals(5, MainActivity.perfil.talonarios.size());
        assertTrue(Stubs.menu(a).findItem(R.id.menu_clientes).isVisible());
        // A GPS fix must reach loc_point; its latitude is compared to within 1e-9.
        Stubs.fix(a, -34.6, -58.4);
        assertEquals(-34.6, MainActivity.loc_point.latitude, 1e-9);
        assertEquals("Distribuidora Demo - Vendedor", ((TextView) a.findViewById(R.id.txtEstado)).getText().toString());
    }

    @Test
    public void aRefusedLoginLeavesTheMenuWithoutData() throws Exception {
        Stubs.login("mala");
        // Built directly instead of through Stubs.connect, so no company is picked after the
        // refused login.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView estado = a.findViewById(R.id.txtEstado);
        Stubs.waitFor(() -> estado.getText().toString().equals("Usuario o contraseña incorrectos"));
        assertTrue(!Stubs.menu(a).findItem(R.id.menu_consulta).isVisible());
    }
}
