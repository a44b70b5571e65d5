/*
 * Lists the phone's bonded Bluetooth devices and returns the one the user taps to the calling
 * activity. onCreate sets a cancelled result first, copies each bonded device's name and MAC into
 * a TmpDevice list, and hands that list to DeviceCustomAdapter. A tap replaces the result with
 * RESULT_OK, puts the MAC under the "DeviceAddress" extra and finishes.
 */
package com.ralsadex.pedidosmovilesrest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListActivity extends AppCompatActivity {

    protected static final String TAG = "TAG";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Runs on each tap; position is the tapped row's, which indexes devices directly because
     * the adapter was built from that same list in the same order.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops any Bluetooth discovery in progress before the caller goes on to use the
            // chosen device.
            mBluetoothAdapter.cancelDiscovery();

            if (devices.size() > 0){
                Bundle b = new Bundle();
                b.putString("DeviceAddress", devices.get(position).mac);

                Intent result = new Intent();
                result.putExtras(b);
                setResult(RESULT_OK, result);

                finish();
            }
        }
    };
    /**
     * Stays null when there are no bonded devices; then no adapter is set and the list has no rows
     * to tap.
     */
    private ArrayList<TmpDevice> devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        Utils.setActivityTitle(this,"Dispositivos");
        // This is the default result, so leaving with Back reports RESULT_CANCELED; only a tap
        // overwrites it.
        setResult(RESULT_CANCELED);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        // Get the local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth hardware there is no adapter, and the list stays empty.
        if (mBluetoothAdapter == null) return;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            devices = new ArrayList<>();
            for (BluetoothDevice device : pairedDevices) {
                TmpDevice d = new TmpDevice();
                d.name = device.getName();
                d.mac = device.getAddress();
                devices.add(d);
            }
            pairedListView.setAdapter(new DeviceCustomAdapter(this, devices));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * A plain name and MAC pair; only mac is read back in this class.
     */
    class TmpDevice {
        String name;
        String mac;
    }
}
