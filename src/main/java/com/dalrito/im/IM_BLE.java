/*
 * Scans for Bluetooth LE peripherals and connects over GATT to one whose address is already stored
 * in DeviceDB, or else to one the user picks from a dialog. It then checks for the battery service
 * and the FEE0 characteristics and enables their notifications. Incoming notifications become
 * device identity, temperature and SOS events on Variable.NowProtocol. Control runs from onStart
 * to OpenHardware, then startScan and its polling runnable, then VerificationDevice and
 * OnConnection, and finally through mGattCallback. Each failure or dropped link sets connectStatus
 * and stops the service, and onDestroy's DoDisconnect then shows a warning (4) or restarts in
 * auto-connect mode (5).
 */
package com.dalrito.im;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dalrito.library.Variable;
import com.dalrito.sql.DeviceDB;
import com.dalrito.sql.ThermDB;
import com.dalrito.tempmonitor.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * BLE transport for IM_Service. Links, dialogs and scan state sit in static fields so they outlive
 * the stop/start cycle that DoDisconnect uses to reconnect.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class IM_BLE extends IM_Service {
	
	public static final String TAG = "IM_BLE";
	public static boolean DEBUG_MODE = true;
	
	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothGatt mBluetoothGatt;
	private static BluetoothGattCharacteristic Characteristic_TX;
	
	/**
	 * One dialog slot is shared by the searching and connecting stages. DoDisconnect,
	 * VerificationDevice and the first temperature notification dismiss it.
	 */
	private static ProgressDialog progress;
	
	/**
	 * Delay in milliseconds between polling ticks of the scan runnable, not the length of the
	 * whole scan.
	 */
	private static final long SCAN_PERIOD = 500;
	/**
	 * Created in onCreate, so the polling runnable runs on the thread that created the service.
	 */
	private static Handler mHandler;
	private static Runnable runnable;
	
	/**
	 * Full 128-bit forms of 16-bit UUIDs on the Bluetooth base UUID. 180F is the standard Battery
	 * Service.
	 */
	private static final UUID UUID_SERVICE_FEE0 
		= UUID.fromString("0000FEE0-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_SERVICE_BATTERY 
		= UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
	
	private static final UUID UUID_FEE0_E1
		= UUID.fromString("0000FEE1-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E2
		= UUID.fromString("0000FEE2-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E3
		= UUID.fromString("0000FEE3-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E4
		= UUID.fromString("0000FEE4-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E5
		= UUID.fromString("0000FEE5-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E6
		= UUID.fromString("0000FEE6-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E7
		= UUID.fromString("0000FEE7-0000-1000-8000-00805F9B34FB");
	private static final UUID UUID_FEE0_E8
		= UUID.fromString("0000FEE8-0000-1000-8000-00805F9B34FB");
	
	/**
	 * 2A19 is the standard Battery Level characteristic, and 2902 is the Client Characteristic
	 * Configuration descriptor used to switch on notifications.
	 */
	private static final UUID UUID_BATTERY_BATTERY = UUID
			.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Each scan callback appends a device without a duplicate check, so a device that advertises
	 * several times appears several times. Positions in this list are the indices that
	 * OnConnection and the chooser dialog use.
	 */
	private static ArrayList<BluetoothDevice>DevicesArr=new ArrayList<BluetoothDevice>();
	// Client configuration descriptors still to be written, one request at a time.
	private static ArrayList<BluetoothGattDescriptor>DescriptorArr=new ArrayList<BluetoothGattDescriptor>();
	
	@Override
	public IBinder onBind(Intent intent) {
		if (DEBUG_MODE) Log.d(TAG, "Method:onBind");
		return null;
	}

	@Override
	public void onCreate() {
		if (DEBUG_MODE) Log.d(TAG, "Method:onCreate");
		
		super.onCreate();
		
		// Mode 1 makes SendMessage parse comma-separated hex bytes instead of sending raw
		// characters.
		encodingMode=1;
		mHandler = new Handler();
		// Null on hardware without Bluetooth. OpenHardware checks this before scanning.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (DEBUG_MODE) Log.d(TAG, "Method:onStart");
		
		super.onStart(intent, startId);
		// A scan starts only when BLE is supported and the adapter is on.
		OpenHardware();
	}

	@Override
	public void onDestroy() {
		if (DEBUG_MODE) Log.d(TAG, "Method:onDestroy");
		
		// Disconnect handling runs on every stop. The connectStatus set before stopService decides
		// whether DoDisconnect warns the user or restarts the service.
		DoDisconnect();
		
		super.onDestroy();
	}

	@Override
	public void DoScan() {
		if (DEBUG_MODE) Log.d(TAG, "Method:DoScan");
		super.DoScan();
	}
	
	@Override
	public void StopScan() {
		if (mBluetoothAdapter!=null){
			// Stopping must pass the same callback object given to startLeScan. Because the
			// callback is static, this also works across service instances.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			Log.d(TAG, "Method:StopScan");
		}
		super.StopScan();
	}

	@Override
	public void DoConnection() {
		super.DoConnection();
		if (DEBUG_MODE) Log.d(TAG, "Method:DoConnection");
		// Resets the shared status to its initial value.
		connectStatus=0;
	}

	@Override
	public void DoDisconnect() {
		super.DoDisconnect();
		if(progress!=null) progress.dismiss();
		if (DEBUG_MODE) Log.d(TAG, "Method:DoDisconnect:"+connectStatus);
		// Tells the protocol layer that the link is gone before any restart.
		Variable.NowProtocol.Disconnection();
		// Status 4 means the required services were missing, and status 5 means the link dropped.
		// For 5 the service is stopped and started again with AutoConnectionMode on, so the new
		// scan shows no dialog and polls until a stored device appears.
		if(connectStatus==4){
			Show_AlertDialog();
		}else if(connectStatus==5){
			Variable.NowActivity.stopService(Variable.im_ServiceIntent);
			Variable.BreakDialogCountdown=300;
			Variable.NowProtocol.AutoConnectionMode=true;
			Variable.NowActivity.startService(Variable.im_ServiceIntent);
			Log.d(TAG,"startService:1");
		}
		// disconnect ends the link and close frees the GATT client. Clearing the field marks that
		// no link exists.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt=null;
		}
	}
	
	@Override
	public void SendMessage(String message) {
		super.SendMessage(message);
		if (DEBUG_MODE) Log.d(TAG, "App:"+message);
		byte[] buffer;
		// Example in hex mode: "A5,0F" gives the bytes 0xA5 and 0x0F. Each piece must be bare hex
		// with no spaces, or parseInt throws NumberFormatException.
		if(encodingMode==0){
			buffer=AsciiToHex(message);
		}else{
			// comma-separated hex bytes
			String[] mesArray=message.split(",");
			buffer=new byte[mesArray.length];
			for(int i=0;i<mesArray.length;i++){
				buffer[i]=(byte)Integer.parseInt(mesArray[i],16);
			}
		}
		if (DEBUG_MODE) Log.d(TAG, "Dana:"+mBluetoothGatt);
		// Needs both the TX characteristic and a live GATT link.
		Characteristic_TX.setValue(buffer);
		mBluetoothGatt.writeCharacteristic(Characteristic_TX);
	}
	
	@Override
	public void Receive(String message) {
		super.Receive(message);
		if (DEBUG_MODE) Log.d(TAG, "MCU:"+message);
		// Received text is handed straight to the active protocol object.
		Variable.NowProtocol.Receive(message);
	}
	
	//藍牙回傳結果
	private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord){
			if (DEBUG_MODE) Log.d(TAG, "BT:"+device.getName()+"-"+device.getAddress()
					+"，Device:"+device+"，Rssi"+rssi);
			DevicesArr.add(device);
			if(DeviceDB.SelectExist(device.getAddress())){
				if (DEBUG_MODE) Log.d(TAG, "BT:Runnable1");
				FindDevicesCount=-1;
			}
			device.getBondState();
		}
	};
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void startScan() {
		// Resets the tick count and the device list so each scan starts empty.
		FindDevicesCount=0;
		DevicesArr.removeAll(DevicesArr);
		runnable=null;
		runnable =new Runnable() {
			@Override
		    public void run() {
				// -1 means the scan callback found a stored device.
				if(FindDevicesCount==-1){
					mHandler.removeCallbacks(runnable);
					VerificationDevice();
				}else if(!Variable.NowProtocol.AutoConnectionMode&&FindDevicesCount>10){
					mHandler.removeCallbacks(runnable);
					VerificationDevice();
				}else{
					mHandler.postDelayed(runnable, SCAN_PERIOD);
				}
				// After the -1 case this brings the count back to 0, which no longer matters
				// because the runnable is not reposted.
				FindDevicesCount++;
		    }
		};
		// The first tick is posted before scanning starts, so the poll begins 500 ms after the
		// call.
		mHandler.postDelayed(runnable, SCAN_PERIOD);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		
		// Auto mode runs silently after a dropped link, so the searching dialog appears only for a
		// manual scan.
		if(!Variable.NowProtocol.AutoConnectionMode){
			progress=ProgressDialog.show(
				Variable.NowActivity, 
				null,Variable.NowActivity.getString(R.string.share_searching));
		}
	}
	private static int FindDevicesCount=0;
	
	@Override
	public void VerificationDevice() {
		super.VerificationDevice();
		if (DEBUG_MODE) Log.d(TAG, "BT:搜索完成");
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		// The searching dialog exists only when startScan ran in manual mode.
		if(!Variable.NowProtocol.AutoConnectionMode) progress.dismiss();
		boolean exist=false;
		for(int i=0;i<DevicesArr.size();i++){
			if(DeviceDB.SelectExist(DevicesArr.get(i).getAddress())){
				progress=ProgressDialog.show(
						Variable.NowActivity, 
						null,Variable.NowActivity.getString(R.string.share_connecting));
				Variable.NowDevice.Select(DevicesArr.get(i).getAddress());
				OnConnection(i);
				exist=true;break;
			}
		}
		if(!exist){
			// The list index matches DevicesArr, and "No Name" fills in for devices that advertise
			// no name.
			final String[] strItems=new String[DevicesArr.size()];
			for(int i=0;i<DevicesArr.size();i++) {
				if (DevicesArr.get(i).getName()!=null)strItems[i]=DevicesArr.get(i).getName();
				else strItems[i]="No Name";
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);
			alert.setCancelable(false);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setTitle(R.string.share_Bluetooth_List);
			// The Connect button is offered only when at least one device was found. It connects
			// to the index last stored in deviceNum by the choice listener.
			if (DevicesArr.size()!=0) alert.setPositiveButton(
					Variable.NowActivity.getString(R.string.share_but_connect),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							if (DEBUG_MODE) Log.d(TAG, "連線BT:"+strItems[deviceNum]);
							progress=ProgressDialog.show(
									Variable.NowActivity, 
									null,Variable.NowActivity.getString(R.string.share_connecting));
							OnConnection(deviceNum);
						}
					});
			// Search starts a fresh scan, which clears the list.
			alert.setNeutralButton(Variable.NowActivity.getString(R.string.share_but_Search), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startScan();
				}
			});
			alert.setNegativeButton(Variable.NowActivity.getString(R.string.share_but_cancel), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Status 2 records that the user declined to connect.
							connectStatus=2;
						}
					});
				
			alert.setSingleChoiceItems(strItems,0,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which) {
					deviceNum=which;
				}
			});
			alert.show();
			Log.d("","------>alert");
		}
		
	}
	
		
	/**
	 * autoConnect false asks for a direct connection now. The returned client is kept in the
	 * static field that the callbacks and SendMessage use.
	 */
	public void OnConnection(int num){
		if (DEBUG_MODE) Log.d(TAG, "連接設備名稱:" + DevicesArr.get(num).getName());
		mBluetoothGatt = DevicesArr.get(num).connectGatt(this, false, mGattCallback);
	}
	
	/**
	 * An instance field rather than static, because its handlers call IM_BLE.this.stopService.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {// 連線
				if (DEBUG_MODE) Log.d(TAG, "若連線狀態有變化:連線");
				// The discovery result arrives in onServicesDiscovered.
				mBluetoothGatt.discoverServices();// 搜索服務
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 斷線
				if (DEBUG_MODE) Log.d(TAG, "若連線狀態有變化:斷線");
				// Set before stopService so that onDestroy's DoDisconnect restarts the service in
				// auto-connect mode.
				connectStatus=5;
				IM_BLE.this.stopService(Variable.im_ServiceIntent);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {// 找到服務後，初始化						
				boolean Legal_FEE0=false;
				boolean Legal_BATTERY=false;
				// Only two flags come out of this walk. Legal_BATTERY marks the Battery Level
				// characteristic, and Legal_FEE0 marks the optional FEE0 E1 characteristic.
				for(int i=0;i<gatt.getServices().size();i++){
					for(int j=0;j<gatt.getServices().get(i).getCharacteristics().size();j++){
						if(gatt.getServices().get(i).getUuid().toString().equalsIgnoreCase(UUID_SERVICE_BATTERY.toString())){
							if(gatt.getServices().get(i).getCharacteristics().get(j)
									.getUuid().toString().equalsIgnoreCase(UUID_BATTERY_BATTERY.toString())){
								Legal_BATTERY=true;
							}
						}
						if(gatt.getServices().get(i).getUuid().toString().equalsIgnoreCase(UUID_SERVICE_FEE0.toString())){
							if(gatt.getServices().get(i).getCharacteristics().get(j)
								.getUuid().toString().equalsIgnoreCase(UUID_FEE0_E1.toString())){
								Legal_FEE0=true;
							}
						}
					}
				}
				// The battery characteristic and FEE0 with E2 and E3 gate the link. Without them,
				// status 4 leads to the warning dialog.
				BluetoothGattService FEE0=gatt.getService(UUID_SERVICE_FEE0);
				if(Legal_BATTERY&&FEE0!=null&&FEE0.getCharacteristic(UUID_FEE0_E2)!=null&&FEE0.getCharacteristic(UUID_FEE0_E3)!=null){
					// 讀取電池電量
					mBluetoothGatt.readCharacteristic(gatt.getService(
							UUID_SERVICE_BATTERY).getCharacteristic(
							UUID_BATTERY_BATTERY));
					//盼測FEE0
					if(Legal_FEE0){
						mBluetoothGatt.setCharacteristicNotification(
							gatt.getService(UUID_SERVICE_FEE0).getCharacteristic(
								UUID_FEE0_E1), true);
					}
					mBluetoothGatt.setCharacteristicNotification(
						gatt.getService(UUID_SERVICE_FEE0).getCharacteristic(
							UUID_FEE0_E2), true);
					mBluetoothGatt.setCharacteristicNotification(
							gatt.getService(UUID_SERVICE_FEE0).getCharacteristic(
								UUID_FEE0_E3), true);
					// The device notifies only once the client configuration of each
					// characteristic is written.
					DescriptorArr.clear();
					// Descriptors are queued in the order E1 (when present), E2, E3. Each one is
					// written only after the previous request completes.
					if(Legal_FEE0) DescriptorArr.add(FEE0.getCharacteristic(UUID_FEE0_E1).getDescriptor(UUID_CLIENT_CONFIG));
					DescriptorArr.add(FEE0.getCharacteristic(UUID_FEE0_E2).getDescriptor(UUID_CLIENT_CONFIG));
					DescriptorArr.add(FEE0.getCharacteristic(UUID_FEE0_E3).getDescriptor(UUID_CLIENT_CONFIG));
					WriteDescriptor();
				}else{
					// Status 4 makes the resulting DoDisconnect show the "not original device"
					// warning.
					connectStatus=4;
					IM_BLE.this.stopService(Variable.im_ServiceIntent);
				}
			} else {
				if (DEBUG_MODE) Log.d(TAG, "發現服務失敗:"+status);	
				connectStatus=4;
				IM_BLE.this.stopService(Variable.im_ServiceIntent);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] buffer = characteristic.getValue();
				if (characteristic.getUuid().equals(UUID_BATTERY_BATTERY)) {
					// The first byte is read as unsigned. For example 0x64 gives "64" and then
					// 100, and 0xC8 gives 200.
					if(buffer.length>=1) Variable.NowProtocol.Battery=Integer.parseInt(ByteToHex(buffer[0]),16);
					//電量
					Log.d(TAG,"Battery:"+Variable.NowProtocol.Battery);
				}
			}
			// Called on every read result, whatever its status, so a queued descriptor write held
			// back by this read proceeds. Once the queue is empty the call does nothing.
			WriteDescriptor();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// Each completed descriptor write starts the next one, chaining until the queue is
			// empty.
			WriteDescriptor();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] buffer = characteristic.getValue();
			// E1 carries identity. It is stored only while the current device has no Therm_ID,
			// using the first two bytes as text: 0x12,0x3F gives "12:3F". With fewer than two
			// bytes an empty id is stored.
			if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_FEE0_E1.toString())){
				if(Variable.NowDevice.Therm_ID.equals("")){
					String therm_id="";
					if(buffer.length>=2) therm_id=ByteToHex(buffer[0])+":"+ByteToHex(buffer[1]);
					Variable.NowDevice.UUID=mBluetoothGatt.getDevice().getAddress();
					Variable.NowDevice.Therm_ID=therm_id;
					Variable.NowDevice.InsertData();
				}
			}else if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_FEE0_E2.toString())){
				// Every temperature notification also requests a fresh battery level.
				mBluetoothGatt.readCharacteristic(gatt.getService(UUID_SERVICE_BATTERY).getCharacteristic(UUID_BATTERY_BATTERY));
				boolean isFconnect=false;
				if(buffer.length>=2){
					// The first valid reading marks the link as connected (status 1). It then
					// reloads the stored history for this device and calls Connection once. Later
					// readings skip this block.
					if(connectStatus!=1){
						connectStatus=1;
						isFconnect=true;
						if(Variable.NowHistoryData!=null) Variable.NowHistoryData.removeAll(Variable.NowHistoryData);
						Variable.NowHistoryData=ThermDB.Select_Therm_ID(Variable.NowDevice.UUID);
						Variable.NowProtocol.Connection();
					}
					//溫度
					Variable.NowProtocol.CurrentTemp=
							Integer.parseInt(ByteToHex(buffer[0]),16)+
							0.1*Integer.parseInt(ByteToHex(buffer[1]),16);
					Variable.NowProtocol.SaveData();	
					if(Variable.NowProtocol.CurrentTemp>Variable.NowProtocol.HighestTemp){
						Variable.NowProtocol.HighestTemp=Variable.NowProtocol.CurrentTemp;
					}
					// The connecting dialog closes only when the first reading arrives.
					if(isFconnect) progress.dismiss();
				}
			}else if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_FEE0_E3.toString())){
				//SOS
				Variable.NowAlarmNum++;
				Variable.AlarmNum=Variable.NowAlarmNum;
				Variable.NowProtocol.SOSMode=true;
				Variable.NowProtocol.SaveAlarm(0);
			}
		}
	};

	/**
	 * Writes the next queued client configuration descriptor. The phone takes one request at a
	 * time, so a write refused while the battery read is pending waits for its result.
	 */
	private static void WriteDescriptor(){
		// An empty queue makes this a no-op. The head is taken out and, if the stack refuses it,
		// put back at the front, so the order is kept for the retry.
		if(DescriptorArr.size()==0) return;
		BluetoothGattDescriptor descriptor=DescriptorArr.remove(0);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if(!mBluetoothGatt.writeDescriptor(descriptor)) DescriptorArr.add(0,descriptor);
	}
	
	/**
	 * Shown through DoDisconnect when the required services are not found (status 4).
	 */
	public void Show_AlertDialog() {
		// Built on Variable.NowActivity because a dialog needs an activity context. The OK button
		// only closes it and leaves connectStatus at 4.
		AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle(Variable.NowActivity.getString(R.string.share_but_warning));
		alert.setMessage("此設備不為原廠設備，請選擇其他設備");
		alert.setCancelable(false);
		alert.setPositiveButton(
				Variable.NowActivity.getString(R.string.share_but_yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		alert.show();
	}
	
	/**
	 * Check if bluetooth le is support
	 * Check if bluetooth is open
	 */
	public void OpenHardware(){
		// Three outcomes: no BLE shows a warning whose OK sets status 2; a missing or switched-off
		// adapter asks the user to enable Bluetooth; otherwise scanning starts.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setTitle(Variable.NowActivity.getString(R.string.share_but_warning));
			alert.setMessage("此設備不支援藍牙4.0");
			alert.setCancelable(false);
			alert.setPositiveButton(
					Variable.NowActivity.getString(R.string.share_but_yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					connectStatus=2;
				}
			});
			alert.show();
		}else if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result, with request code 1, goes to the activity's onActivityResult. No scan is
			// started on this path.
			Variable.NowActivity.startActivityForResult(enableBtIntent, 1);
		}else{
			startScan();
		}
	}
}
