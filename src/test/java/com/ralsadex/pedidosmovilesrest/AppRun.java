package com.ralsadex.pedidosmovilesrest;

import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: README's command that starts the app from MainActivity under Robolectric against the
 * REST stand-in (the one README starts, when -Dstubs.rest gives its port) and shows what it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        MainActivity main = Stubs.connect();
        Perfil p = MainActivity.perfil;
        System.out.println("Servidor: " + MainActivity.param.URL + "\n" + ((TextView) main.findViewById(R.id.txtEstado)).getText());
        for (Talonario t : p.talonarios) System.out.println("Talonario " + t.talonario + " " + t.tipoComprobante + " " + t.descTalonario);
        for (ListaPrecio l : p.listasPrecio) System.out.println("Lista " + l.numeroLista + " " + l.descLista);
        for (ImpresoraIP i : p.impresoras_ip) System.out.println("Impresora " + i.Descripcion + " " + i.IP + ":" + i.Puerto);
        Menu m = Stubs.menu(main);
        for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) System.out.println("Menú: " + m.getItem(i).getTitle());
        ClienteActivity c = Stubs.open(main, R.id.menu_clientes, ClienteActivity.class);
        ClienteJobTest.buscar(c, "a");
        for (Cliente x : c.result) System.out.println("Cliente " + x.codigoCliente + " " + x.nombreCliente + ", " + x.domicilio);
    }
}
