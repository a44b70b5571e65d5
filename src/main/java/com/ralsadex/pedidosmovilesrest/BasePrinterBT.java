/*
 * Manages a Bluetooth RFCOMM connection to a printer, given its MAC address. connect checks the
 * address, shows a non-cancelable progress dialog and opens the socket on a background thread. On
 * success that thread posts MESSAGE_BT to a Handler, which dismisses the dialog and shows a toast.
 * The socket stays in a package-visible field that isConnected and close use later, so isConnected
 * returns false until the thread has finished connecting.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

class BasePrinterBT {

    private BluetoothDevice mBluetoothDevice;
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord; the printer must offer this
     * service for the connection to open.
     */
    private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog mBluetoothConnectProgressDialog;
    private  BluetoothAdapter mBluetoothAdapter = null;
    BluetoothSocket mBluetoothSocket = null;
    public Context context;
    static final String TAG = "PRINTER_BT";
    private static final int MESSAGE_BT = 0;
    private static final int MESSAGE_BT_ERROR = 1;

    /**
     * The Handler is bound to the thread that creates this object, so handleMessage runs there;
     * the connect thread sends a message instead of touching the dialog and toast directly,
     * because those need the UI thread.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            if(msg.what == MESSAGE_BT || msg.what == MESSAGE_BT_ERROR){
                mBluetoothConnectProgressDialog.dismiss();
                Toast.makeText(context, msg.what == MESSAGE_BT ? "Impresora Conectada" : "No se pudo conectar la impresora", Toast.LENGTH_LONG).show();
            }
        };
    };

    BasePrinterBT(Context c){

        context = c;
        // getDefaultAdapter returns null on devices without Bluetooth; isBluetoothEnabled catches
        // the resulting exception and reports false.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    boolean isBluetoothEnabled(){

        boolean result = false;
        try {
            result = mBluetoothAdapter.isEnabled();
        }catch (Exception ex){
            Log.e(TAG, "error close: " + ex.getMessage());
        }
        return result;
    }

    void connect(String macAddress){

        // An invalid address is ignored without notice: no dialog, no thread and no socket are
        // created.
        if(BluetoothAdapter.checkBluetoothAddress(macAddress)){

            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddress);

            mBluetoothConnectProgressDialog = ProgressDialog.show(context, "Conectando...",
                    mBluetoothDevice.getName() + " : " + mBluetoothDevice.getAddress(), true, false);

            Thread mBlutoothConnectThread = new Thread() {
                public void run() {
                    try {

                        mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                        // Discovery is cancelled before connecting because an active device scan
                        // slows down a new connection.
                        mBluetoothAdapter.cancelDiscovery();

                        // connect blocks until the link is made or fails, which is why this runs
                        // off the UI thread.
                        mBluetoothSocket.connect();
                        handler.sendEmptyMessage(MESSAGE_BT);

                    } catch (Exception eConnectException) {

                        // On failure the socket, when one was created, is closed, the error is
                        // logged and MESSAGE_BT_ERROR tells the user.
                        if (mBluetoothSocket != null)
                            closeSocket(mBluetoothSocket);
                        Log.e(TAG, "error write: " + eConnectException.getMessage());
                        handler.sendEmptyMessage(MESSAGE_BT_ERROR);
                    }
                }
            };

            mBlutoothConnectThread.start();
        }
    }

    public void close(){

        try {
            if(mBluetoothSocket!=null)
                closeSocket(mBluetoothSocket);
        }catch (Exception ex){
            Log.e(TAG, "error close: " + ex.getMessage());
        }

    }

    /**
     * Returns false for a null socket or any exception, so callers need no null check of their
     * own.
     */
    boolean isConnected(){

        try {

            if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
                return true;
            }
        }catch (Exception e){
            Log.e(TAG, "error isConnected: " + e.getMessage());
        }

        return false;
    }

    private void closeSocket(BluetoothSocket nOpenSocket)
    {
        try{
            nOpenSocket.close();
        }
        catch (IOException ex){
            Log.e(TAG, "error closeSocket: " + ex.getMessage());
        }

    }

    public void print(String text, int pos) {
    }

    public void print(String text, int pos, byte[] command) {
    }

    public void test(){

    }

}
