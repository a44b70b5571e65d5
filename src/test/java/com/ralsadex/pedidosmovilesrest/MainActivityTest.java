/*
 * Checks the start screen with and without stored server parameters. Replacing the static
 * MainActivity.param with a new Parametros before building the activity makes it start as if
 * nothing were set. The second test saves parameters through ParamActivity, then resets the static
 * again and rebuilds MainActivity. This shows the values and the UUID were read back from storage.
 * Results of started screens are handed back by hand with receiveResult.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutParametersItAsksForThemAndShowsTheVersion() {
        // Static params outlive an activity, so they are replaced by an empty object first.
        MainActivity.param = new Parametros();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ingrese los parámetros del servidor", ((TextView) a.findViewById(R.id.txtEstado)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.menu_acercade);
        AcercaDeActivity about = Robolectric.buildActivity(AcercaDeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The about screen shows the version constant.
        assertTrue(((TextView) about.findViewById(R.id.txtAcercaDe)).getText().toString().contains("Versión " + MainActivity.APP_VERSION));
    }

    @Test
    public void parametersTestTheConnectionAndAreKeptForTheNextStart() throws Exception {
        // Stubs.login is set up first. The first connection test, made before the password field
        // is filled, is expected to fail.
        Stubs.login("mala");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The UUID is kept so it can be compared after the restart.
        String uuid = MainActivity.param.getUUID();
        shadowOf(a).clickMenuItem(R.id.menu_param);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ParamActivity p = Robolectric.buildActivity(ParamActivity.class, intent).setup().get();
        p.findViewById(R.id.btnTestConexion).performClick();
        Stubs.waitFor(() -> Stubs.message().equals("ERROR AL CONECTAR CON SERVIDOR"));
        ((EditText) p.findViewById(R.id.edPass)).setText(Stubs.PASSWORD);
        ((EditText) p.findViewById(R.id.edLocalPass)).setText("4321");
        p.findViewById(R.id.btnTestConexion).performClick();
        Stubs.waitFor(() -> Stubs.message().equals("CONEXION CON SERVIDOR CORRECTO"));
        shadowOf(p).clickMenuItem(R.id.action_save);
        assertTrue(p.isFinishing());
        // Delivers RESULT_OK to MainActivity as the return from the parameters screen.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);

        // The static params are emptied again, so anything the rebuilt activity shows must have
        // been loaded from storage.
        MainActivity.param = new Parametros();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("4321", MainActivity.param.localPassword);
        assertEquals(Stubs.PASSWORD, MainActivity.param.Password);
        assertEquals(uuid, MainActivity.param.getUUID());
        TextView estado = a.findViewById(R.id.txtEstado);
        // With the saved parameters the connection succeeds, and the status moves on to choosing a
        // company.
        Stubs.waitFor(() -> estado.getText().toString().equals("Seleccione la empresa"));
    }
}
