/*
 * Base Android service whose static fields hold connection state and settings shared with
 * subclasses and with code that stops or starts the service. Its transport methods only log and
 * are overridden by the BLE subclass. Static helpers convert between text, hex strings and bytes.
 */
package com.dalrito.im;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class IM_Service extends Service {
	
	public static final String TAG = "Service";
	public static boolean DEBUG_MODE = true;
	
	/**
	 * Values set in the shown code: 0 on create and DoConnection, 1 on the first temperature
	 * reading, 2 when the user declines, 4 when services are missing or discovery fails, and 5
	 * after a dropped link. Being static, the value survives the stop that reads it.
	 */
	public static int connectStatus=0;
	public static int connectMode=0;
	public static int sendFreq=0;
	public static int encodingMode=0;//0:Ascii 1:Hex
	public static String[] dictionary;
	/**
	 * Index into the device chooser list, set by its single-choice listener.
	 */
	public static int deviceNum = 0;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		if (DEBUG_MODE) Log.d(TAG, "Method:onBind");
		// Returning null means the service cannot be bound and is driven only by startService and
		// stopService.
		return null;
	}
	
	@Override
	public void onCreate() {
		if (DEBUG_MODE) Log.d(TAG, "Method:onCreate");
		super.onCreate();	
		// IM_BLE calls this first, so the reset happens before its own setup.
		connectStatus=0;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (DEBUG_MODE) Log.d(TAG, "Method:onStart");
		super.onStart(intent, startId);
	}

	public class IM_ServiceBinder extends Binder {}

	@Override
	public void onDestroy() {
		if (DEBUG_MODE) Log.d(TAG, "Method:onDestroy");
		super.onDestroy();
	}
	
	public void DoScan() {
		if (DEBUG_MODE) Log.d(TAG, "Method:DoScan");
		
	}
	
	public void StopScan() {
		
	}
	
	public void DoConnection() {
		if (DEBUG_MODE) Log.d(TAG, "Method:DoConnection");
	}
	
	public void DoDisconnect() {
		if (DEBUG_MODE) Log.d(TAG, "Method:DoDisconnect");
	}
	
	public void SendMessage(String message) {
		if (DEBUG_MODE) Log.d(TAG, "Method:SendMessage");
		
	}
	
	public void Receive(String message) {
		if (DEBUG_MODE) Log.d(TAG, "Method:Receive");
		
	}
	
	
	
//Service Function
	/**
	 * 字串轉16進位碼
	 * @param strValue 傳送字串
	 * @return 16進位轉換後的字串
	 */
	public static String getStringToHex(String strValue) {   
	    String strHex = "";  
	    String strReturn = ""; 
	  
	    try { 
	        // Each char becomes one ISO-8859-1 byte and then two uppercase hex digits: "A\n" gives
	        // "410A". On an exception the result is "".
	        byte[] byteData = strValue.getBytes("ISO8859-1");     
	        for (int intI = 0; intI < byteData.length; intI++) {   
	            int intHex = byteData[intI];
	            // Bytes above 0x7F arrive negative. Adding 256 restores 0 to 255, for example -23
	            // becomes 233, which is "E9".
	            if(intHex < 0) intHex = intHex + 256;	 
	            if (intHex < 16) 
	                strHex =strHex + "0" + Integer.toHexString(intHex).toUpperCase();  
	            else  
	                strHex =strHex + Integer.toHexString(intHex).toUpperCase();  
	        }   
	        strReturn = strHex;
	    } catch (Exception ex) { 
	        ex.printStackTrace(); 
	    } 
	    return strReturn; 
	} 
	
	/**
	 *  16進位碼轉字串
	 * @param strValue 傳送字串
	 * @return 字串轉換後的字串
	 */
	public static String getHexToString(String strValue) {   
	    // Reads two hex digits per byte, so an odd final digit is dropped: "4142F" gives "AB". A
	    // non-hex pair throws inside the try, and "" is returned.
	    int intCounts = strValue.length() / 2;
	    byte[] byteData = new byte[intCounts];
	    String strReturn = ""; 
	    int intHex;
	    String strHex;
	    
	    try { 
	        for (int intI = 0; intI < intCounts; intI++) {
	        	strHex = strValue.substring(0, 2);
	        	strValue = strValue.substring(2);	 
	        	intHex = Integer.parseInt(strHex, 16);
	        	// The (byte) cast keeps the same low eight bits either way. For example "FF" gives
	        	// 255, then -1, then byte 0xFF.
	        	if(intHex > 128) intHex = intHex - 256;
	        	byteData[intI] = (byte)intHex;
	        }  
    	    // ISO-8859-1 maps each byte to the char with the same code.
    	    strReturn = new String(byteData, "ISO8859-1");    
	    } catch (Exception ex) { 
	        ex.printStackTrace(); 
	    } 
	    return strReturn; 
	}
	
	public static String ByteToHex(byte bytes){
		String str="0123456789ABCDEF";
		// Masking after the shift drops sign extension, so the result is always two digits. For
		// example (byte)0xC8 is -56, which shifts to -4, and the mask gives 12, so the result is
		// "C8".
		return ""+str.charAt((bytes>>4)&0xf)+str.charAt(bytes&0xf);
	}
	
	/**
	 * HEX TO ASCII CODE
	 */
	public static String HexToAscii(String hex) {
		StringBuilder output=new StringBuilder();
		// Each pair of hex digits becomes one char: "4142" gives "AB". An odd length makes the
		// last substring go past the end and throw.
		for (int i=0; i<hex.length(); i+=2) {   
			 output.append((char)Integer.parseInt(hex.substring(i, i+2), 16));   
		}
		return output.toString();
	}
	
	/**
	 * ASCII CODE TO HEX
	 */
	public static byte[] AsciiToHex(String str) {
		char[] buffer=str.toCharArray();
		byte[]b=new byte[buffer.length];
		for(int i=0;i<b.length;i++){
			// Keeps the low eight bits of each char: 'A' gives 0x41, and chars above 0xFF lose
			// their high bits.
			b[i]=(byte) buffer[i];
		}
		return b;
	}
	
	/**
	 * Hook that IM_BLE overrides to choose a device once scanning ends.
	 */
	public void VerificationDevice() {}
	
	
}
