/*
 * Builds the 0x0318 request for recorded events between two times and parses 0x0319 replies, which
 * may arrive in several parts. Each parseData call replaces recordList with only that part's
 * events, so callers must take each list before the next call and stop once it returns true.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.raltazo.ihomecare.DataTransUtil;
import com.raltazo.ihomecare.IoCtrl;
import com.tutk.IOTC.Packet;

import java.util.Calendar;

public class P2PGetRecordListCMD {
	private static final String	TAG	= "P2PGetRecordListCMD";
	public static final int REQ_CMD = 0x0318;
	public static final int RES_CMD = 0x0319;
	
	public WritableArray recordList = null;
	
	public int channel;
	
	public boolean parseData(byte[] data){
		boolean isFinish = false;
		
		// The header holds channel, total and count ints at offsets 0, 4 and 8, then flag bytes at
		// 12 and 13, and events start at offset 16.
		channel = DataTransUtil.byteArrayToInt_Little(data, 0);
		int total  = DataTransUtil.byteArrayToInt_Little(data, 4);
		int num = DataTransUtil.byteArrayToInt_Little(data, 8);
		byte isSrart = data[12];
		byte endflg = data[13];
		
		LogUtil.log(TAG,"total:"+total+"--count:"+num+"--endflg:"+endflg);
		
		recordList = Arguments.createArray();
		
		int eventSize = IoCtrl.SAvEvent.getTotalSize();
		// This caps the count at what the payload can hold. With 56 bytes of data and a 20-byte
		// event, maxNum is (56-16)/20 = 2, so a claimed count of 5 reads just 2 events.
		int maxNum = (data.length > 16 && eventSize > 0) ? (data.length - 16) / eventSize : 0;
		if (num > maxNum) {
			num = maxNum;
		}
		
		if(num >0){
			byte [] alamDataBytes = new byte[IoCtrl.SAvEvent.getTotalSize()];
			
			for(int i=0;i<num;i++){
				System.arraycopy(data,16+IoCtrl.SAvEvent.getTotalSize()*i, alamDataBytes,0, IoCtrl.SAvEvent.getTotalSize());
				IoCtrl.SAvEvent alarmData = new IoCtrl.SAvEvent(alamDataBytes);
				WritableMap map = Arguments.createMap();
				IoCtrl.STimeDay day = new IoCtrl.STimeDay(alarmData.utctime);//byte[8]
				byte[] buffer = day.toByteArray();
				map.putString("utcTime", day.getTimeInMillis()+"");
				map.putString("buffer",bytes2long(buffer)+"");
				map.putInt("event", alarmData.event);
				map.putInt("status", alarmData.status);
				recordList.pushMap(map);
			}
			
		}
		
		if(endflg == 1){
			isFinish =true;
		}
		
		return isFinish;
	}
	
	
	/**
	 * Reads the first eight bytes big-endian, most significant first, so {0,0,0,0,0,0,1,2} gives
	 * 258.
	 */
	private long bytes2long(byte[] b) {
		long temp = 0;
		long res = 0;
		for (int i = 0; i < 8; i++) {
			res <<= 8;
			temp = b[i] & 0xff;
			res |= temp;
		}
		return res;
	}

	/**
	 * The request puts the channel at bytes 0 to 3, start and end times as eight-byte STimeDay
	 * blocks at 4 and 12 with seconds zeroed, type at 20 and event at 21. Bytes 22 and 23 stay
	 * zero, and the +1 turns Calendar's zero-based months into 1 to 12.
	 */
	public static byte[] createBuffer(int channel, long startTime, long endTime, byte type, byte event)
	{
		Calendar now_startTime = Calendar.getInstance(); 
		
		Calendar now_endTime = Calendar.getInstance(); 
		
		now_startTime.setTimeInMillis(startTime);
		now_endTime.setTimeInMillis(endTime);
		
		byte[] buffer = new byte[24];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, buffer, 0, 4);		
		System.arraycopy(IoCtrl.STimeDay.parseContent(now_startTime.get(Calendar.YEAR), now_startTime.get(Calendar.MONTH)+1, now_startTime.get(Calendar.DAY_OF_MONTH), now_startTime.get(Calendar.DAY_OF_WEEK), now_startTime.get(Calendar.HOUR_OF_DAY), now_startTime.get(Calendar.MINUTE), 0), 0, buffer, 4, 8);
		System.arraycopy(IoCtrl.STimeDay.parseContent(now_endTime.get(Calendar.YEAR), now_endTime.get(Calendar.MONTH)+1, now_endTime.get(Calendar.DAY_OF_MONTH), now_endTime.get(Calendar.DAY_OF_WEEK), now_endTime.get(Calendar.HOUR_OF_DAY), now_endTime.get(Calendar.MINUTE), 0), 0, buffer, 12, 8);
		
		buffer[20] = type;
		buffer[21] = event;
		return buffer;
	}
}
