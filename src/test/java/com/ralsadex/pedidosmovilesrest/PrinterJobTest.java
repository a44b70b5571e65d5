package com.ralsadex.pedidosmovilesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrinterJobTest {

    @Test
    public void aPairedPrinterConnectsOnlyWhenTheParametersNameIt() throws Exception {
        MainActivity main = Stubs.connect();
        Stubs.printerBT(main);
        assertEquals(PrinterVoxlinkBT.class, MainActivity.printer_bt.getClass());

        // With the parameter at "0", picking the same paired device again must leave the printer
        // disconnected.
        MainActivity.param.PrinterBT = "0";
        Stubs.choosePrinterBT(main);
        // Gives the connection attempt time to run, then drains the callbacks posted to the main
        // looper before checking.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.printer_bt.isConnected());
    }

    @Test
    public void aPrinterThatDoesNotConnectClosesTheWaitAndSaysSo() throws Exception {
        MainActivity main = Stubs.connect();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // the printer is off
        // This is the only bonded device, so choosePrinterBT picks it as the first row of the
        // list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        MainActivity.param.PrinterBT = "1";
        Stubs.choosePrinterBT(main);
        Stubs.waitFor(() -> "No se pudo conectar la impresora".equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog shown during the attempt must be closed once the connection fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theProfilesNetworkPrinterPrintsItsTestPage() throws Exception {
        MainActivity main = Stubs.connect();
        shadowOf(main).clickMenuItem(R.id.menu_printer_ip);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d.getListView()).performItemClick(0);
        Stubs.waitFor(() -> impreso().contains("La comunicacion entre el dispositivo y la impresora a sido creada exitosamente."));
        // The output must start with ESC @ (0x1B 0x40), so the printer reset comes before any
        // text.
        assertEquals(0, impreso().indexOf("\u001b@"));
    }

    static String impreso() {
        try {
            // ISO-8859-1 maps each byte to one char, so indexOf gives byte offsets; the path is
            // the one Stubs.start stored.
            return new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.printer.out"))), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
