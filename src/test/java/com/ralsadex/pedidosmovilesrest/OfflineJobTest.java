/*
 * Builds an offline SQLite file in the download folder, opens it through the OpenFile picker, and
 * searches clients and articles in it. The test lists the folder, picks the file through its
 * context menu, and hands the picker's result back to MainActivity. It then checks the offline
 * flag and the status line. The searches use the same ClienteJobTest and ArticuloJobTest helpers
 * as the online tests.
 */
package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

    /** An offline file as the download folder holds it: clients (gva14), articles (sta11) and prices (gva17). */
    static void archivo(File f) {
        // openOrCreateDatabase does not create missing folders, so the parent is made first.
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table gva14 (codigo_cliente text, nombre_cliente text, cuit text, domicilio text, foto text)");
        db.execSQL("insert into gva14 values ('X01', 'Panadería Offline', '30711111110', 'Calle 2', ''), ('X02', 'Bar Remoto', '30722222220', 'Calle 3', '')");
        db.execSQL("create table sta11 (codigo_articulo text, desc_articulo text, sinonimo text, adicional text, codigo_barra text, foto text)");
        db.execSQL("insert into sta11 values ('Z1', 'Harina 000', 'HAR', 'Bolsa', '7790009000010', ''), ('Z2', 'Sal fina', 'SAL', 'Paquete', '7790009000027', '')");
        db.execSQL("create table gva17 (codigo_articulo text, numero_lista integer, desc_lista text, incluye_iva integer, incluye_ii integer, precio real)");
        // Z1 has a price in list 1 and in list 2 (900.5 and 1000), and Z2 only in list 1, so a
        // match on Z1 shows which list was read.
        db.execSQL("insert into gva17 values ('Z1', 1, 'Mayorista', 1, 0, 900.5), ('Z2', 1, 'Mayorista', 1, 0, 300), ('Z1', 2, 'Minorista', 1, 0, 1000)");
        db.close();
    }

    @Test
    public void anOfflineFileIsOpenedAndSearched() throws Exception {
        MainActivity main = Stubs.connect();
        // Storage permission is granted before the picker lists the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        archivo(new File(Environment.getExternalStorageDirectory(), "download/" + MainActivity.filename_prefix + "_demo.db"));
        // This .db file lacks the prefix, and the picker is expected to leave it out.
        new File(Environment.getExternalStorageDirectory(), "download/otro.db").createNewFile();

        shadowOf(main).clickMenuItem(R.id.menu_offline);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        OpenFile open = Robolectric.buildActivity(OpenFile.class, intent).setup().get();
        ListView files = open.findViewById(R.id.LvList);
        int i = open.listItems.indexOf(MainActivity.filename_prefix + "_demo.db");
        assertTrue(!open.listItems.contains("otro.db"));
        open.onContextItemSelected(Stubs.item(0, files, i));
        // The picker's own result code and intent are passed back, as the system would do when it
        // finishes.
        shadowOf(main).receiveResult(intent, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        assertEquals(1, MainActivity.OFF_LINE);
        // The status line names the opened file.
        assertEquals("Trabajando sin conexión con pmrest_demo.db", ((TextView) main.findViewById(R.id.txtEstado)).getText().toString());

        ClienteActivity c = Stubs.open(main, R.id.menu_clientes, ClienteActivity.class);
        // "remoto" finds Bar Remoto although the case differs.
        ClienteJobTest.buscar(c, "remoto");
        assertEquals(1, c.result.size());
        assertEquals("X02", c.result.get(0).codigoCliente);
        // A quote in the query is expected to give an empty result, not an error.
        ClienteJobTest.buscar(c, "o'brien");
        assertEquals(0, c.result.size());

        // Prices come from the order's list. With list 1, the "har" match Z1 shows 900.5, not list
        // 2's 1000.
        MainActivity.pedido.numeroLista = 1;
        ArticuloActivity a = Stubs.open(main, R.id.menu_articulos, ArticuloActivity.class);
        ArticuloJobTest.buscar(a, "har");
        assertEquals(1, a.result.size());
        assertEquals(900.5, a.result.get(0).precio, 1e-3);
    }
}
