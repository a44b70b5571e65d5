/*
 * Follows a document through the pending chain: a saved quote is imported into an order, and the
 * saved order into a delivery note. grabar saves and waits for the toast with the given title.
 * importar opens the pending list that the document's button starts, can take its last entry, and
 * returns how many entries the list showed. Counting again from a fresh document after each save
 * checks that the imported document has left its list.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PendienteJobTest {

    static void grabar(PedidoActivity p, String titulo) {
        shadowOf(p).clickMenuItem(R.id.action_save);
        Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(titulo + " Grabado"));
    }

    /** Opens the document's pending list and takes its last entry; returns how many it listed. */
    static int importar(PedidoActivity p, boolean tomar) throws Exception {
        p.btnComprobantePdte.performClick();
        Intent intent = shadowOf(p).getNextStartedActivityForResult().intent;
        // The list screen's class is read from the intent, so the same helper serves both the
        // pending quotes and the pending orders.
        Activity lista = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ListView lv = lista.findViewById(R.id.lvGrid);
        // The adapter is set once the entries have loaded, and only then is the count meaningful.
        Stubs.waitFor(() -> lv.getAdapter() != null);
        int n = lv.getAdapter().getCount();
        if (tomar) {
            // Context item 0 on the last entry takes it into the document, and the list then
            // finishes.
            lista.onContextItemSelected(Stubs.item(0, lv, n - 1));
            Stubs.waitFor(lista::isFinishing);
            // The taken lines are already in detalle_pedido, so a cancelled result is enough to
            // close the round trip.
            shadowOf(p).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        return n;
    }

    @Test
    public void aQuoteBecomesAnOrderAndTheOrderADeliveryNote() throws Exception {
        MainActivity main = Stubs.connect();
        PedidoActivity cotizacion = PedidoJobTest.documento(main, 200);
        PedidoJobTest.agregar(cotizacion, "A100", "3");
        grabar(cotizacion, "Cotización");

        PedidoActivity pedido = PedidoJobTest.documento(main, 100);
        int cotizaciones = importar(pedido, true);
        assertEquals(1, MainActivity.detalle_pedido.size());
        // The quote's quantity of 3 is carried into the order line.
        assertEquals(3, MainActivity.detalle_pedido.get(0).cantidad, 0);
        assertEquals("3,00", pedido.etCantidad.getText().toString());
        grabar(pedido, "Pedido");
        // After the order is saved, a fresh order lists one pending quote fewer.
        assertEquals(cotizaciones - 1, importar(PedidoJobTest.documento(main, 100), false));

        PedidoActivity remito = PedidoJobTest.documento(main, 400);
        int pedidos = importar(remito, true);
        assertEquals("A100", MainActivity.detalle_pedido.get(0).codigoArticulo);
        grabar(remito, "Remito");
        // The same holds for orders once the delivery note is saved.
        assertEquals(pedidos - 1, importar(PedidoJobTest.documento(main, 400), false));
    }
}
