/*
 * Exercises the clients screen end to end under Robolectric: searching, registering an occasional
 * client, the info screen's call and message actions, and the map with its routes. Every test
 * starts from the MainActivity that Stubs.connect returns and reaches ClienteActivity through its
 * menu. buscar types a query and waits for the search to land, and elegir builds on it to find
 * C001 and fire one entry of its row's context menu. Robolectric only records activity starts, so
 * each following screen is built by hand from the recorded intent. The static helpers are reused
 * by the other job tests in this package.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Mapa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClienteJobTest {

    /**
     * Opens the clients screen from the MainActivity that Stubs.connect returns.
     */
    static ClienteActivity clientes() throws Exception {
        return Stubs.open(Stubs.connect(), R.id.menu_clientes, ClienteActivity.class);
    }

    /** Finds C001 on the clients screen and picks an entry of its row's menu (100 order ... 920 info). */
    static ClienteActivity elegir(MainActivity main, int opcion) {
        ClienteActivity c = Stubs.open(main, R.id.menu_clientes, ClienteActivity.class);
        // The search has to finish before the context item is sent, because the item targets row 0
        // of lvGrilla, which holds C001 only after the search.
        buscar(c, "C001");
        c.onContextItemSelected(Stubs.item(opcion, c.lvGrilla, 0));
        return c;
    }

    /**
     * Types the query and clicks search, then waits for mostrando_datos to be false, so callers
     * read result and the counter only after the search has landed.
     */
    static void buscar(ClienteActivity c, String q) {
        ((EditText) c.findViewById(R.id.edBuscar)).setText(q);
        c.findViewById(R.id.btnBuscar).performClick();
        Stubs.waitFor(() -> !c.mostrando_datos);
    }

    @Test
    public void searchesOnlineAndShowsTheFavourites() throws Exception {
        ClienteActivity c = clientes();
        TextView reg = c.findViewById(R.id.etReg);
        // Before any search the list holds one client, C002. The query "esquina" then matches C001
        // by something other than its code, and "nadie" matches none, which the counter shows as
        // 0.
        assertEquals("Registros: 1", reg.getText().toString());
        assertEquals("C002", c.result.get(0).codigoCliente);
        buscar(c, "esquina");
        assertEquals("Registros: 1", reg.getText().toString());
        // The row is read back through the grid's adapter, so this checks what the list shows and
        // not only the result field.
        assertEquals("C001", ((Cliente) ((ListView) c.findViewById(R.id.lvGrid)).getAdapter().getItem(0)).codigoCliente);
        buscar(c, "nadie");
        assertEquals("Registros: 0", reg.getText().toString());
    }

    @Test
    public void anOccasionalClientNeedsNameAddressAndDocument() throws Exception {
        ClienteActivity c = clientes();
        // Options item 300 opens the occasional-client dialog. The first accept has a name and an
        // address but no CUIT or document, and it is refused.
        c.onOptionsItemSelected(new RoboMenuItem(300));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edNombre)).setText("Juan Pérez");
        ((EditText) d.findViewById(R.id.edDomicilio)).setText("Calle 1");
        d.findViewById(R.id.accept).performClick();
        assertEquals("CUIT/Documento inválido", Stubs.message());
        ((EditText) d.findViewById(R.id.edCUIT)).setText("20123456789");
        d.findViewById(R.id.accept).performClick();
        // The main looper is run until idle so that whatever accept queued has run before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PedidoActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // The occasional client goes into the shared statics: invoice type FAC, client code 000000
        // and the typed name.
        assertEquals("FAC", MainActivity.tipo_comprobante);
        assertEquals("000000", MainActivity.pedido.codigoCliente);
        assertEquals("Juan Pérez", MainActivity.sel_cliente.nombreCliente);
    }

    @Test
    public void infoLoadsTheClientCallsAndWritesOnWhatsApp() throws Exception {
        MainActivity main = Stubs.connect();
        // The messaging package is installed in the shadow package manager before the info screen
        // opens, and the message intent is later expected to target it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        ClienteActivity c = elegir(main, 920);
        // Entry 920 only records a start, so the info screen is built from that recorded intent.
        ClienteInfoActivity info = Robolectric.buildActivity(ClienteInfoActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        TextView texto = info.findViewById(R.id.it_info);
        // The client data arrives after setup, so the test waits for the address line before it
        // clicks anything.
        Stubs.waitFor(() -> texto.getText().toString().contains("Domicilio: \tAv. Corrientes 1234"));
        View llamar = info.findViewById(R.id.call_phone);
        llamar.performClick();
        // Without CALL_PHONE the call is refused with a toast and nothing starts. Once the
        // permission is granted, the same click starts a tel: intent with the client's phone.
        assertEquals("No tiene permisos para realizar llamadas.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        llamar.performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals("tel:1155550001", call.getDataString());
        // The message button uses the same phone as an smsto: URI, aimed at the installed package.
        info.findViewById(R.id.msg_ws).performClick();
        Intent ws = shadowOf(info).getNextStartedActivity();
        assertEquals("com.whatsapp", ws.getPackage());
        assertEquals("smsto:1155550001", ws.getDataString());
    }

    @Test
    public void theMapGeocodesTheClientAndDrawsTheRoutes() throws Exception {
        MainActivity main = Stubs.connect();
        // A position is set through Stubs.fix before the map opens.
        Stubs.fix(main, -34.6037, -58.3816);
        ClienteActivity c = elegir(main, 910);
        // Entry 910 starts the map for a result, and its intent builds GMapsActivity.
        GMapsActivity m = Robolectric.buildActivity(GMapsActivity.class, shadowOf(c).getNextStartedActivityForResult().intent).setup().get();
        GoogleMap map = Mapa.of(m);
        // Two lines mean both routes were drawn. By then the client's point has been geocoded into
        // sel_point, whose latitude is no longer 0.
        Stubs.waitFor(() -> Mapa.lines(map).size() == 2);
        assertTrue(MainActivity.sel_point.latitude != 0);
        // Tapping the second line shows that route's label as the message.
        Mapa.tap(map, Mapa.lines(map).get(1));
        assertTrue(Stubs.message().startsWith("RUTA 2"));
        // Routes asked for again are parsed before they are drawn; a tap in between finds no line.
        shadowOf(m).clickMenuItem(R.id.menu_draw_path);
        Thread.sleep(1000);
        Mapa.tap(map, Mapa.lines(map).get(1));
        // The wait expects four lines, twice the first count.
        Stubs.waitFor(() -> Mapa.lines(map).size() == 4);
        // The satellite menu entry switches the map type.
        shadowOf(m).clickMenuItem(R.id.menu_setSatellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Mapa.type(map));
    }
}
