package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import com.ralsadex.pedidosmovilesrest.barcode.BarcodeCaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-ins of stubs/ once per JVM (ports kept in system properties, since each
 * Robolectric sandbox loads this class anew) and sends the app's maps URLs to the maps stand-in
 * through a URL handler of the run; the URL strings in the app stay as they are.
 */
final class Stubs {
    static final String USER = "vendedor1", PASSWORD = "clave1";

    static synchronized void start() throws IOException {
        if (System.getProperty("stubs.rest") != null) return;
        File printerOut = File.createTempFile("impresora", ".bin");
        File mailLog = File.createTempFile("correo", ".log");
        int printer = spawn("net_printer.py", "--out", printerOut.getPath());
        int maps = spawn("maps_server.py");
        int rest = spawn("rest_server.py", "--printer-port", "" + printer, "--mail-log", mailLog.getPath());
        System.setProperty("stubs.printer.out", printerOut.getPath());
        System.setProperty("stubs.mail.log", mailLog.getPath());
        System.setProperty("stubs.maps", "" + maps);
        System.setProperty("stubs.rest", "" + rest);
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!u.getHost().startsWith("maps.")) throw new IOException("no https in this run: " + u);
                return new URL("http://localhost:" + System.getProperty("stubs.maps") + u.getFile()).openConnection();
            }
        });
    }

    private static int spawn(String script, String... args) throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String[] cmd = new String[args.length + 3];
        cmd[0] = "python3";
        cmd[1] = "stubs/" + script;
        cmd[2] = "" + port;
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = out.readLine();
        assertTrue(script + ": " + line, line != null && line.contains("on port " + port));
        Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (IOException e) { } });
        drain.setDaemon(true);
        drain.start();
        return port;
    }

    /** Runs the main looper until the condition holds, as the app's Volley replies arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The options menu as the activity builds and prepares it. */
    static Menu menu(Activity a) {
        Menu m = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    /** A GPS fix, as the location service hands it to the app's listener. */
    static void fix(Activity a, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the dialog shown last, as Utils.showMessage shows it. */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** A context menu item on a list row, as the list hands it to the activity. */
    static MenuItem item(int id, ListView list, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        };
    }

    /**
     * Pairs a Bluetooth printer on the shadow adapter, picks it from the printer menu of the main
     * screen and returns what the app writes to its socket, as the printer receives it.
     */
    static ByteArrayOutputStream printerBT(MainActivity main) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Voxlink");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        MainActivity.param.PrinterBT = "1";
        choosePrinterBT(main);
        waitFor(() -> MainActivity.printer_bt.isConnected() && "Impresora Conectada".equals(ShadowToast.getTextOfLatestToast()));
        InputStream in = shadowOf(MainActivity.printer_bt.mBluetoothSocket).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            while (true) {
                try {
                    int b = in.read();
                    if (b >= 0) out.write(b);
                } catch (IOException e) {
                    try {
                        Thread.sleep(10); // no print running: the pipe waits for the next one
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    /** Picks the first paired device in the Bluetooth printer list and hands it back to the main screen. */
    static void choosePrinterBT(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_printer_bt);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        shadowOf(main).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Types a code into the barcode reader that the screen started and hands its result back. */
    static void leer(Activity a, Intent scan, String codigo) {
        BarcodeCaptureActivity lector = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        ViewGroup campos = (ViewGroup) ((ViewGroup) lector.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) campos.getChildAt(0)).setText(codigo);
        campos.getChildAt(1).performClick();
        shadowOf(a).receiveResult(scan, shadowOf(lector).getResultCode(), shadowOf(lector).getResultIntent());
    }

    /** Picks an entry of the main menu and starts the screen that it opens. */
    static <T extends Activity> T open(MainActivity main, int menuId, Class<T> screen) {
        shadowOf(main).clickMenuItem(menuId);
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Starts the stand-ins and sets the parameters to the REST stand-in's URL and user. */
    static void login(String password) throws IOException {
        start();
        MainActivity.param = new Parametros();
        MainActivity.param.URL = "http://localhost:" + System.getProperty("stubs.rest");
        MainActivity.param.User = USER;
        MainActivity.param.Password = password;
    }

    /** Starts MainActivity with the stand-in's URL and user, and picks the first company. */
    static MainActivity connect() throws IOException {
        login(PASSWORD);
        MainActivity.perfil = null;
        MainActivity.currentBestLocation = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView empresas = a.findViewById(R.id.lvEmpresas);
        waitFor(() -> empresas.getAdapter() != null && empresas.getAdapter().getCount() > 0);
        shadowOf(empresas).performItemClick(0);
        waitFor(() -> MainActivity.perfil != null);
        return a;
    }
}
