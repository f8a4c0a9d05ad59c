package com.QuavaNo.spcardiac;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;


import com.QuavaNo.spcardiac.Common.Measur;
import com.QuavaNo.spcardiac.Common.Scan_v2;
import com.QuavaNo.spcardiac.Common.Scaner;
import com.QuavaNo.spcardiac.Streamline.VIP.VipHomePageV4;

import host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Truly-BP monitor is played through Robolectric's Bluetooth shadows: a scan result, the GATT link, notifications. */
public class MeasureTest extends AppTestBase {
    /**
     * The address must come back unchanged as the stored "BP_Address" once the user picks the
     * monitor, and it is also passed to every connection notification.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";
    private BluetoothGattCharacteristic data;

    /** A phone with Bluetooth LE, which the user has switched on, with location on. */
    @Before
    public void phone() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter().enable();
        shadowOf(Host.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static BluetoothAdapter adapter() {
        return Host.app().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** The monitor advertises as "Truly-BP" near the phone. */
    private static BluetoothDevice monitorInRange() {
        BluetoothDevice monitor = adapter().getRemoteDevice(MAC);
        shadowOf(monitor).setName("Truly-BP");
        // This is one advertising structure: length 9 counts the type byte plus the 8 name bytes,
        // and type 0x09 is the complete local name "Truly-BP".
        byte[] adv = {9, 0x09, 'T', 'r', 'u', 'l', 'y', '-', 'B', 'P'};
        // RSSI -55 and timestamp 0; only the device and its name matter to the search screen.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(monitor, ScanRecord.parseFromBytes(adv), -55, 0));
        return monitor;
    }

    /** The monitor accepts the n-th connection that the app opened and offers its service. */
    private BluetoothGatt monitorConnects(BluetoothDevice monitor, int n) {
        // Every reconnect opens a new GATT, so index n is the n-th attempt: 0 first, then 1 and 2
        // after each "measure again".
        BluetoothGatt gatt = shadowOf(monitor).getBluetoothGatts().get(n);
        BluetoothGattService service = new BluetoothGattService(Measur.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The field is replaced on every connection, so send() always writes to the characteristic
        // of the latest link; call this before send().
        data = new BluetoothGattCharacteristic(Measur.DATA_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.addDescriptor(new BluetoothGattDescriptor(Measur.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(data);
        // Connection is reported last, so the service and notification permission are already in
        // place when the app discovers services.
        shadowOf(gatt).notifyConnection(MAC);
        return gatt;
    }

    /** One notification: the leading bytes, then 16-bit little-endian values. */
    private void send(BluetoothGatt gatt, int[] head, int... values) {
        // Example: PK_ECG, seq and four values take 2 + 2 * 4 = 10 bytes. Values are cast to
        // short, so only 16 bits survive.
        ByteBuffer p = ByteBuffer.allocate(head.length + 2 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int b : head) p.put((byte) b);
        for (int v : values) p.putShort((short) v);
        data.setValue(p.array());
        // The value is set on the characteristic and also passed as the array, so either callback
        // form sees the same bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, p.array());
        Host.await(() -> true, 0);
    }

    private void result(BluetoothGatt gatt) {
        // The order is blood pressure (sys, dia, pulse), three index groups, ST values, then the
        // end packet, which closes the measurement.
        send(gatt, new int[]{Measur.PK_BP}, 128, 82, 71);
        // The second value of each group, 42, is uploaded as "4.2", so that value is stored in
        // tenths.
        for (int g = 0; g < 3; g++) send(gatt, new int[]{Measur.PK_INDEX, g}, 810 + g, 42, 160, 96, 92);
        send(gatt, new int[]{Measur.PK_ST}, 70, 5, 1, 0);
        send(gatt, new int[]{Measur.PK_END});
    }

    private static VipHomePageV4 pressMeasure() {
        VipHomePageV4 home = login("vipuser1", "vippass26", VipHomePageV4.class);
        // Item 3 of the home list is the measure entry.
        tap(home.findViewById(R.id.main_page_recylerview), 3);
        return home;
    }

    private List<JSONObject> records(String month) {
        return server.records("vipuser1").stream().filter(r -> r.optString("upload_time").startsWith(month)).collect(Collectors.toList());
    }

    @Test
    public void measureFindsTheMonitorAndUploadsItsMeasurement() throws Exception {
        BluetoothDevice monitor = monitorInRange();
        pressMeasure();
        // No "BP_Address" is stored yet, so measuring starts with the search screen. The other
        // tests store one and go straight to Measur.
        Scan_v2 scan = next(Scan_v2.class);
        Host.answerPermissions(scan, true);
        ListView found = scan.findViewById(R.id.Stlist);
        assertEquals(1, found.getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(MAC, pref("BP_Address"));
        Measur measur = next(Measur.class);

        BluetoothGatt gatt = monitorConnects(monitor, 0);
        send(gatt, new int[]{Measur.PK_CUFF}, 152);
        assertEquals(lan("measure_cuff") + "152", text(measur, R.id.txtState_Measur));
        // Sequence numbers 0, 1, 2 have no gap, so no loss is counted.
        for (int seq = 0; seq < 3; seq++) send(gatt, new int[]{Measur.PK_ECG, seq}, 300, 340, 520, 310);
        result(gatt);
        assertEquals(lan("sys_title") + " 128", text(measur, R.id.txtHigh_Measur));
        assertTrue(Host.await(measur::isFinishing, 10000));
        assertTrue(shadowOf(gatt).isClosed());

        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        List<JSONObject> mine = records(month);
        assertEquals(1, mine.size());
        JSONObject r = mine.get(0);
        // The trailing space means "pulse_disserence" is uploaded empty.
        assertEquals("128 82 71 bp_state_border ", r.getString("high_pressure") + " " + r.getString("low_pressure") + " "
                + r.getString("heartbeat") + " " + r.getString("symptoms_state") + " " + r.getString("pulse_disserence"));
        assertEquals("{\"ecg\":[\"810 4.2 160 96 92\",\"811 4.2 160 96 92\",\"812 4.2 160 96 92\"],\"ecg_st\":[\"70\",\"5\",\"1\",\"0\"]}",
                r.getJSONObject("ecg2").toString());
    }

    @Test
    public void lostEcgPacketsAreCountedAndTheEndClosesTheMeasurement() throws Exception {
        BluetoothDevice monitor = adapter().getRemoteDevice(MAC);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        pref("BP_Address", MAC);
        pressMeasure();
        Measur measur = next(Measur.class);
        BluetoothGatt gatt = monitorConnects(monitor, 0);
        assertEquals(lan("measure_ready"), text(measur, R.id.txtState_Measur));

        Variable var = AppController.getInstance().getComVar();
        // Packet 2 is missing. The loss count is 1, the packet count is the highest seq + 1 = 5,
        // and the data length is 4 packets * 3 values = 12.
        for (int seq : new int[]{0, 1, 3, 4}) send(gatt, new int[]{Measur.PK_ECG, seq}, 300, 340, 520);
        assertEquals(1, var.Get_packet_lose());
        assertEquals(5, var.Get_packet_num());
        assertEquals(12, var.Get_data_lng());
        assertEquals(lan("measure_lose") + "1/5", text(measur, R.id.txtLose_Measur));

        send(gatt, new int[]{Measur.PK_BP}, 150, 95, 88);
        send(gatt, new int[]{Measur.PK_END});
        assertTrue(var.Get_Testend());
        // The loss rate is a percentage: 1 lost of 5 gives 20.
        assertEquals(20f, var.Get_lose_data(), 0.001);
        // A reading after the end packet is ignored; the display keeps 150.
        send(gatt, new int[]{Measur.PK_BP}, 99, 60, 60);
        assertEquals(lan("sys_title") + " 150", text(measur, R.id.txtHigh_Measur));
        assertTrue(Host.await(measur::isFinishing, 10000));
        assertNull(Host.dialog());
        // vipuser1 already has three records on the server, so this upload is the fourth, at index
        // 3.
        JSONObject r = server.records("vipuser1").get(3);
        assertEquals("150 bp_state_high", r.getString("high_pressure") + " " + r.getString("symptoms_state"));
        // No index or ST packets were sent, so both lists are uploaded empty.
        assertEquals("{\"ecg\":[],\"ecg_st\":[]}", r.getJSONObject("ecg2").toString());
        // The end packet must lead to exactly one upload (0x0007), however many packets follow.
        assertEquals(1, server.commands().stream().filter(c -> c.endsWith("0x0007")).count());
    }

    @Test
    public void aLostLinkAnEndWithoutResultOrARefusedUploadAskToMeasureAgain() {
        BluetoothDevice monitor = adapter().getRemoteDevice(MAC);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        pref("BP_Address", MAC);
        pressMeasure();
        Measur measur = next(Measur.class);
        BluetoothGatt gatt = monitorConnects(monitor, 0);
        send(gatt, new int[]{Measur.PK_ECG, 0}, 300, 340);
        // Losing the link mid-measurement asks to measure again; the positive button opens a new
        // connection.
        shadowOf(gatt).notifyDisconnection(MAC);
        assertTrue(dialogSays(lan("measure_lost")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);

        gatt = monitorConnects(monitor, 1);
        // The new attempt starts with its packet counters back at zero.
        assertEquals(0, AppController.getInstance().getComVar().Get_packet_num());
        // An end packet with no blood-pressure reading counts as a failed measurement, not an
        // upload.
        send(gatt, new int[]{Measur.PK_END});
        assertTrue(dialogSays(lan("measure_lost")));
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);

        gatt = monitorConnects(monitor, 2);
        // An account the server does not know makes the upload fail; the negative button then
        // gives up and closes Measur.
        AppController.getInstance().getComVar().Set_Account("gone0001");
        result(gatt);
        assertTrue(dialogSays(lan("measure_upload_fail")));
        press(Host.dialog(), Dialog.BUTTON_NEGATIVE);
        assertTrue(measur.isFinishing());
        // The refused upload adds no record.
        assertEquals(3, server.records("vipuser1").size());
    }

    @Test
    public void noMonitorFoundOffersToScanAgain() {
        pressMeasure();
        Scan_v2 scan = next(Scan_v2.class);
        Host.answerPermissions(scan, true);
        // Eight seconds outlast the search countdown with nothing found, which raises the "scan
        // again" dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(dialogSays(lan("alert_msg29")));
        // The monitor appears only now, so the list entry comes from the second scan.
        monitorInRange();
        press(Host.dialog(), Dialog.BUTTON_POSITIVE);
        ListView found = scan.findViewById(R.id.Stlist);
        assertEquals(1, found.getCount());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void leavingTheSearchStopsTheScanAndItsCountdown() {
        pressMeasure();
        // The controller is kept so the test can drive the search screen through its own pause,
        // stop and destroy.
        ActivityController<Scan_v2> search = Robolectric.buildActivity(Scan_v2.class, nextIntent()).setup();
        Host.answerPermissions(search.get(), true);
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
        search.get().finish();
        search.pause().stop().destroy();
        // The countdown's time passes after destroy; no scan may be started again by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    @Test
    public void theListSearchStopsWhenItsBatchHoldsTheMonitorOrWhenLeft() {
        login("vipuser1", "vippass26", VipHomePageV4.class);
        // Scaner scans only with the coarse location permission.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        ActivityController<Scaner> left = Robolectric.buildActivity(Scaner.class).setup();
        left.pause().stop().destroy();
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());

        Robolectric.buildActivity(Scaner.class).setup();
        ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();
        BluetoothDevice monitor = adapter().getRemoteDevice(MAC);
        shadowOf(monitor).setName("Truly-BP");
        // The batch carries no scan record, so the monitor is recognised from the device name
        // alone.
        callback.onBatchScanResults(Arrays.asList(new ScanResult(monitor, null, -55, 0)));
        Host.await(() -> true, 0);
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
        assertNull(Host.dialog());
    }

    @Test
    public void repeatedEcgSamplesAreDrawnAsSent() {
        // The drawing loop adds to the trace while the test thread polls its size.
        List<Float> trace = new CopyOnWriteArrayList<>();
        Paint red = new Paint();
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Only lines in the trace colour are recorded; lines in other paints are skipped.
                if (paint == red) trace.add(stopY);
            }
        };
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
        SurfaceView sfv = new SurfaceView(Host.app()) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        ECGView ecg = new ECGView();
        ecg.initOscilloscope(2, 1, 0);
        int[] samples = {300, 300, 340, 520};
        ecg.set_data(samples);
        ecg.Start(sfv, red);
        assertTrue(Host.await(() -> trace.size() >= 4, 5000));
        ecg.Stop();
        // every sample smoothed twice (306 333 376 408), drawn at y = view height (0) + 100 - value
        assertEquals(Arrays.asList(-206f, -233f, -276f, -308f), trace.subList(0, 4));
        // Smoothing works on its own values; the caller's array stays as sent.
        assertEquals("[300, 300, 340, 520]", Arrays.toString(samples));
    }
}
