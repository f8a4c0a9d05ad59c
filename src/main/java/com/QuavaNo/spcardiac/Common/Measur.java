package com.QuavaNo.spcardiac.Common;

/*
 * 量測頁：以 BLE GATT 連線 BP_Address 的 Truly-BP 血壓計，接收量測並上傳 (android_list.php 0x0007)。
 *
 * 血壓計協定：服務 SERVICE_UUID (0xFFF0) 的特徵 DATA_UUID (0xFFF1) 以 notify 送出封包 (寫入 CCCD 開啟)，
 * 每包最多 20 bytes，第一個 byte 為封包類型，數值皆為 16 位元無號整數 (little endian)：
 *   0x01 量測中   [0x01, 壓脈帶壓力 mmHg]
 *   0x02 心電圖   [0x02, 序號 (1 byte, 0~255 依序遞增後回到 0), 樣本 × 1~8]   序號跳號 = 遺失的封包
 *   0x03 血壓     [0x03, 收縮壓, 舒張壓, 脈搏]
 *   0x04 心電指標 [0x04, 組別 (1 byte, 0~2), RR ms, vRR ×10, PR ms, ST ms, QRS ms]
 *   0x05 ST分布   [0x05, ST 100~300, 300~400, 400~500, 500以上 的心跳數]
 *   0x06 結束     [0x06]
 * 一次量測依序為：0x01… 與 0x02…，0x03，0x04 × 3，0x05，0x06。
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.QuavaNo.spcardiac.AppController;
import com.QuavaNo.spcardiac.BaseActivity;
import com.QuavaNo.spcardiac.ECGView;
import com.QuavaNo.spcardiac.R;
import com.QuavaNo.spcardiac.Variable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Packets are handled only on the UI thread. Each connect() resets the shared Variable counters,
 * so one measurement's loss figures never mix with another's.
 */
public class Measur extends BaseActivity {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it is what makes the device send notifications;
     * setCharacteristicNotification only enables delivery on the phone side.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final byte PK_CUFF = 0x01;
    public static final byte PK_ECG = 0x02;
    public static final byte PK_BP = 0x03;
    public static final byte PK_INDEX = 0x04;
    public static final byte PK_ST = 0x05;
    public static final byte PK_END = 0x06;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt;
    private TextView txtState, txtHigh, txtLow, txtPulse, txtLose;
    private SurfaceView sfvEcg;
    private ECGView ecgView = new ECGView();
    private String high, low, pulse;
    private String[] ecgIndex;
    private String[] stCount;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measur);
        setToolBar_back(getLan("Measure"), 1);
        txtState = findViewById(R.id.txtState_Measur);
        txtHigh = findViewById(R.id.txtHigh_Measur);
        txtLow = findViewById(R.id.txtLow_Measur);
        txtPulse = findViewById(R.id.txtPulse_Measur);
        txtLose = findViewById(R.id.txtLose_Measur);
        sfvEcg = findViewById(R.id.sfvEcg_Measur);

        //心電圖畫在透明的SurfaceView上，畫面建立後才開始繪圖
        final Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3.0f);
        ecgView.initOscilloscope(2, 1, 0);
        // On top, with a translucent format, the ECG surface draws above the window and shows the
        // layout through its transparent pixels.
        sfvEcg.setZOrderOnTop(true);
        sfvEcg.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        sfvEcg.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ecgView.Start(sfvEcg, paint);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ecgView.Stop();
            }
        });

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeGatt clears mGatt first, so a disconnect callback arriving after this fails the
        // gatt == mGatt check and shows no retry dialog.
        closeGatt();
        ecgView.Stop();
    }

    //開始一次量測：清除量測狀態並連線血壓計
    private void connect() {
        Variable var = AppController.getInstance().getComVar();
        var.Set_Testend(false);
        // packet_num is the running count of ECG packets expected so far; its low byte is the next
        // expected sequence number, starting at 0.
        var.Set_packet_num(0);
        var.Set_packet_lose(0);
        var.Set_data_lng(0);
        var.Set_lose_data(0);
        high = low = pulse = "";
        // One slot for each of the three 0x04 groups; a slot left null means that group never
        // arrived.
        ecgIndex = new String[3];
        stCount = null;
        showValue();
        txtLose.setText("");
        txtState.setText(getLan("measure_connect"));
        //藍芽未開啟
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            showAlert_1btn(getLan("alert_msg26"), new alertOkClick() {
                @Override
                public void okClick() {
                    finish();
                }
            });
            return;
        }
        // BP_Address must be a valid MAC string, or getRemoteDevice throws
        // IllegalArgumentException. autoConnect is false, so this is a single direct attempt.
        mGatt = mBluetoothAdapter.getRemoteDevice((String) getParam("BP_Address")).connectGatt(this, false, gattCallback);
    }

    private void closeGatt() {
        // mGatt is cleared before closing, so callbacks this gatt has already posted are ignored
        // by the gatt == mGatt checks.
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    //連線中斷、量測未完成或上傳失敗：提示後可重新量測
    private void askAgain(String msg) {
        // The current connection is closed first so its own disconnect is ignored. A retry through
        // connect() opens a fresh gatt.
        closeGatt();
        showAlert_2btn(msg, new alertOkClick() {
            @Override
            public void okClick() {
                connect();
            }
        }, new alertCancelClick() {
            @Override
            public void cancelClick() {
                finish();
            }
        });
    }

    private void showValue() {
        txtHigh.setText(getLan("sys_title") + " " + high);
        txtLow.setText(getLan("dia_title") + " " + low);
        txtPulse.setText(getLan("hb_title") + " " + pulse);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // GATT callbacks arrive off the UI thread, so all view work is posted with
            // runOnUiThread.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the live connection may prompt; a closed or replaced gatt is
                        // ignored.
                        if (gatt == mGatt) {
                            askAgain(getLan("measure_lost"));
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(DATA_UUID);
            // A missing service or characteristic, or a failed local notify setup, is handled the
            // same way as a lost connection.
            if (data == null || !gatt.setCharacteristicNotification(data, true)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt == mGatt) {
                            askAgain(getLan("measure_lost"));
                        }
                    }
                });
                return;
            }
            //開啟通知
            BluetoothGattDescriptor descriptor = data.getDescriptor(CCCD_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only one descriptor is written per connection, so this completion marks the
                    // end of the notify setup.
                    txtState.setText(getLan("measure_ready"));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read here on the callback thread, before posting. A later notification
            // replaces the characteristic's value, so reading it later could return a newer
            // packet.
            final byte[] packet = characteristic.getValue();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPacket(packet);
                }
            });
        }
    };

    /**
     * Little-endian: the low byte comes first. For example, 0x2C 0x01 gives 300. Requires i + 1 <
     * p.length.
     */
    private static int u16(byte[] p, int i) {
        return (p[i] & 0xFF) | (p[i + 1] & 0xFF) << 8;
    }

    //處理血壓計的一個封包
    private void onPacket(byte[] p) {
        Variable var = AppController.getInstance().getComVar();
        // Once the end packet sets Testend, everything is ignored until connect() clears it.
        if (p == null || p.length == 0 || var.Get_Testend()) return;
        switch (p[0]) {
            case PK_CUFF:
                txtState.setText(getLan("measure_cuff") + u16(p, 1));
                break;
            case PK_ECG:
                //與預期序號的差即為遺失的封包數
                int lose = ((p[1] & 0xFF) - var.Get_packet_num()) & 0xFF;
                // The gap is taken modulo 256. Expected 254 with 1 received gives 3 lost (254,
                // 255, 0). packet_num then becomes 258, whose low byte 2 is the next expected
                // number. A repeated sequence number counts as 255 lost.
                var.Set_packet_lose(var.Get_packet_lose() + lose);
                var.Set_packet_num(var.Get_packet_num() + lose + 1);
                // Two bytes per sample after the type and sequence bytes: an 18-byte packet gives
                // 8 samples, and an odd trailing byte is dropped.
                int[] samples = new int[(p.length - 2) / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = u16(p, 2 + i * 2);
                }
                var.Set_data_lng(var.Get_data_lng() + samples.length);
                ecgView.set_data(samples);
                txtLose.setText(getLan("measure_lose") + var.Get_packet_lose() + "/" + var.Get_packet_num());
                break;
            case PK_BP:
                high = String.valueOf(u16(p, 1));
                low = String.valueOf(u16(p, 3));
                pulse = String.valueOf(u16(p, 5));
                showValue();
                break;
            // The group byte p[1] indexes ecgIndex, so it must be 0 to 2. vRR is sent ×10, so 45
            // becomes "4.5", as in "820 4.5 160 90 100".
            case PK_INDEX:
                //報告頁讀取的格式: "RR vRR PR ST QRS"
                ecgIndex[p[1] & 0xFF] = u16(p, 2) + " " + u16(p, 4) / 10f + " " + u16(p, 6) + " " + u16(p, 8) + " " + u16(p, 10);
                break;
            case PK_ST:
                // Beat counts for the four ST ranges, in the order the protocol sends them.
                stCount = new String[]{"" + u16(p, 1), "" + u16(p, 3), "" + u16(p, 5), "" + u16(p, 7)};
                break;
            case PK_END:
                var.Set_Testend(true);
                // Loss percentage: 3 lost out of 300 gives 1.0. With no ECG packets the result is
                // 0 instead of a division by zero.
                var.Set_lose_data(var.Get_packet_num() == 0 ? 0 : var.Get_packet_lose() * 100f / var.Get_packet_num());
                closeGatt();
                // Without a 0x03 blood pressure packet there is nothing to upload, so the user is
                // asked to measure again.
                if (high.equals("")) {
                    askAgain(getLan("measure_lost"));
                } else {
                    upload();
                }
                break;
        }
    }

    //0x0007 上傳量測結果
    private void upload() {
        JSONObject CommandObj = new JSONObject();
        try {
            CommandObj.put("Command", "0x0007");
            CommandObj.put("account", AppController.getInstance().getComVar().Get_Account());
            CommandObj.put("upload_time", getCalendarDate(0));
            CommandObj.put("high_pressure", high);
            CommandObj.put("low_pressure", low);
            CommandObj.put("heartbeat", pulse);
            //三組心電指標齊全才上傳，報告頁依序讀取15個值
            JSONArray ecg = new JSONArray();
            // All or nothing: if any of the three groups is missing, an empty array is sent.
            for (String group : ecgIndex) {
                if (group == null) {
                    ecg = new JSONArray();
                    break;
                }
                ecg.put(group);
            }
            CommandObj.put("ecg", ecg);
            JSONArray st = new JSONArray();
            // With no 0x05 packet, ecg_st is sent as an empty array.
            for (int i = 0; stCount != null && i < stCount.length; i++) {
                st.put(stCount[i]);
            }
            CommandObj.put("ecg_st", st);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPost_v2("android_list.php", CommandObj, false);
    }

    @Override
    protected void httpStatusSuccess(JSONObject jsonParser) {
        try {
            // Only status "0xFF16" counts as success. Any other status, or a missing Status key,
            // leads to the retry prompt.
            if (jsonParser.getString("Status").equals("0xFF16")) {
                Toast.makeText(this, getLan("measure_done"), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                askAgain(getLan("measure_upload_fail"));
            }
        } catch (JSONException e) {
            askAgain(getLan("measure_upload_fail"));
        }
    }
}
