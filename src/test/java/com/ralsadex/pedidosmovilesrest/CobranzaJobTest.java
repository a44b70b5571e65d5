/*
 * Drives a collection receipt from the client's menu entry 500 through to the printed ticket, then
 * checks the account balance. cobranza opens the screen from the recorded intent and waits until
 * its pending documents in rsData have loaded. valor adds one payment value through the add
 * dialog. The test marks the last pending document, pays it with several values, saves, and
 * reopens the screen to compare the balance before and after.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CobranzaJobTest {

    static CobranzaActivity cobranza(MainActivity main) {
        ClienteActivity c = ClienteJobTest.elegir(main, 500);
        CobranzaActivity r = Robolectric.buildActivity(CobranzaActivity.class, shadowOf(c).getNextStartedActivityForResult().intent).setup().get();
        // The wait needs a non-empty rsData so that callers can pick a row, and mostrando_datos
        // false so the list is no longer being filled.
        Stubs.waitFor(() -> r.rsData != null && !r.rsData.isEmpty() && !r.mostrando_datos);
        return r;
    }

    static void valor(CobranzaActivity r, String importe) {
        r.btnAddValor.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edImporte)).setText(importe);
        // android.R.id.button1 is the dialog's positive button.
        d.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void aReceiptPaysTheChosenInvoiceAndIsPrinted() throws Exception {
        MainActivity main = Stubs.connect();
        MainActivity.perfil.reciboCuenta = 0;
        // Output sent to the Bluetooth printer is captured in this stream.
        ByteArrayOutputStream printer = Stubs.printerBT(main);
        CobranzaActivity r = cobranza(main);
        // Dots are stripped as thousands separators before the balance is parsed. For example,
        // "12.500,00" becomes "12500,00".
        double saldo = Utils.getNum(((TextView) r.findViewById(R.id.et_saldo)).getText().toString().replace(".", ""));
        shadowOf(r).clickMenuItem(R.id.action_save);
        assertEquals("Falta ingresar Importe", Stubs.message());

        int i = r.rsData.size() - 1;
        double importe = r.rsData.get(i).saldoVencimiento;
        // The checkbox is clicked on a row view fetched from the adapter. After that, the total
        // equals the chosen document's due balance.
        r.lista.getAdapter().getView(i, null, r.lista).findViewById(R.id.checkBox1).performClick();
        assertEquals(Utils.FormatoMoneda(importe, 2), ((TextView) r.findViewById(R.id.et_total)).getText().toString());
        // The first value is importe − 7.9. For an importe of 100 it is 92.1, which leaves 7.9
        // unpaid, so the save is refused.
        valor(r, "" + (importe - 7.9));
        shadowOf(r).clickMenuItem(R.id.action_save);
        assertEquals("Importe Inválido. Debe ser igual al total de comprobantes seleccionados.", Stubs.message());
        valor(r, "7.70"); // with 0.20, pays the rest to the cent, though not to the last binary digit
        valor(r, "0.20");
        shadowOf(r).clickMenuItem(R.id.action_save);
        Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(" Recibo Grabado Correctamente: 0005-"));
        // The printed receipt has to name the paid document.
        assertTrue(PedidoJobTest.impreso(printer, "RECIBO 0005-").contains(r.rsData.get(i).numeroComprobante));
        assertTrue(r.isFinishing());

        CobranzaActivity despues = cobranza(main);
        // The balance drops by exactly the paid document. For example, a balance of 1000 with 250
        // paid shows 750.
        assertEquals(Utils.FormatoMoneda(saldo - importe, 2), ((TextView) despues.findViewById(R.id.et_saldo)).getText().toString());
    }
}
