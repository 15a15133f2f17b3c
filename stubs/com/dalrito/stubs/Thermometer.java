package com.dalrito.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE body thermometer, a device. Through Robolectric's Bluetooth
 * shadows it talks to the app as the real one does: it advertises while the phone scans, reports
 * the link up when the app connects, offers the battery service (0x180F, level 0x2A19) and the
 * FEE0 service (FEE1 device id, FEE2 temperature, FEE3 SOS), answers battery reads with its level,
 * and sends its id, readings, SOS presses and link drops when whoever drives it asks. Like a real
 * one it notifies on a characteristic only after the phone has enabled that characteristic's
 * client configuration (0x2902) on the current link. A device made with original=false lacks the
 * battery service; a test may take any other service out of services.
 */
public class Thermometer implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805F9B34FB");
	}

	public final BluetoothDevice device;
	private final byte[] id;
	public final ArrayList<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final BluetoothGattService fee0 = new BluetoothGattService(uuid("FEE0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private BluetoothGatt gatt;

	public Thermometer(String address, String name, byte[] id, int batteryLevel, boolean original) {
		this.id = id;
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);
		for (String c : new String[] {"FEE1", "FEE2", "FEE3"}) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
			fee0.addCharacteristic(characteristic);
		}
		services.add(fee0);
		if (original) {
			BluetoothGattService battery = new BluetoothGattService(uuid("180F"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(uuid("2A19"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
			level.setValue(new byte[] {(byte) batteryLevel});
			battery.addCharacteristic(level);
			services.add(battery);
		}
	}

	/** One advertisement, seen by every LE scan the phone runs now. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, new byte[0]);
		}
	}

	/** The app connects: the services are offered and the link comes up a moment later. */
	@Override
	public void onNewGattConnection(final BluetoothGatt newGatt) {
		gatt = newGatt;
		for (BluetoothGattService service : services) {
			shadowOf(gatt).addDiscoverableService(service);
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				shadowOf(gatt).allowCharacteristicNotification(characteristic);
				for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
					descriptor.setValue(null);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				shadowOf(newGatt).notifyConnection(device.getAddress());
			}
		});
	}

	public void sendId() {
		send("FEE1", id);
	}

	/** Byte 0 holds the whole degrees, byte 1 the tenths. */
	public void sendTemperature(double celsius) {
		int tenths = (int) Math.round(celsius * 10);
		send("FEE2", new byte[] {(byte) (tenths / 10), (byte) (tenths % 10)});
	}

	public void pressSos() {
		send("FEE3", new byte[] {1});
	}

	public void dropLink() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	private void send(String characteristicId, byte[] value) {
		BluetoothGattCharacteristic characteristic = fee0.getCharacteristic(uuid(characteristicId));
		if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristic.getDescriptor(uuid("2902")).getValue())) return;
		characteristic.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
	}
}
