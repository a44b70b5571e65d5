package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArticuloJobTest {

    static ArticuloActivity articulos(String tipo) throws Exception {
        MainActivity main = Stubs.connect();
        MainActivity.tipo_comprobante = tipo;
        MainActivity.pedido = new Pedido();
        MainActivity.pedido.numeroLista = 2;
        MainActivity.pedido.codigoDeposito = "2";
        MainActivity.detalle_pedido = new ArrayList<>();
        return Stubs.open(main, R.id.menu_articulos, ArticuloActivity.class);
    }

    static void buscar(ArticuloActivity a, String q) {
        ((EditText) a.findViewById(R.id.edBuscar)).setText(q);
        a.findViewById(R.id.btnBuscar).performClick();
        Stubs.waitFor(() -> !a.mostrando_datos);
    }

    @Test
    public void searchesShowsStockScansAndAdds() throws Exception {
        ArticuloActivity a = articulos("");
        buscar(a, "yerba mate");
        assertEquals("Registros: 1", ((TextView) a.findViewById(R.id.etReg)).getText().toString());
        assertEquals(3000, a.result.get(0).precio, 0);
        a.selectedAdapter.setSelectedPosition(0);
        a.findViewById(R.id.btnStock).performClick();
        Stubs.waitFor(() -> Stubs.message().contains("Depósito: Sucursal"));
        a.findViewById(R.id.btnFoto).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_foto).isShown());

        a.findViewById(R.id.btnCodebar).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(scan.getBooleanExtra("AutoCapture", false));
        Stubs.leer(a, scan, "7790001000028");
        Stubs.waitFor(() -> !a.mostrando_datos);
        assertEquals("A200", a.result.get(0).codigoArticulo);

        a.selectedAdapter.setSelectedPosition(0);
        ((EditText) a.findViewById(R.id.edCantidad)).setText("2,5");
        a.findViewById(R.id.btnSel).performClick();
        assertEquals(1, MainActivity.detalle_pedido.size());
        assertEquals(2.5, MainActivity.detalle_pedido.get(0).cantidad, 0);
    }

    @Test
    public void aDoubleTapAddsTheRowTapped() throws Exception {
        ArticuloActivity a = articulos("");
        buscar(a, "A");
        ListView lv = a.findViewById(R.id.lvGrid);
        lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 320, 400); // the rows as a taller screen shows them
        View fila = lv.getChildAt(1);
        float x = fila.getLeft() + 5, y = fila.getTop() + fila.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {120, MotionEvent.ACTION_DOWN}, {170, MotionEvent.ACTION_UP}})
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], e[1], x, y, 0));
        assertEquals(a.result.get(1).codigoArticulo, MainActivity.detalle_pedido.get(0).codigoArticulo);
    }

    @Test
    public void anOrderAsksBeforeAddingMoreThanTheStock() throws Exception {
        ArticuloActivity a = articulos("PED");
        buscar(a, "A100");
        a.selectedAdapter.setSelectedPosition(0);
        ((EditText) a.findViewById(R.id.edCantidad)).setText("31");
        a.findViewById(R.id.btnSel).performClick();
        Stubs.waitFor(() -> Stubs.message().equals("No hay existencias para este artículo ¿Confirma?"));
        assertEquals(0, MainActivity.detalle_pedido.size());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.detalle_pedido.size());
    }
}
