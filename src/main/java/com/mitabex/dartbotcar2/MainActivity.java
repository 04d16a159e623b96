/*
 * Runs the app's start screen: it scans for Bluetooth LE devices, lists the matching ones, starts
 * a connection to the one tapped and shows the control button once connected. Scan results and
 * timer events are posted as Message codes to one Handler, which changes the list and views on the
 * thread that created it: code 1 is device found, 2 scan timeout, 3 connect timeout and 4 connect
 * success. Connection outcomes arrive as local broadcasts handled by LocalReceiver. The flags
 * bConnect and bIsConnect and the shared mTimer and mTask carry state between the click handler,
 * the Handler and the receiver.
 */
package com.mitabex.dartbotcar2;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "NST";
	private List<MyDevice> myDeviceList;
	private Button buttonSearch,buttonStandardControl,buttonGravitySensorControl,buttonSpeechControl,buttonHandPaintedControl,buttonSetting;
	private BluetoothAdapter mBluetoothAdapter;
	private ListView bleListView;
	private BleDeviceAdapter mBleAdapter;
	private String strBleMac = "";
	private RelativeLayout relativeLayoutSearch, relativeLayoutSearchTop,relativeLayoutConnectTop;
	/**
	 * bConnect is true from a list tap until message 3 or 4 arrives; while it is set, onClick
	 * ignores every button.
	 */
	private boolean bSearch = true, bConnect = false;
	/**
	 * Set by message 4 and cleared on a disconnect broadcast or dialog confirmation; when true,
	 * the search button asks to disconnect instead of scanning.
	 */
	private boolean bIsConnect = false;							// 判断是否连接蓝牙
	private TimerTask mTask;
	
	/**
	 * Custom action sent through the application's local broadcast manager; its "cennectval" extra
	 * is 1 for connected and 2 for disconnected.
	 */
	private String CONNECT_BROADCAST_ACTION = "com.ctl.apis.supercar12345";
	
	private TextView textViewMac;
	/**
	 * stopTimer cancels and nulls this timer because a cancelled Timer accepts no new tasks;
	 * startTimer rebuilds it before each schedule call.
	 */
	private Timer mTimer = new Timer();
	private static final int REQUEST_CODE_PERMISSIONS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mBluetoothAdapter = NSTApplication.getInstance().mBluetoothAdapter;
		// The filter also carries the connectivity action, but LocalReceiver acts only on
		// CONNECT_BROADCAST_ACTION, so other actions are ignored.
		IntentFilter filter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction(CONNECT_BROADCAST_ACTION);
	
		localReceiver = new LocalReceiver();
		NSTApplication.getInstance().localBroadcastManager.registerReceiver(localReceiver,filter);
		// initView must run before initEvent and initData, which use the list view it looks up,
		// and before setSearchGV, which uses the buttons and text view.
		initView();
		initEvent();
		initData();
		setSearchGV();
		if (!isBluetoothEnabled()) {
			// enable() only starts switching the adapter on, so it may still be off right after
			// this call.
			turnOnBluetooth();
		}
		
		requestPermission();
		
		// Reuses the location request code. Asked here only when requestPermission asked nothing,
		// since a second request while one is pending is dropped.
		if (ActivityCompat.checkSelfPermission(
				this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
				this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					REQUEST_CODE_PERMISSIONS);
		}
	}

	/**
	 * get the bluetooth state
	 * 
	 * @return
	 */
	public boolean isBluetoothEnabled() {
		boolean state = false;
		// Returns false when the application holds no adapter, so callers treat a device without
		// Bluetooth as switched off.
		if (mBluetoothAdapter != null) {
			state = mBluetoothAdapter.isEnabled();
		}
		return state;
	}

	/**
	 * turn on the bluetooth
	 */
	public void turnOnBluetooth() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * From API 23 on, asks for location and audio together when location is not yet granted; older
	 * versions grant both at install, so nothing is asked.
	 */
	private void requestPermission() {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			int checkAccessFinePermission = ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
			if (checkAccessFinePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO},
						REQUEST_CODE_PERMISSIONS);
				Log.d(TAG, "没有权限，请求权限");
			}else{
				Log.d(TAG, "已有定位权限");
			}
		}
	}

	/**
	 * Returns true if either the GPS or the network location provider is on; the search button
	 * refuses to scan unless one of them is.
	 */
	public static final boolean isGpsEnable(Context context){
		LocationManager locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(gps||network){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Reads "codemode" from the "ding3blecar" preferences, creating the shared preferences object
	 * on first use; a missing key counts as 1. Mode 0 hides the search and settings buttons and
	 * clears the shown name, any other value shows them.
	 */
	public void setSearchGV() {
		if (null == NSTApplication.getInstance().mySP) {
			NSTApplication.getInstance().mySP = getSharedPreferences("ding3blecar", Context.MODE_PRIVATE);
		}
		int state = NSTApplication.getInstance().mySP.getInt("codemode", 1);
		if(state == 0){
			buttonSearch.setVisibility(View.GONE);
			buttonSetting.setVisibility(View.GONE);
			bSearch = false;
			textViewMac.setText("");
		}else{
			buttonSearch.setVisibility(View.VISIBLE);
			buttonSetting.setVisibility(View.VISIBLE);
			bSearch = true;
		}
	}

	private void initView() {
		textViewMac = (TextView) findViewById(R.id.textViewMac1);
		bleListView = (ListView) findViewById(R.id.bledevicelistview);
		relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
		relativeLayoutSearchTop = (RelativeLayout) findViewById(R.id.relativeLayoutSearchTop);
		relativeLayoutConnectTop = (RelativeLayout) findViewById(R.id.relativeLayoutconnectble);
		
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		Button buttonExit = (Button) findViewById(R.id.buttonExit);
		buttonStandardControl = (Button) findViewById(R.id.buttonStandardControl);
		buttonGravitySensorControl = (Button) findViewById(R.id.buttonGravitySensorControl);
		buttonSpeechControl = (Button) findViewById(R.id.buttonSpeechControl);
		buttonHandPaintedControl = (Button) findViewById(R.id.buttonHandPaintedControl);
		buttonSetting = (Button) findViewById(R.id.buttonSetting);
		buttonSetting.setOnClickListener(this);
		buttonSearch.setOnClickListener(this);
		buttonExit.setOnClickListener(this);
		
		buttonStandardControl.setOnClickListener(this);
		buttonGravitySensorControl.setOnClickListener(this);
		buttonSpeechControl.setOnClickListener(this);
		buttonHandPaintedControl.setOnClickListener(this);
	}

	private void initData() {
		myDeviceList = new ArrayList<MyDevice>();
		mBleAdapter = new BleDeviceAdapter(getApplicationContext(),
				myDeviceList);
		bleListView.setAdapter(mBleAdapter);
	}

	private void initEvent() {
		// Tapping a row toggles its selection; resetSelect first clears every row, so at most one
		// row is selected at a time.
		bleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (myDeviceList.get(position).isSelected()) {
					resetSelect();
					myDeviceList.get(position).setSelected(false);
					mBleAdapter.notifyDataSetChanged();
					strBleMac = "";
					textViewMac.setText(strBleMac);
				} else {
					resetSelect();
					myDeviceList.get(position).setSelected(true);
					mBleAdapter.notifyDataSetChanged();
					strBleMac = myDeviceList.get(position).getAddress();
					String strBleName = myDeviceList.get(position).getName();
					
					textViewMac.setText(strBleName);
				}
				// exitSearchDevice stops the scan, empties the list and cancels the scan timeout
				// timer, so a fresh timer is built below for the connect timeout.
				exitSearchDevice();
				bConnect = true;
				
				NSTApplication.getInstance().connectDevice(strBleMac);
				relativeLayoutConnectTop.setVisibility(View.VISIBLE);
				mTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
				};
				startTimer();
				// If no success broadcast cancels it within 30 seconds, message 3 clears bConnect
				// and hides the connecting banner.
				mTimer.schedule(mTask, 30000);
			}
		});
	}

	public void resetSelect() {
		for (int i = 0; i < myDeviceList.size(); i++) {
			myDeviceList.get(i).setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		// While a connection attempt is pending, taps on every button, exit included, are ignored.
		if(!bConnect){
		switch (v.getId()) {
		case R.id.buttonSetting:
			Intent intentSeting = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(intentSeting);
			break;
		case R.id.buttonExit:
			exitSearchDevice();
			break;
		case R.id.buttonSearch:
			
			Log.e(TAG,"搜索设备" );
			// The checks run in order and each failing one returns early, so after Bluetooth is
			// switched on or GPS is enabled the user must tap search again; the permission request
			// does not wait for an answer.
			requestPermission();
			if (!isGpsEnable(this)) {
				Toast.makeText(this, "Please open GPS !", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isBluetoothEnabled()) {
				turnOnBluetooth();
				return;
			}
			// When already connected, the dialog offers to disconnect and no scan starts.
			if(bIsConnect){
				alertDialog();
				return;
			}
			textViewMac.setText("");
			buttonSearch.setVisibility(View.GONE);
			buttonSetting.setVisibility(View.GONE);
			buttonStandardControl.setVisibility(View.GONE);
			buttonGravitySensorControl.setVisibility(View.GONE);
			buttonSpeechControl.setVisibility(View.GONE);
			buttonHandPaintedControl.setVisibility(View.GONE);
			relativeLayoutSearch.setVisibility(View.VISIBLE);
			relativeLayoutSearchTop.setVisibility(View.VISIBLE);
			// Stays disabled until exitSearchDevice re-enables it, so a second scan cannot start
			// on top of a running one.
			buttonSearch.setEnabled(false);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			};
			startTimer();
			// After 10 seconds message 2 stops the scan and hides the searching banner, while the
			// list stays on screen so a found device can still be picked.
			mTimer.schedule(mTask, 10000);
		
			break;

		case R.id.buttonStandardControl:
			Intent intent = new Intent(MainActivity.this, StandardControlActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		}
	}
	
	
	/**
	 * Not cancelable, so the user must choose YES or NO; YES disconnects and restores the search
	 * icon and hides the control button, the same reset as a disconnect broadcast.
	 */
	private void alertDialog(){
		new AlertDialog.Builder(this).setTitle(R.string.updatever)
		.setMessage(R.string.disconnecttip)

		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NSTApplication.getInstance().disConnectBLE();
				buttonSearch.setBackgroundResource(R.drawable.search);
				bIsConnect = false;
				buttonStandardControl.setVisibility(View.GONE);
			}
		})
		.setNegativeButton("NO",  null).setCancelable(false).show();
	}
	
	/**
	 * Restores the idle screen: shows search and settings, hides the control buttons, stops
	 * scanning, empties the device list and cancels any pending timer task.
	 */
	private void exitSearchDevice() {
		buttonSetting.setVisibility(View.VISIBLE);
		relativeLayoutSearch.setVisibility(View.GONE);
		buttonSearch.setVisibility(View.VISIBLE);
		buttonStandardControl.setVisibility(View.GONE);
		buttonGravitySensorControl.setVisibility(View.GONE);
		buttonSpeechControl.setVisibility(View.GONE);
		buttonHandPaintedControl.setVisibility(View.GONE);
		buttonSearch.setEnabled(true);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		myDeviceList.clear();
		mBleAdapter.notifyDataSetChanged();
		stopTimer();
	}

	
	/**
	 * Found devices are not added to the list here but sent to the handler, so list and adapter
	 * changes all happen on the handler's thread.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device != null) {
				String name = device.getName();
				if (name != null && name.startsWith("WIL BOT")) {						// 只显示WIL BOT开头的设备，并改名为DART BOT
					String strDeviceID = device.getAddress();
					Log.e("strDeviceID=",strDeviceID);
					
					// Keeps up to seven characters after the 7-character prefix (indices 7 to 13).
					// For example, a name with "123ABCD" after the prefix becomes "DART
					// BOT123ABCD".
					String result = name.substring(7, Math.min(name.length(), 14));
					name = "DART BOT" + result;
					
					Message message = new Message();
					message.what = 1;
					// Name and address are joined with "+" and split back apart in the handler.
					message.obj = name + "+" + strDeviceID;
					handler.sendMessage(message);
				}
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String[] msgs = msg.obj.toString().split("\\+");
				
				// A device is added only when its address is not already listed. Example: with A
				// and B listed, a result for C leaves iCount at 2 and C is added; a result for B
				// sets iCount to 1 at A, then back to 0 on the match, so nothing is added.
				int iSize = myDeviceList.size();
				if (iSize == 0) {
					MyDevice m = new MyDevice();
					m.setAddress(msgs[1]);
					m.setName(msgs[0]);
					myDeviceList.add(m);
					mBleAdapter.notifyDataSetChanged();
				} else {
					int iCount = 0;
					for (int i = 0; i < myDeviceList.size(); i++) {
						String strMac = myDeviceList.get(i).getAddress();
						if (!msgs[1].equals(strMac)) {
							iCount++;
						} else if (msgs[1].equals(strMac)) {
							iCount = 0;
							break;
						}
					}
					if (iCount > 0) {
						MyDevice m1 = new MyDevice();
						m1.setAddress(msgs[1]);
						m1.setName(msgs[0]);
						myDeviceList.add(m1);
						mBleAdapter.notifyDataSetChanged();
					}
				}
			} else if (msg.what == 2) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				relativeLayoutSearchTop.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				bConnect = false;
				relativeLayoutConnectTop.setVisibility(View.GONE);
			} else if (msg.what == 4) {
				bConnect = false;
				relativeLayoutConnectTop.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
				buttonSearch.setBackgroundResource(R.drawable.disconnect);
				bIsConnect = true;
				buttonStandardControl.setVisibility(View.VISIBLE);
			}
		}
	};

	private LocalReceiver localReceiver;
	/**
	 * Implementation of BroadcastReceiver is used to receive the broadcast
	 */
	private class LocalReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CONNECT_BROADCAST_ACTION)) {
				// Code 1 cancels the 30-second connect timeout and posts message 4 after one
				// second; code 2 resets the connected state and hides the control button.
				int k = intent.getExtras().getInt("cennectval");
				if (k == 1) {
					Log.e("demo", " 连接成功+");
					stopTimer();
					mTask = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);
						}
					};
					startTimer();
					mTimer.schedule(mTask, 1000);
					
				} else if(k == 2){
					Log.e("demo", " 连接断开+");
					buttonSearch.setBackgroundResource(R.drawable.search);
					bIsConnect = false;
					buttonStandardControl.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the stored mode, which may have changed while another activity was in front.
		setSearchGV();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending timer tasks so none posts to the handler after the activity is gone,
		// then drops the connection and unregisters the receiver registered in onCreate.
		stopTimer();
		NSTApplication.getInstance().disConnectBLE();
		NSTApplication.getInstance().localBroadcastManager.unregisterReceiver(localReceiver);
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
	}

	/**
	 * Safe to call repeatedly, since each field is checked for null before it is cancelled and
	 * cleared.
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
