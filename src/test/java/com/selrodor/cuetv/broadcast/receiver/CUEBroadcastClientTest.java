/*
 * Checks that a started CUEBroadcastClient passes each CUE trigger found in Bluetooth LE
 * advertisements to its callback once. Robolectric's shadow scanner exposes the PendingIntent that
 * the client's scan registered, and the test plays the Bluetooth stack by sending scan results to
 * it. Advertisements for another 16-bit service, without the CUE marker, or repeating an earlier
 * trigger are dropped; the rest arrive as 16-bit values joined by dots.
 */
package com.selrodor.cuetv.broadcast.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CUEBroadcastClientTest {

    @Test
    public void cueAdvertisementsOfTheServiceAreHandedOnAsTriggerIndices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        CUEBroadcastClient client = CUEBroadcastClient.Companion.create(app, CUEBleUtils.SERVICE_UUID, heard::add, null);
        client.start();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // start() must already have begun a scan with a PendingIntent, or the list is empty and
        // get(0) fails.
        PendingIntent scan = scanner.getActiveScans().get(0).pendingIntent();

        // After the CUE marker the payload is read as big-endian 16-bit pairs: 0,1 0,2 0,3 gives
        // "1.2.3", and 1,2 gives 1 × 256 + 2 = 258.
        advertise(app, scan, 0x01, 'C', 'U', 'E', 0, 1, 0, 2, 0, 3);
        advertise(app, scan, 0x02, 'C', 'U', 'E', 0, 4);      // another service
        advertise(app, scan, 0x01, 'X', 'Y', 'Z', 0, 5);      // no CUE watermark
        advertise(app, scan, 0x01, 'C', 'U', 'E', 0, 1, 0, 2, 0, 3); // the same trigger again
        advertise(app, scan, 0x01, 'C', 'U', 'E', 1, 2);
        assertEquals(List.of("1.2.3", "258"), heard);
    }

    /** The Bluetooth stack's part: an advertisement with 16-bit service data, sent to the scan's PendingIntent. */
    private static void advertise(Context context, PendingIntent scan, int uuid16, int... data) throws Exception {
        // Advertising-data layout: length, type, the 16-bit UUID in little-endian order, then the
        // data; the length counts the type and UUID bytes, hence data.length + 3, and record[3],
        // the UUID's high byte, stays 0.
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        // 0x16 is the standard advertising-data type for service data under a 16-bit UUID.
        record[1] = 0x16;
        record[2] = (byte) uuid16;
        for (int i = 0; i < data.length; i++) record[i + 4] = (byte) data[i];
        // parseFromBytes is reached reflectively because it is not part of the public SDK surface.
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, record);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), scanRecord, -50, 0));
        scan.send(context, 0, new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
        // Delivery goes through the main looper, so it is idled to let the callback run before the
        // next advertisement or the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
