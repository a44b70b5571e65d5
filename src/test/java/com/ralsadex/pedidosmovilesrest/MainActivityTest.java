package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndOpensParametersAndAbout() {
        MainActivity.param = new Parametros();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertEquals("Ingrese los parámetros del servidor", ((TextView) a.findViewById(R.id.txtEstado)).getText().toString());
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_acercade);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(AcercaDeActivity.class.getName(), next.getComponent().getClassName());
        AcercaDeActivity about = Robolectric.buildActivity(AcercaDeActivity.class, next).setup().get();
        assertNotNull(about.findViewById(R.id.txtAcercaDe));
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_param);
        next = Shadows.shadowOf(a).getNextStartedActivity();
        ParamActivity p = Robolectric.buildActivity(ParamActivity.class, next).setup().get();
        assertNotNull(p.findViewById(R.id.edURL));
    }
}
