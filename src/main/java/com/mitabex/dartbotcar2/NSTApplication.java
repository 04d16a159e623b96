/*
 * Keeps the app's Bluetooth LE link to the car as shared mutable state on the Application object,
 * which other classes reach through getInstance. connectDevice opens a GATT client. The callback
 * then updates iConnect and the send flags and starts service discovery, and discoverCharacter
 * stores the characteristic whose UUID equals BLE_UUID. sendCommand writes to that characteristic
 * only while the discovery and connection flags are set and no reconnect attempt is running.
 * checkBLEState starts a background loop that retries the last MAC while disconnected, unless
 * disConnectBLE has set bDisconnect. Local broadcasts carry "cennectval" 1 on connect and 2 on
 * disconnect.
 */
package com.mitabex.dartbotcar2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NSTApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static NSTApplication instance;

    /**
     * Display density, filled in onCreate; it stays 0 until then.
     */
    public static float density = 0;
    public SharedPreferences mySP;

    /**
     * Compared as a string with each discovered characteristic's UUID. String.equals is
     * case-sensitive and UUID.toString yields lowercase, so this value must stay lowercase to
     * match.
     */
    public static String BLE_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";

    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;
    public BluetoothGatt mGatt = null;
    /**
     * True from the start of connectDevice until a disconnect event or disConnectBLE; while it is
     * true the reconnect loop does not start another attempt.
     */
    private boolean bConnecting = false;
    /**
     * It is also set to 1 while a connection is only being opened, and discoverCharacter raises it
     * further, so any nonzero value means a link exists or is in progress.
     */
    public int iConnect = 0;//没有连接0.有连接1

    public boolean bStop = false;
    /**
     * Set when GATT reports connected and cleared on disconnect; it is one of the gates in
     * sendCommand.
     */
    public boolean bSend = false;
    /**
     * Set once the BLE_UUID characteristic is found; cleared on disconnect and by disConnectBLE.
     */
    public boolean bSend2 = false;
    /**
     * True while the reconnect loop is inside an attempt, which makes sendCommand refuse writes
     * for about five seconds (2 s before connecting plus 3 s after).
     */
    public boolean bSendData = false;

    /**
     * Set by disConnectBLE to keep the reconnect loop idle; connectDevice and the disconnect
     * callback clear it again.
     */
    public boolean bDisconnect = false;

    private Thread threadDevice;

    /**
     * Action of the connect and disconnect broadcasts; receivers must register for this same
     * string.
     */
    private String CONNECT_BROADCAST_ACTION = "com.ctl.apis.supercar12345";

    /**
     * MAC of the last device passed to connectDevice; the reconnect loop does nothing while it is
     * empty.
     */
    public String strBleMac2 = "";


    /**
     * Sets instance before getInstance is used elsewhere, and caches the adapter and local
     * broadcast manager that connectDevice and the GATT callback depend on.
     */
    @Override
    public void onCreate() {
        // 设置你申请的应用appid
        SpeechUtility.createUtility(this, "appid=" + "YOUR_APP_ID");
        super.onCreate();
        /******************初始化本地变量************/
        instance = this;
        density = getApplicationContext().getResources().getDisplayMetrics().density;

        /**
         * Get the BluetoothAdapter instance.
         */
        mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        localBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
    }

    public static NSTApplication getInstance() {
        return instance;
    }



    /**
     * Creates the reconnect thread only on the first call; later calls find threadDevice set and
     * return. The loop has no exit, so the thread lives as long as the process.
     */
    public void checkBLEState() {
        if (threadDevice == null) {
            threadDevice = new Thread() {
                public void run() {
                    while (true) {
                        try {
                            // Retries only when disconnected, not already connecting, a MAC is
                            // known and no user disconnect is pending. Example: after a link drop
                            // the callback sets iConnect to 0 and bConnecting to false, so the
                            // next pass waits 2 s, calls connectDevice, and keeps bSendData true
                            // for 3 s more.
                            if (iConnect == 0 && !bConnecting
                                    && !strBleMac2.equals("")
                                    && !bDisconnect) {
                                bSendData = true;
                                sleep(2000);
                                connectDevice(strBleMac2);
                                sleep(3000);
                                // 延时3秒时间
                                bSendData =  false;
                                Log.e("zhang","可以重新连接设备+"+strBleMac2);
                            }

                            // The 2 s pause between passes bounds how soon a dropped link is
                            // noticed.
                            sleep(2000);
                            Log.e("zhang","重新连接设备休息中");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            threadDevice.start();
        }
    }

    /**
     * Records the MAC and opens a GATT client with autoConnect false; all results arrive in
     * mGattCallback. An empty MAC returns after only clearing bDisconnect.
     */
    @SuppressLint("NewApi")
    public void connectDevice(String deviceMac) {
        bDisconnect = false;
        if (deviceMac.equals("")) {
            Log.e("zhang","return重新连接deviceMac+"+deviceMac);
            return;
        }

        strBleMac2 = deviceMac;
        bConnecting = true;
        BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(deviceMac);

        if (device == null) {
            // Fatal error!
            iConnect = 0;
            bConnecting = false;
            return;
        } else {
            // iConnect becomes 1 before the link is up, which keeps the reconnect loop from firing
            // again while this attempt is pending.
            iConnect = 1;
            mGatt = device.connectGatt(this, false, mGattCallback);
        }
    }

    /**
     * GATT events run on a Bluetooth binder thread, and this callback changes the same flags that
     * the reconnect thread and sendCommand read.
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("ctl", "写入成功" + characteristic.getValue());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Discovery starts here, but sending still waits for bSend2, which only
            // discoverCharacter sets.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e("ctl", "连接上GATT");
                iConnect = 1;
                mGatt.discoverServices();
                bSend = true;
                Intent intent = new Intent();
                intent.setAction(CONNECT_BROADCAST_ACTION);
                intent.putExtra("cennectval", 1);
                localBroadcastManager.sendBroadcast(intent);

                // Every connect calls checkBLEState, but only the first call creates the loop
                // thread.
                checkBLEState();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the send flags and the characteristic makes sendCommand refuse writes
                // until discovery runs again. Resetting bConnecting and bDisconnect lets the loop
                // reconnect, with a new client, so the dropped one is closed.
                Log.e("ctl", "GATT断开");
                gatt.close();
                bConnecting = false;
                bDisconnect = false;
                bSend = false;
                bSend2 = false;
                iConnect = 0;
                mWritableCharacter = null;
                Intent intent = new Intent();
                intent.setAction(CONNECT_BROADCAST_ACTION);
                intent.putExtra("cennectval", 2);
                localBroadcastManager.sendBroadcast(intent);

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.e("ctl", "GATTl连接中");
                // A pending connection also counts as nonzero, which keeps the reconnect loop
                // idle.
                iConnect = 1;
            } else {
                Log.e("ctl", "GATTl其他状态");
            }
        }

        // Hands the service list to discoverCharacter, which stores the writable characteristic
        // and enables sending.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            List<BluetoothGattService> gattServices = mGatt.getServices();
            discoverCharacter(gattServices);

        }
    };

    /**
     * Assigned in onCreate and used by the GATT callback to tell screens about connection changes.
     */
    public LocalBroadcastManager localBroadcastManager;
    private TimerTask mTask;

    /**
     * Scans every characteristic of every service. When several match BLE_UUID, the last one wins,
     * and each match raises iConnect (1 becomes 2 for a single match). A null list changes nothing.
     */
    private void discoverCharacter(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;

        String uuid = null;
        // Loops through available GATT Services and Characteristics
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();

            uuid = gattService.getUuid().toString();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                Log.e("zhang", "读/写特征值 uuid = " + uuid);
                if (BLE_UUID.equals(uuid)) {
                    Log.e("ctl", "写特征值 uuid = " + uuid);
                    mWritableCharacter = gattCharacteristic;
                    Log.e("ctl", "保存写入特征。。。。。。+" + iConnect);
                    bSend2 = true;
                    iConnect += 1;
                }
            }

        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    break;
                case 1:

                    break;

                case 2:

                    break;

                case 18:

                    break;
                case 19:

                    break;
                case 20:

                    break;
                case 21:

                    break;

                default:
                    break;
            }
        };
    };

    /**
     * synchronized so that calls from several threads cannot interleave setValue and
     * writeCharacteristic on the one shared characteristic. A refused or failed write is only
     * logged, and the caller gets no result.
     */
    public synchronized void sendCommand(byte[] command) {
        String str = "发送数据 ";
        // The & 0xff mask keeps negative bytes from printing as sign-extended hex. Example: byte
        // -1 logs as ff, not ffffffff.
        for (int i = 0; i < command.length; i++) {
            str += " " + Integer.toHexString(command[i] & 0xff);
        }

        Log.e("zhang", str);


        try {
            // A stored characteristic, a GATT connection, no running reconnect attempt and
            // finished discovery must all hold before anything is written.
            if (mWritableCharacter != null && bSend && !bSendData && bSend2) {
                mWritableCharacter.setValue(command);
                // The outcome is reported later, asynchronously, through onCharacteristicWrite.
                mGatt.writeCharacteristic(mWritableCharacter);
            } else {
                Log.e("zhang", "发送失败");
            }
        } catch (Exception e) {
            Log.e("zhang", "发送异常" + e.toString());
        }
    }

    /**
     * bDisconnect = true keeps the reconnect loop from reconnecting until connectDevice is called
     * again. After close the GATT object cannot be reused, so it is set to null.
     */
    public void disConnectBLE() {

        Log.d("zhang", "断开BLE设备");
        bConnecting = false;
        bSend2 = false;
        bStop = true;
        bDisconnect = true;
        iConnect = 0;
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;

            // The timer and task are cancelled only when a GATT client existed.
            stopTimer();
        }
    }

    /**
     * Set by discoverCharacter and cleared on disconnect; it is the single characteristic that
     * every sendCommand writes to.
     */
    public BluetoothGattCharacteristic mWritableCharacter;


    private Timer mTimer = new Timer();

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
    }

    /**
     * Cancels both and drops the references, because a cancelled Timer cannot be scheduled again;
     * startTimer can create a fresh one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }
}
