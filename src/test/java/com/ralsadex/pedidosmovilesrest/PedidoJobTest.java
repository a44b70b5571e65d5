/*
 * Covers the order screen from adding lines to saving, printing, and the checks that stop a save.
 * documento opens a document type for C001 through the client menu, and agregar adds a line
 * through the article screen. escanear feeds a code through the camera action, and editar changes
 * the first line through its context dialog. Lines live in the static MainActivity.detalle_pedido,
 * which the tests read directly and which a save empties. Printer output is captured by
 * Stubs.printerBT and read with impreso, which other job tests reuse.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PedidoJobTest {

    /** Opens a document of the given client menu entry (100 order ... 400 delivery note) for C001. */
    static PedidoActivity documento(MainActivity main, int opcion) {
        ClienteActivity c = ClienteJobTest.elegir(main, opcion);
        // elegir only records the start, so the document screen is built from that intent.
        return Robolectric.buildActivity(PedidoActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
    }

    /** Adds an article through the article screen, as the detail page's add button does. */
    static void agregar(PedidoActivity p, String codigo, String cantidad) {
        // The size before the add lets the wait tell when the new line has arrived, even if lines
        // already exist.
        int antes = MainActivity.detalle_pedido.size();
        p.btnAddA.performClick();
        Intent intent = shadowOf(p).getNextStartedActivityForResult().intent;
        ArticuloActivity a = Robolectric.buildActivity(ArticuloActivity.class, intent).setup().get();
        ArticuloJobTest.buscar(a, codigo);
        // The first match of the search is selected, which for a code search is that article.
        a.selectedAdapter.setSelectedPosition(0);
        ((EditText) a.findViewById(R.id.edCantidad)).setText(cantidad);
        a.findViewById(R.id.btnSel).performClick();
        Stubs.waitFor(() -> MainActivity.detalle_pedido.size() > antes);
        // The line is already in detalle_pedido when this runs. The cancelled result only closes
        // the round trip that the add button opened.
        shadowOf(p).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
    }

    /**
     * Waits until the captured output contains texto, then returns all output so far, not only the
     * part after texto.
     */
    static String impreso(ByteArrayOutputStream printer, String texto) {
        Stubs.waitFor(() -> printer.toString().contains(texto));
        return printer.toString();
    }

    @Test
    public void anOrderIsSavedAndPrintedOnTheBluetoothPrinter() throws Exception {
        MainActivity main = Stubs.connect();
        ByteArrayOutputStream printer = Stubs.printerBT(main);
        PedidoActivity p = documento(main, 100);
        agregar(p, "A100", "2");
        // Quantities are shown with comma decimals, so 2 becomes "2,00".
        assertEquals("2,00", p.etCantidad.getText().toString());
        shadowOf(p).clickMenuItem(R.id.action_save);
        Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Pedido Grabado Correctamente: 0001-"));
        // The number is whatever follows the last ": " in the toast.
        String numero = ShadowToast.getTextOfLatestToast().toString().replaceAll(".*: ", "");
        String ticket = impreso(printer, "Cliente: C001 Almac");
        assertTrue(ticket.startsWith("\u001b@\u001bt\u0010")); // code page WPC1252, as the text is sent
        // Each ticket line has the code and description, then the quantity times the unit price.
        assertTrue(ticket.contains("A100 Yerba mate 1 kg\n  2 x 2500.00"));
        assertEquals(0, MainActivity.detalle_pedido.size());
        // The profile's network printer, chosen on the data page, gets it from the server too.
        Stubs.waitFor(() -> PrinterJobTest.impreso().contains("\u001b@Distribuidora Demo\nPEDIDO " + numero + "\n"));
    }

    @Test
    public void aSignatureIsAskedForAndPrintedWithTheDeliveryNote() throws Exception {
        MainActivity main = Stubs.connect();
        // With exigeFirma at 1, saving asks for a signature.
        MainActivity.perfil.exigeFirma = 1;
        ByteArrayOutputStream printer = Stubs.printerBT(main);
        PedidoActivity p = documento(main, 400);
        agregar(p, "A300", "1");
        shadowOf(p).clickMenuItem(R.id.action_save);
        // Cancelling the signature dialog refuses the save. Its message is read after the main
        // looper has run.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Firma Incorrecta.\nDebe ingresar su firma", Stubs.message());

        shadowOf(p).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog firma = ShadowDialog.getLatestDialog();
        View dv = firma.findViewById(R.id.dv);
        // A stroke from (10,10) to (60,40), as down, move and up events with one timestamp, puts
        // something on the signature view before accept.
        long t = SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 40, 0));
        firma.findViewById(R.id.accept).performClick();
        Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Remito Grabado Correctamente: 0004-"));
        assertTrue(impreso(printer, "TOTAL").contains("A300"));
        // The signature follows the ticket text, and these bytes are what the test takes as the
        // printed signature.
        Stubs.waitFor(() -> printer.toString().contains("\u001dv0"));

        // The next document, taken with no signature, prints without the last one's.
        int hecho = printer.size();
        MainActivity.perfil.exigeFirma = 0;
        PedidoActivity otro = documento(main, 400);
        agregar(otro, "A100", "1");
        shadowOf(otro).clickMenuItem(R.id.action_save);
        // The wait needs both the total and a trailing blank line before it checks that no
        // signature bytes follow.
        Stubs.waitFor(() -> printer.toString().substring(hecho).contains("TOTAL") && printer.toString().endsWith("\n\n"));
        assertFalse(printer.toString().substring(hecho).contains("\u001dv0"));
    }

    /** Scans a code through the order's camera action, as the reader hands it back. */
    static void escanear(PedidoActivity p, String codigo) {
        // The camera action starts a reader for a result, and Stubs.leer hands the code back to
        // the order.
        shadowOf(p).clickMenuItem(R.id.action_camera);
        Stubs.leer(p, shadowOf(p).getNextStartedActivityForResult().intent, codigo);
    }

    @Test
    public void aScannedArticleIsCheckedInTheDepositChosenNowAndTurningKeepsTheLines() throws Exception {
        ClienteActivity c = ClienteJobTest.elegir(Stubs.connect(), 100);
        ActivityController<PedidoActivity> pc = Robolectric.buildActivity(PedidoActivity.class, shadowOf(c).getNextStartedActivity()).setup();
        escanear(pc.get(), "7790001000028"); // A200: 80 in Central, none in Sucursal
        Stubs.waitFor(() -> MainActivity.detalle_pedido.size() == 1);
        // recreate rebuilds the activity as a rotation would. After idling, the scanned line is
        // still there.
        pc.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.detalle_pedido.size());

        // Picking the second deposit clears the lines already taken. Scanning A200 again then
        // checks the stock there, finds none, and asks for confirmation.
        pc.get().cboDeposito.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.detalle_pedido.size());
        escanear(pc.get(), "7790001000028");
        Stubs.waitFor(() -> Stubs.message().equals("No hay existencias para este artículo ¿Confirma?"));
    }

    static void editar(PedidoActivity p, int opcion, String valor) {
        // Fires a context option on row 0. The dialog's quantity field takes the value for every
        // option, the description included.
        p.onContextItemSelected(Stubs.item(opcion, p.lvGrilla, 0));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edDlgCantidad)).setText(valor);
        d.findViewById(android.R.id.button1).performClick();
        // Idling lets the dialog's change reach the line and the totals before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderLinesAreEditedWithinTheStockAndTheTotalFollows() throws Exception {
        PedidoActivity p = documento(Stubs.connect(), 100);
        agregar(p, "A100", "1");
        double total = Utils.getNum(p.etTotal.getText().toString().replace(".", ""));
        editar(p, 2, "10");
        // Option 2 with 10 takes 10% off the total, so 1000 becomes 900.
        assertEquals(Utils.FormatoMoneda(total * 0.9, 2), p.etTotal.getText().toString());
        editar(p, 1, "500");
        Stubs.waitFor(() -> Stubs.message().equals("No hay existencias para este artículo ¿Confirma?"));
        // Option 1 with 500, beyond the stock, asks for confirmation first. The quantity stays 1
        // until the positive button confirms it.
        assertEquals(1, MainActivity.detalle_pedido.get(0).cantidad, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500,00", p.etCantidad.getText().toString());
        // Option 3 replaces the description, and option 4 removes the line with no dialog.
        editar(p, 3, "Yerba especial");
        assertEquals("Yerba especial", MainActivity.detalle_pedido.get(0).descArticulo);
        p.onContextItemSelected(Stubs.item(4, p.lvGrilla, 0));
        assertEquals(0, MainActivity.detalle_pedido.size());
    }

    @Test
    public void aCashInvoiceIsSavedOnlyWithValuesThatPayIt() throws Exception {
        MainActivity main = Stubs.connect();
        // Entry 300 opens an invoice whose cash sale condition needs values before it can be
        // saved.
        PedidoActivity p = documento(main, 300);
        agregar(p, "A100", "1");
        shadowOf(p).clickMenuItem(R.id.action_save);
        assertEquals("Condición Venta Contado. Faltan Valores", Stubs.message());
        // Cash and a cheque that pay the total to the cent, though not to the last binary digit.
        double total = Utils.getNum(p.etTotal.getText().toString().replace(".", ""));
        // The first two values leave 0.20 to pay. For a total of 1000, 992.1 plus 7.70 makes
        // 999.8.
        for (String importe : new String[]{"" + (total - 7.9), "7.70"}) {
            p.btnAddValor.performClick();
            Dialog e = ShadowDialog.getLatestDialog();
            ((EditText) e.findViewById(R.id.edImporte)).setText(importe);
            e.findViewById(android.R.id.button1).performClick();
        }
        p.btnAddValor.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.cboCuenta)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) d.findViewById(R.id.edImporte)).setText("0.20");
        d.findViewById(android.R.id.button1).performClick();
        // With account 1 selected, accepting without a number and a due date keeps the dialog
        // open.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edNumero)).setText("12345");
        ((EditText) d.findViewById(R.id.edVencimiento)).setText(Utils.getCurrentDate());
        d.findViewById(android.R.id.button1).performClick();
        // The values' total must equal the document's total before the save is tried.
        assertEquals(p.etTotal.getText().toString(), p.etTotalValores.getText().toString());
        shadowOf(p).clickMenuItem(R.id.action_save);
        Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Factura Grabado Correctamente: 0003-"));
    }

    @Test
    public void savingRefusesAnEmptyDocumentAndShowsTheServersRefusal() throws Exception {
        MainActivity main = Stubs.connect();
        // Entry 200 opens a quote with no lines.
        PedidoActivity p = documento(main, 200);
        shadowOf(p).clickMenuItem(R.id.action_save);
        assertEquals("No hay artículos cargados", Stubs.message());
        // The refusal also moves the pager to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) p.findViewById(R.id.pager)).getCurrentItem());
        agregar(p, "A200", "1");
        // A different secret key makes the server refuse the device, and the lines stay in
        // detalle_pedido.
        MainActivity.param.setRandomSecretKey("otra clave");
        shadowOf(p).clickMenuItem(R.id.action_save);
        Stubs.waitFor(() -> Stubs.message().contains("Dispositivo no autorizado"));
        assertEquals(1, MainActivity.detalle_pedido.size());
    }
}
