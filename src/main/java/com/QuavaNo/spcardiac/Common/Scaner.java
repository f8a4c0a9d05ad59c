/*
 * Runs a Bluetooth LE scan screen that lists nearby advertisers and lets the user pick the one
 * whose name matches the target device. onStart checks, in order, BLE support, the adapter,
 * whether Bluetooth is on, whether location is on and (on Android 6.0+) the runtime permission,
 * and only then calls scanBTDevice(true). Scan results come in through scanCallback and are
 * appended to the list shared with the adapter. The list on screen is refreshed only when scanning
 * stops. Tapping the matching entry stores its address and opens the measurement screen.
 */
package com.QuavaNo.spcardiac.Common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns the scanner callback and the device list, and acts as the adapter's click
 * listener.
 */
public class Scaner extends BaseActivity implements ScanListAdapter.OnScanItemListener{

    private RecyclerView recyclerView;
    private BluetoothAdapter mBluetoothAdapter;
    private ScanListAdapter mAdapter ;
    private Handler handler_timeout=new Handler();
    /**
     * Set when a device with the target name appears, reset at each scan start, and checked to
     * decide whether the "not found, scan again?" prompt is shown.
     */
    private boolean find_bp =false;
    //權限
    private String [] permissions={Manifest.permission.ACCESS_COARSE_LOCATION};    //藍芽掃描權限

    /**
     * Same list instance handed to ScanListAdapter; cleared when a scan starts and appended by the
     * callbacks, so the adapter sees the changes only after notifyDataSetChanged in
     * scanBTDevice(false).
     */
    private List<BLEDevice_item> items = new ArrayList<>();
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow just closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:{
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);

        setToolBar_back(getLan("Search"), 1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_scaner);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Passing this activity as the listener routes row taps to onScanClick, which indexes into
        // the same items list.
        mAdapter = new ScanListAdapter(this, items,this);
        recyclerView.setAdapter(mAdapter);

    }


    @Override
    public void onStart()
    {
        super.onStart();

        // Without BLE hardware there is nothing to scan, so the screen closes; the return keeps
        // the later adapter calls from running.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getLan("ble_not_supported"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Ensures Bluetooth is available on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getLan("ble_not_supported"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //Check 藍芽是否開啓
        if(!mBluetoothAdapter.isEnabled()){
            showAlert_2btn(getLan("alert_msg27"), new alertOkClick() {
                @Override
                public void okClick() {
                    Intent it=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }
            }, new alertCancelClick() {
                @Override
                public void cancelClick() {
                    Toast.makeText(Scaner.this, getLan("alert_msg26"), Toast.LENGTH_LONG).show();
                    finish();
                }
            });

        }
        else{
            // Either the network or the GPS provider being on counts as location enabled; if both
            // are off the same settings-or-close dialog is shown for location.
            if(isLocationEnable()){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //Android 6.0 以上需要動態詢問權限
                    // The scan starts only from permissionsResult.passPermissons once the location
                    // permission is granted.
                    hasPermissions(Scaner.this,permissions,permissionsResult);
                }
                else {
                    scanBTDevice(true);
                }
            }else {
                showAlert_2btn(getLan("alert_msg28"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        Intent locationIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(locationIntent);
                    }
                }, new alertCancelClick() {
                    @Override
                    public void cancelClick() {
                        Toast.makeText(Scaner.this, getLan("alert_msg26"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("ScannerActivityvul銷毀");
        //離開時停止掃描
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        mBluetoothAdapter=null;
        handler_timeout=null;
        permissionsResult=null;
    }

    //Android 6.0 以上去詢問權限
    IPermissionsResult permissionsResult=new IPermissionsResult() {
        @Override
        public void passPermissons() {
            scanBTDevice(true);
        }

        @Override
        public void forbitPermissons() {
            showAlert_2btn(getLan("alert_msg14"), new alertOkClick() {
                @Override
                public void okClick() {
                    finish();
                }
            }, new alertCancelClick() {
                @Override
                public void cancelClick() {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onMyPermissionsResult(Scaner.this,requestCode, permissions, grantResults);
    }


    private Runnable CountdownTimer=new Runnable() {

        @Override
        public void run() {
            scanBTDevice(false);
            if(find_bp){
                System.out.println("已找到11");
            }else{
                showAlert_2btn(getLan("alert_msg29"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        scanBTDevice(true);
                    }
                },null);
            }
        }

    };

    /**
     * Receives scan output from the platform; whether a target was seen is kept in find_bp and
     * items.
     */
    private ScanCallback scanCallback=new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            result.getScanRecord().getBytes();
            SysPrint("搜尋結果 :"+result.getScanRecord().toString());
            final BluetoothDevice device = result.getDevice();
            device.getName();
            String btName ;
            if(device.getName() != null){
                if(device.getName().equals("")){
                    btName=getLan("Unknown_device");
                }else {
                    btName = device.getName();
                }
            }else{
                btName=getLan("Unknown_device");
            }
            final BLEDevice_item item = new BLEDevice_item(btName,device.getAddress(),device.getBondState());
            items.add(item);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(device.getName() != null&& device.getName().equals("Truly-BP")){
                        scanBTDevice(false);
                        System.out.println("找到Truly-BP血壓計"+isMainThread_2());
                        find_bp=true;

                    }
                }
            });

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            SysPrint("搜尋長度:"+results.size());
            for(int i= 0 ; i< results.size() ; i++){
                SysPrint("迴圈:"+i);
                BluetoothDevice device = results.get(i).getDevice();
                device.getName();
                String btName ;
                if(device.getName() != null){
                    if(device.getName().equals("")){
                        btName=getLan("Unknown_device");
                    }else {
                        btName = device.getName();
                    }
                }else{
                    btName=getLan("Unknown_device");
                }
                BLEDevice_item item = new BLEDevice_item(btName,device.getAddress(),device.getBondState());
                items.add(item);
                // The check uses btName, so an unnamed device (labelled unknown) can never count
                // as the target.
                if(btName.equals("Truly-BP")){
                    find_bp=true;
                    break;
                }
            }
            // Stopping after every batch means one scan yields at most one batch; the stop call
            // also hides the loading view and refreshes the list.
            scanBTDevice(false);
            if(!find_bp){
                showAlert_2btn(getLan("alert_msg29"), new alertOkClick() {
                    @Override
                    public void okClick() {
                        scanBTDevice(true);
                    }
                },null);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * true clears the list and find_bp and starts a scan; false cancels pending timeouts, hides
     * the loading view, stops the scan and refreshes the list.
     */
    private void scanBTDevice(boolean start){
        if (start) {
            items.clear();
            find_bp=false;
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            // A filter built with no criteria matches every advertiser.
            ScanFilter filter = new ScanFilter.Builder().build();
            filters.add(filter);
            ScanSettings setting = new ScanSettings.Builder()
                    .setReportDelay(8000)
                    .build();

            showLoading_v2(getLan("scan_Scaning"),true);
            // The null check covers calls made after onDestroy cleared the adapter.
            if(mBluetoothAdapter != null) {
                mBluetoothAdapter.getBluetoothLeScanner().startScan(filters,setting,scanCallback);
            }
        } else {

            handler_timeout.removeCallbacks(CountdownTimer);
            showLoading_v2(getLan("scan_Scaning"),false);

            if(mBluetoothAdapter != null){
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isLocationEnable(){
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider||gpsProvider;
    }

    @Override
    public void onScanClick(int position) {
        SysPrint("點擊"+position);
        BLEDevice_item device = items.get(position);

        // Runs before the checks, so even a tap on an unusable row resets this flag.
        AppController.getInstance().getComVar().Set_Testend(false);
        if(device==null)return;

        if(device.getName()==null)return;

        if(!device.getName().equals("Truly-BP")){
            return;
        }
        // Saves the chosen address under "BP_Address" for the next screen, then finishes so back
        // navigation skips the scanner.
        setParam("BP_Address",device.getAddress());
        Intent i = new Intent();
        i.setClass(this, Measur.class);
        startActivity(i);
        finish();
    }
}
