/*
 * Saves an order, then finds it on the query screen and runs each entry of its row menu: open the
 * PDF, reprint, and mail. The order is made with the PedidoJobTest and PendienteJobTest helpers,
 * and its number is taken from the save toast. buscar here waits for result to be replaced, and
 * hilosVolley counts Volley dispatcher threads around a second search. A second test turns off
 * every document option of the profile and expects an empty grid.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsultaJobTest {

    /**
     * Keeps the current list reference and waits until result is assigned a different list object.
     * A search that changed the old list in place would not end the wait.
     */
    static void buscar(PedidoConsultaActivity q) {
        q.findViewById(R.id.btnBuscar).performClick();
        List<Pedido> vacia = q.result;
        Stubs.waitFor(() -> q.result != vacia);
    }

    @Test
    public void aSavedOrderIsFoundAndItsPdfOpenedPrintedAndMailed() throws Exception {
        MainActivity main = Stubs.connect();
        ByteArrayOutputStream printer = Stubs.printerBT(main);
        PedidoActivity p = PedidoJobTest.documento(main, 100);
        PedidoJobTest.agregar(p, "A300", "4");
        PendienteJobTest.grabar(p, "Pedido");
        // The document number is whatever follows the last ": " in the toast.
        String numero = ShadowToast.getTextOfLatestToast().toString().replaceAll(".*: ", "");
        // The first print is awaited here so that a later reprint can be told apart from it.
        PedidoJobTest.impreso(printer, "PEDIDO " + numero);

        PedidoConsultaActivity q = Stubs.open(main, R.id.menu_consulta, PedidoConsultaActivity.class);
        ((EditText) q.findViewById(R.id.edBuscar)).setText("esquina");
        buscar(q);
        // The new order is expected last among the matches.
        int i = q.result.size() - 1;
        assertEquals(numero, q.result.get(i).numeroComprobante);
        ListView lv = q.findViewById(R.id.lvGrid);

        // Context item 0 opens the PDF viewer. The start can come after the click, so the test
        // peeks until one is recorded.
        q.onContextItemSelected(Stubs.item(0, lv, i));
        Stubs.waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
        Intent ver = shadowOf(q).getNextStartedActivity();
        assertEquals("application/pdf", ver.getType());
        assertTrue(ver.getData().getPath().endsWith("PED_" + numero + ".pdf"));
        // ISO-8859-1 maps each byte to one char, so the header check sees the file's raw bytes.
        assertTrue(new String(Files.readAllBytes(new File(ver.getData().getPath()).toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        q.onContextItemSelected(Stubs.item(1, lv, i));
        // A reprint shows up as a second occurrence of the header in the captured output.
        Stubs.waitFor(() -> printer.toString().indexOf("PEDIDO " + numero) != printer.toString().lastIndexOf("PEDIDO " + numero));

        q.onContextItemSelected(Stubs.item(2, lv, i));
        Stubs.waitFor(() -> Stubs.message().equals("Se envio correctamente por email el comprobante"));
        // The mail stub writes to the file named by the stubs.mail.log property, and the test
        // checks the recipient and subject lines there.
        String correo = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.mail.log"))), StandardCharsets.UTF_8);
        assertTrue(correo.contains("Para: compras@laesquina.test\nAsunto: PEDIDO " + numero));

        // The thread count is taken before a search whose end date matches nothing.
        long hilos = hilosVolley();
        ((EditText) q.findViewById(R.id.edFechaHasta)).setText("01/01/2020");
        buscar(q);
        assertEquals("Comprobantes: 0", ((TextView) q.findViewById(R.id.etReg)).getText().toString());
        assertEquals(hilos, hilosVolley()); // every search goes through the app's one queue
    }

    /**
     * Volley starts its own NetworkDispatcher threads for each RequestQueue that is started, so an
     * unchanged count shows that the search started no new queue.
     */
    static long hilosVolley() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aProfileWithNoDocumentTypeSearchesNothing() throws Exception {
        MainActivity main = Stubs.connect();
        Perfil p = MainActivity.perfil;
        // All five document options are switched off at once.
        p.opcionPedido = p.opcionCotizacion = p.opcionComprobante = p.opcionRemito = p.opcionRecibo = 0;
        PedidoConsultaActivity q = Stubs.open(main, R.id.menu_consulta, PedidoConsultaActivity.class);
        // No wait follows the click, and the grid is checked at once.
        q.findViewById(R.id.btnBuscar).performClick();
        assertEquals(0, ((ListView) q.findViewById(R.id.lvGrid)).getCount());
    }
}
