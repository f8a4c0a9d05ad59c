/*
 * Scans for Bluetooth LE devices and opens the Measur screen for a device with one hard-coded
 * name. onStart checks BLE support, the adapter, Bluetooth state, location services and
 * permissions in that order, and reaches scanBTDevice(true) once they pass. Starting a scan also
 * schedules CountdownTimer for 8 seconds. scanCallback adds every result to LeDeviceListAdapter
 * and stops the scan when it sees the target name, setting find_bp. If the timer fires first, it
 * stops the scan and offers a rescan when find_bp is still false. Tapping a row with the target
 * name stores its address and hands over to Measur.
 */
package com.QuavaNo.spcardiac.Common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class Scan_v2 extends BaseActivity {

    private BluetoothAdapter mBluetoothAdapter;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private  ListView Devicelist;
    /**
     * Created during construction on the main thread, so CountdownTimer runs on the UI thread and
     * can show alerts.
     */
    private Handler handler = new Handler();
    /**
     * Cleared at every scan start and set by scanCallback on a name match; CountdownTimer reads it
     * to decide whether to offer a rescan.
     */
    private boolean find_bp =false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        CrashReport.setUserId(AppController.getInstance().getComVar().Get_Account());
        setToolBar_back(getLan("Search"),1);
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        Devicelist = findViewById(R.id.Stlist);
        Devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long id) {
                // The position indexes LeDeviceListAdapter's list directly, in discovery order.
                final BluetoothDevice newdevice = mLeDeviceListAdapter.getDevice(position);
                // This runs before any check, so a tap on a row that is rejected below still
                // resets the flag.
                AppController.getInstance().getComVar().Set_Testend(false);
                if (newdevice == null)
                    return;

                if (newdevice.getName()==null) return;

                // The name must match exactly, so unnamed devices and any other name are ignored
                // without feedback.
                if (!newdevice.getName().equals("Truly-BP")) return;

                // The address is saved under "BP_Address" before Measur starts, and finish()
                // removes this screen so Back does not return to the scan.
                setParam("BP_Address",newdevice.getAddress());
                Intent i=new Intent();
                i.setClass(Scan_v2.this, Measur.class);
                startActivity(i);
                finish();
            }
        });

        Devicelist.setAdapter(mLeDeviceListAdapter);
    }
    @Override
    public void onStart(){
        super.onStart();
        // 檢查裝置是否支援 BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getLan("ble_not_supported"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //獲取藍芽管理器
        BuglyLog.d("debug","tip1");
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        //不支援藍芽設備
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getLan("ble_not_supported"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //藍芽未開啟
        if (!mBluetoothAdapter.isEnabled()) {
            // No scan starts on this path. OK opens the Bluetooth settings, and returning from
            // them reruns onStart, while Cancel closes the screen.
            showAlert_2btn(getLan("alert_msg27"), new alertOkClick() {
                @Override
                public void okClick() {
                    Intent it = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }}, new alertCancelClick() {
                @Override
                public void cancelClick() {
                    Toast.makeText(Scan_v2.this, getLan("alert_msg26"), Toast.LENGTH_LONG).show();
                    finish();
                }});
        } else {
            BuglyLog.d("debug","tip2");
            //確定定位服務為開啟狀態
            if (isLocationEnable()) {
                List<String> permission = new ArrayList<String>();
                permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // Location permissions are requested on all API levels, and the Bluetooth runtime
                // permissions are added only from Android 12 (S).
                permission.add(Manifest.permission.BLUETOOTH_ADMIN);
                BuglyLog.d("debug","tip3");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permission.add(Manifest.permission.BLUETOOTH_SCAN);
                    permission.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    permission.add(Manifest.permission.BLUETOOTH_CONNECT);
                    // When the "PermissionAdapter" string is "turnOFF", a stored ScanPermissoin
                    // value of true skips the request and scans at once. Otherwise the permissions
                    // are requested on every onStart. The cast result is unboxed, so getParam must
                    // return a non-null Boolean for this key.
                    if(getLan("PermissionAdapter").equals("turnOFF")){
                        if (!(Boolean) getParam("ScanPermissoin")) {
                            hasPermissions(this, permission, permissionsResult);
                        }else{
                            scanBTDevice(true);
                        }
                    }else{
                        hasPermissions(this, permission, permissionsResult);
                    }

                }else{
                    if(getLan("PermissionAdapter").equals("turnOFF")){
                        if (!(Boolean) getParam("ScanPermissoin")) {
                            hasPermissions(this, permission, permissionsResult);
                        }else{
                            scanBTDevice(true);
                        }
                    }else{
                        hasPermissions(this, permission, permissionsResult);
                    }
                }

            } else {
                BuglyLog.d("debug","tip4");
                //提示開啟定位服務
                showAlert_2btn(getLan("alert_msg28"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(locationIntent);
                    }}, new alertCancelClick() {
                    @Override
                    public void cancelClick() {
                        Toast.makeText(Scan_v2.this, getLan("alert_msg26"), Toast.LENGTH_LONG).show();
                        finish();
                    }});
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.out.println("Scan_v2銷毀");
        // Empties the device list so no stale entries remain in the adapter.
        mLeDeviceListAdapter.clear();
        //離開時停止掃描與倒數
        handler.removeCallbacks(CountdownTimer);
        // getBluetoothLeScanner returns null while Bluetooth is off, which is why stopScan is only
        // called when the adapter is enabled.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        mBluetoothAdapter=null;
        handler=null;
        permissionsResult=null;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes first to the base-class helper, which is given this activity and the raw
        // arrays, and then to the framework.
        onMyPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Callbacks for hasPermissions. Both paths store ScanPermissoin as true, so with "turnOFF" a
     * later onStart skips the request and calls scanBTDevice(true) whatever the answer was.
     */
    IPermissionsResult permissionsResult =new IPermissionsResult() {
        @Override
        public void passPermissons() {
            setParam("ScanPermissoin",true);
            scanBTDevice(true);
        }
        @Override
        public void forbitPermissons() {
            setParam("ScanPermissoin",true);
            if(getLan("PermissionAdapter").equals("turnOFF")){
                // With "turnOFF", a denial ends here silently, leaving the screen open with no
                // scan running.
                return;
            }
            // The buttons map as follows: OK closes the screen, and Cancel opens this app's
            // details page in system settings.
            showAlert_2btn(getLan("alert_msg14"), new alertOkClick() {
                @Override
                public void okClick() {
                    finish();
                }}, new alertCancelClick() {
                @Override
                public void cancelClick() {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }});

        }
    };

    /**
     * true resets find_bp, arms the 8 s CountdownTimer, shows the loading indicator and starts an
     * unfiltered scan. false cancels the timer, hides the indicator, stops the scan and redraws
     * the visible rows.
     */
    private void scanBTDevice(final boolean enable) {
        if (enable) {
            //開始掃描
            BuglyLog.d("debug","tip6");
            SysPrint("scanBTDevice: True");
            find_bp =false;
            // Each start posts a new CountdownTimer, so the scan always ends after 8000 ms unless
            // a stop removes the timer first.
            handler.postDelayed(CountdownTimer,8000);
            showLoading_v2(getLan("scan_Scaning"), true);
            if (mBluetoothAdapter != null) {
                SysPrint("測試一");
                mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
            }
        } else {
            //停止掃描
            BuglyLog.d("debug","tip7");
            SysPrint("scanBTDevice: false");
            // Removing the timer here means a stop triggered by a name match also cancels the
            // later timeout and its rescan prompt.
            handler.removeCallbacks(CountdownTimer);

            showLoading_v2(getLan("scan_Scaning"), false);
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            Devicelist.invalidateViews();
        }
    }

    /**
     * Holds the discovered devices in order of first sighting. addDevice ignores a device already
     * in the list, and BluetoothDevice equality compares hardware addresses, so each address
     * appears once.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private List<BluetoothDevice> mBleDevice;
        private LayoutInflater mInflator;
        private Context context;
        public LeDeviceListAdapter(Context mContext) {
            super();
            context = mContext;
            mBleDevice = new ArrayList<BluetoothDevice>();
            mInflator = getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device) {
            if (!mBleDevice.contains(device)) {
                mBleDevice.add(device);
            }
        }

        public BluetoothDevice getDevice(int position) {
            // position must lie between 0 and getCount()-1, or ArrayList.get throws.
            return mBleDevice.get(position);
        }

        public void clear() {
            mBleDevice.clear();
        }

        @Override
        public int getCount() {
            return mBleDevice.size();
        }

        @Override
        public Object getItem(int i) {
            return mBleDevice.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the row position as the id, so ids are not stable across clear().
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = mInflator.inflate(R.layout.list_scan, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
                viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BluetoothDevice device =mBleDevice.get(i);
            final String deviceName =device.getName();
            String LstrDeviceName = "";
            // Devices that advertise no name are shown with the "Unknown_device" text instead of
            // an empty label.
            if (deviceName != null) {
                LstrDeviceName =deviceName;
            }else{
                LstrDeviceName = getLan("Unknown_device");
                if(LstrDeviceName.length() == 0) {
                    LstrDeviceName = getLan("Unknown_device");
                }
            }
            final String deviceAddress =device.getAddress();

            viewHolder.deviceName.setText(LstrDeviceName);
            viewHolder.deviceAddress.setText(deviceAddress);
            return view;
        }
    }

    /**檢查定位服務是否開啟**/
    private boolean isLocationEnable() {
        // Either the network or the GPS provider being enabled counts as location services being
        // on.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) return true;
        return false;
    }
    /**
     * Per-row cache of the two TextViews, attached to the row view with setTag.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
    }

    /**
     * Receives scan results. Every result is added to the list, and only a match on the target
     * name ends the scan early.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            SysPrint("搜尋結果 :"+result.getScanRecord().toString());
            // A repeated advertisement from a known device adds nothing, but the list is still
            // notified and redrawn.
            mLeDeviceListAdapter.addDevice(result.getDevice());
            mLeDeviceListAdapter.notifyDataSetChanged();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.getDevice().getName()!=null) {
                        // A match stops the scan, which also removes CountdownTimer, and then sets
                        // find_bp, so the timeout prompt does not appear.
                        if (result.getDevice().getName().equals("Truly-BP")) {
                            scanBTDevice(false);
                            System.out.println("找到Truly-BP血壓計"+isMainThread_2());
                            find_bp =true;
                        }
                    }
                }
            });

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results are only logged, and their devices are not added to the list.
            SysPrint("搜尋長度 :"+results.size());
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failure is only logged. The timer still fires after 8 s, and because find_bp is
            // false it offers a rescan.
            BuglyLog.d("debug","tip10:"+errorCode);
            super.onScanFailed(errorCode);
        }
    };
    /**
     * Before Android 12 (S) this always returns true. From S on it returns true only when
     * BLUETOOTH_SCAN is granted.
     */
    private boolean getBlePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Fires 8 s after a scan starts: it stops the scan and, if find_bp is false, shows an alert
     * whose OK button starts a fresh scan. The cancel handler is null.
     */
    private Runnable CountdownTimer = new  Runnable(){
        @Override
        public void run() {
            // 掃描八秒後 關閉血壓計搜尋
            BuglyLog.d("debug","tip5");
            scanBTDevice(false);
            if (find_bp){
                System.out.println("已找到11");
            }else{
                showAlert_2btn(getLan("alert_msg29"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        scanBTDevice(true);
                    }}, null);

            }
        }
    };
}
