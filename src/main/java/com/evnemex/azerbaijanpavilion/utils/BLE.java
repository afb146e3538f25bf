/*
 * Turns on the device's default Bluetooth adapter when it is off and keeps it in a shared static
 * field. Any failure is only logged.
 */
package com.evnemex.azerbaijanpavilion.utils;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

public class BLE {

    public static BluetoothAdapter mBluetoothAdapter;

    public static void activeBLE(){
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            Log.e("azerbaijan", "errore ble");
        }
    }

}
