/*
 * Decodes the 0x9914 reply describing a device's network settings and exposes it as a React Native
 * map for JavaScript callers. The 0x9913 request carries only the channel.
 */
package com.raltazo.ihomecare.commod;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.raltazo.ihomecare.IoCtrl;
import com.tutk.IOTC.Packet;

public class P2PGetRTSPInfo {
	public static final int REQ_CMD = 0x9913;
	public static final int RES_CMD = 0x9914;

	public String chIpAddress;
	public String chNetMask;
	public String chGateWay;
	public String chFDNSIp;
	public String chSDNSIp;
	public int result;
	public boolean cDHCPFlag;
	public boolean cDNSStat;
	public boolean cNetWorkType;
	/**
	 * Reply layout is the result int at 0, five 32-byte string fields at offsets 4, 36, 68, 100
	 * and 132, then three flag bytes at 164 to 166, so data needs at least 167 bytes or arraycopy
	 * throws.
	 */
	public P2PGetRTSPInfo(byte[] data) {
		byte[] chIpAddress = new byte[32];
		byte[] chNetMask = new byte[32];
		byte[] chGateWay = new byte[32];
		byte[] chFDNSIp = new byte[32];
		byte[] chSDNSIp = new byte[32];
		System.arraycopy(data, 4, chIpAddress, 0, 32);
		System.arraycopy(data, 36, chNetMask, 0, 32);
		System.arraycopy(data, 68, chGateWay, 0, 32);
		System.arraycopy(data, 100, chFDNSIp, 0, 32);
		System.arraycopy(data, 132, chSDNSIp, 0, 32);
		this.chIpAddress = IoCtrl.getString2(chIpAddress);
		this.chNetMask = IoCtrl.getString2(chNetMask);
		this.chGateWay = IoCtrl.getString2(chGateWay);;
		this.chFDNSIp = IoCtrl.getString2(chFDNSIp);
		this.chSDNSIp = IoCtrl.getString2(chSDNSIp);	
		result = Packet.byteArrayToInt_Little(data, 0);
		// Only a byte equal to 1 becomes true, and any other value, such as 2, reads as false.
		cDHCPFlag=data[164]==1?true:false;
		cDNSStat=data[165]==1?true:false;
		cNetWorkType=data[166]==1?true:false;
	}

	public static byte[] createBuffer(int channel) {
		byte[] buf = new byte[8];
		byte[] channelArray = Packet.intToByteArray_Little(channel);
		System.arraycopy(channelArray, 0, buf, 0, 4);
		return buf;
	}
	/**
	 * The result field is left out of the map, so callers must read it directly.
	 */
	public WritableMap toMap()
	{
		WritableMap map = Arguments.createMap();
		map.putString("ipAddress", this.chIpAddress);
		map.putString("netMask", this.chNetMask);
		map.putString("gateWay", this.chGateWay);
		map.putString("fdnsIP", this.chFDNSIp);
		map.putString("sdnsIP", this.chSDNSIp);
		map.putBoolean("dhcpFlag", this.cDHCPFlag);
		map.putBoolean("dnsState", this.cDNSStat);
		map.putBoolean("networkType", this.cNetWorkType);
		return map;
	}
	public String toString() {
		// This goes through toMap, so the text also omits result.
		return toMap().toHashMap().toString();
	}
}
