/*
 * Defines extra I/O control type codes and static builders that pack request payloads into byte
 * arrays for sending to a device. Each builder allocates a buffer, either fixed or sized from a
 * count argument. It writes fields at fixed offsets, with multi-byte integers in little-endian
 * order through the Packet helpers, and leaves every other byte zero. No builder keeps state
 * between calls, so they can be called in any order.
 */
package com.tutk.customized.command;

import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.ChannelName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CustomCommand extends AVIOCTRLDEFs{
	
	
	
	/**
	 * Request and response codes come in pairs, with the response one above its request. The
	 * caller picks the request code and matches the reply by the response code.
	 */
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ              = 0x0318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP             = 0x0319;
	
	public static final int IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_REQ       = 0x05a0;
	public static final int IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_RESP      = 0x05a1;
	public static final int IOTYPE_USER_IPCAM_SET_NVR_TIMEZONE_REQ       = 0x05a2;
	public static final int IOTYPE_USER_IPCAM_SET_NVR_TIMEZONE_RESP      = 0x05a3;
	
	public static final int IOTYPE_USER_IPCAM_GET_NVR_CHANNEL_NUMBER_REQ = 0x05a4;
	public static final int IOTYPE_USER_IPCAM_GET_NVR_CHANNEL_NUMBER_RESP= 0x05a5;
	
	public static final int IOTYPE_USER_IPCAM_GET_RECORD_DURATION_REQ    = 0x05a6;
	public static final int IOTYPE_USER_IPCAM_GET_RECORD_DURATION_RESP   = 0x05a7;
	public static final int IOTYPE_USER_IPCAM_SET_RECORD_DURATION_REQ    = 0x05a8;
	public static final int IOTYPE_USER_IPCAM_SET_RECORD_DURATION_RESP   = 0x05a9;
	
	
	
	public static final int IOTYPE_USER_IPCAM_SET_CHANNEL_NAME_REQ = 0x05b2;
	public static final int IOTYPE_USER_IPCAM_SET_CHANNEL_NAME_RESP = 0x05b3;
	public static final int IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ = 0x05b0;
	public static final int IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP = 0x05b1;
	
	public static final int IOTYPE_USER_IPCAM_SET_NOTIFICATION_REQ = 0x05c2;
	public static final int IOTYPE_USER_IPCAM_SET_NOTIFICATION_RESP = 0x05c3;
	public static final int IOTYPE_USER_IPCAM_GET_NOTIFICATION_REQ = 0x05c0;
	public static final int IOTYPE_USER_IPCAM_GET_NOTIFICATION_RESP = 0x05c1;
	
	
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_STREAM_REQ = 0x05b6;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_STREAM_RESP = 0x05b7;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_STREAM_REQ = 0x05b4;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_STREAM_RESP = 0x05b5;
	
	
	/**
	 * These four values are the same as the GET/SET_SCHEDULE codes below. A handler that switches
	 * on the type alone cannot tell the scheduler reply from the schedule reply.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_VSAAS_SCHEDULER_REQ             = 0x10006;
	public static final int IOTYPE_USER_IPCAM_SET_VSAAS_SCHEDULER_RESP            = 0x10007;
	public static final int IOTYPE_USER_IPCAM_GET_VSAAS_SCHEDULER_REQ             = 0x10004;
	public static final int IOTYPE_USER_IPCAM_GET_VSAAS_SCHEDULER_RESP            = 0x10005;

	public static final int IOTYPE_USER_IPCAM_GET_SCHEDULE_REQ                    = 0x10004;
	public static final int IOTYPE_USER_IPCAM_GET_SCHEDULE_RESP                   = 0x10005;
	public static final int IOTYPE_USER_IPCAM_SET_SCHEDULE_REQ                    = 0x10006;
	public static final int IOTYPE_USER_IPCAM_SET_SCHEDULE_RESP                   = 0x10007;
	
	public static final int IOTYPE_USER_IPCAM_SET_ALERT_REQ                       = 0x10008;
	public static final int IOTYPE_USER_IPCAM_SET_ALERT_RESP                      = 0x10009;
	public static final int IOTYPE_USER_IPCAM_GET_EVENTDATE_REQ                   = 0x1000a;
	public static final int IOTYPE_USER_IPCAM_GET_EVENTDATE_RESP                  = 0x1000b;
	
	
	
	
	
	public static class SMsgAVIoctrlListEventReq
	{
		byte[] startTime; // STimeDay
		byte[] endTime; // STimeDay
		byte[] reserved;
		
		public SMsgAVIoctrlListEventReq ()
		{
			startTime = new byte[8];
			endTime = new byte[8];
			reserved = new byte[2];
		}
		
		/**
		 * Builds a 24-byte payload: channel at 0..3, start STimeDay at 4..11, end STimeDay at
		 * 12..19, zero at 20, event at 21, status at 22, zero at 23. Both instants are read in
		 * GMT. The month gets +1 because Calendar months start at zero, seconds are forced to 0,
		 * and the weekday is passed as Calendar's 1..7. For example, start=0 becomes 1970, month
		 * 1, day 1, weekday 5, 00:00.
		 */
		public static byte[] parseConent (int channel, long start, long end, byte status, byte event)
		{
			Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			startCalendar.setTimeInMillis(start);
			endCalendar.setTimeInMillis(end);
			// The logged month is Calendar's zero-based value, one less than the month that gets
			// packed.
			Log.i("TAG",start+"search from "+startCalendar.get(Calendar.YEAR)+"/"+startCalendar.get(Calendar.MONTH)
					+"/"+startCalendar.get(Calendar.DAY_OF_MONTH)+" "+startCalendar.get(Calendar.HOUR_OF_DAY)
					+":"+startCalendar.get(Calendar.MINUTE)+":"+startCalendar.get(Calendar.SECOND));
			Log.i("TAG",end+"       to   "+endCalendar.get(Calendar.YEAR)+"/"+endCalendar.get(Calendar.MONTH)
					+"/"+endCalendar.get(Calendar.DAY_OF_MONTH)+" "+endCalendar.get(Calendar.HOUR_OF_DAY)
					+":"+endCalendar.get(Calendar.MINUTE)+":"+endCalendar.get(Calendar.SECOND));
			byte[] data = new byte[24];
			// Little-endian order puts the low byte first, so channel 2 is written as 02 00 00 00.
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			byte[] startTime = STimeDay.parseContent(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH)+1, startCalendar.get(Calendar.DAY_OF_MONTH), startCalendar.get(Calendar.DAY_OF_WEEK), startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), 0);
			byte[] endTime = STimeDay.parseContent(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH)+1, endCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.DAY_OF_WEEK), endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), 0);
			System.arraycopy(startTime, 0, data, 4, 8);
			System.arraycopy(endTime, 0, data, 12, 8);
			data[20] = 0;//语言
			data[21] = event;
			data[22] = status;
			return data;
		}

		
		/**
		 * Builds a 28-byte payload: channel at 0..3, event type at 4..7, start time at 8..15, end
		 * time at 16..23, zero at 24, language at 25, status at 26, zero at 27. Each time block is
		 * a 2-byte year followed by month, day, weekday, hour, minute and second.
		 */
		public static byte[] parseConent (int channel, int eventType, STimeDay startTime, STimeDay endTime, byte status, byte language, long offset) 
		{
			byte[] data = new byte[28];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(eventType), 0, data, 4, 4);
			// A non-zero offset shifts both instants by that many milliseconds and re-reads them
			// in the device's default time zone, with weekday written as 0..6. A zero offset
			// copies the STimeDay fields unchanged and leaves the weekday bytes at 0.
			if (offset != 0) {
				Calendar startCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				startCalendar.setTimeInMillis(startTime.getTimeInMillis() + offset);
				endCalendar.setTimeInMillis(endTime.getTimeInMillis() + offset);
				// Only the first two bytes of the little-endian int are copied, which is the low
				// 16 bits of the year. For 2024 (0x07E8) this gives E8 07.
				System.arraycopy(Packet.intToByteArray_Little((short)startCalendar.get(Calendar.YEAR)), 0, data, 8, 2);
				data[10] = (byte) (startCalendar.get(Calendar.MONTH) + 1);
				data[11] = (byte) startCalendar.get(Calendar.DAY_OF_MONTH);
				data[12] = (byte) (startCalendar.get(Calendar.DAY_OF_WEEK) - 1);
				data[13] = (byte) startCalendar.get(Calendar.HOUR_OF_DAY);
				data[14] = (byte) startCalendar.get(Calendar.MINUTE);
				data[15] = (byte) startCalendar.get(Calendar.SECOND);
				System.arraycopy(Packet.intToByteArray_Little((short)endCalendar.get(Calendar.YEAR)), 0, data, 16, 2);
				data[18] = (byte) (endCalendar.get(Calendar.MONTH) + 1);
				data[19] = (byte) endCalendar.get(Calendar.DAY_OF_MONTH);
				data[20] = (byte) (endCalendar.get(Calendar.DAY_OF_WEEK) - 1);
				data[21] = (byte) endCalendar.get(Calendar.HOUR_OF_DAY);
				data[22] = (byte) endCalendar.get(Calendar.MINUTE);
				data[23] = (byte) endCalendar.get(Calendar.SECOND);
			} else {
				System.arraycopy(Packet.shortToByteArray_Little(startTime.year), 0, data, 8, 2);
				data[10] = startTime.month;
				data[11] = startTime.day;
				data[12] = 0;
				data[13] = startTime.hour;
				data[14] = startTime.minute;
				data[15] = startTime.second;
				System.arraycopy(Packet.shortToByteArray_Little(endTime.year), 0, data, 16, 2);
				data[18] = endTime.month;
				data[19] = endTime.day;
				data[20] = 0;
				data[21] = endTime.hour;
				data[22] = endTime.minute;
				data[23] = endTime.second;
			}
			data[24] = 0;
			data[25] = language;
			data[26] = status;
			Log.i("318", "gmtOffset == " + offset);
			Log.i("318", "start == " + data[10] + "月" + data[11] + "日"
					+ data[13] + "时 " + data[14] + "分" + data[15] + "秒");
			Log.i("318", "end == " + data[18] + "月" + data[19] + "日"
					+ data[21] + "时 " + data[22] + "分" + data[23] + "秒");
			return data;
		}

		
	}
	
	/**
	 * The get-timezone request is four zero bytes with no fields set.
	 */
	public static class SMsgAVIoctrlGetNVRTIMEZONEReq
	{
		byte[] timezone;
		public SMsgAVIoctrlGetNVRTIMEZONEReq ()
		{
			timezone = new byte[4];
		}
		
		public static byte[] parseContent ()
		{
			byte[] data = new byte[4];
			return data;
		}
	}
	

	public static class SMsgAVIoctrlSetNVRTIMEZONEReq
	{
		public static byte[] parseContent (int timezone)
		{
			byte[] data = new byte[4];
			// The timezone value is sent as a 4-byte little-endian int, taken exactly as passed.
			System.arraycopy(Packet.intToByteArray_Little(timezone), 0, data, 0, 4);
			return data;
		}
	}
	
	public static class SMsgAVIoctrlGetNVRChannelNumberReq
	{
		byte[] channelNumber;
		
		public SMsgAVIoctrlGetNVRChannelNumberReq()
		{
			channelNumber = new byte[4];
		}

		/**
		 * The channel-count request carries no parameters, only four zero bytes.
		 */
		public static byte[] parseContent (){
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlPlayRecord
	{
		byte[] startTime; 
		byte[] extra;

		public SMsgAVIoctrlPlayRecord()
		{
			startTime = new byte[8];
			extra = new byte[4];
		}
		
		/**
		 * Builds a 24-byte payload: channel, command and record type as little-endian ints at 0, 4
		 * and 8, the start STimeDay at 12..19, and zeros at 20..23. The weekday is passed as 0..6,
		 * unlike the list-event builder, which passes Calendar's 1..7.
		 */
		public static byte[] parseContent (int channel, int command, int recordType , long startTime )
		{

			byte[] data = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, data, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(recordType), 0, data, 8, 4);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			cal.setTimeInMillis(startTime);
			// Subtracting and then adding one day leaves the same date and time, because GMT has
			// no daylight-saving shifts.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			cal.add(Calendar.DAY_OF_MONTH, +1);
			
			byte[] startTimeArray = STimeDay.parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			System.arraycopy(startTimeArray, 0, data, 12, 8);
			return data;
		}
		
		/**
		 * Same header as the other overload, but the 8 STimeDay bytes come ready-made from the
		 * caller, so startTime needs at least 8 bytes. Byte 20 keeps only the low 8 bits of
		 * gmtOffset, so 8 is written as 0x08 and -5 as 0xFB.
		 */
		public static byte[] parseContent (int channel, int command, int recordType , byte[] startTime, int gmtOffset)
		{
			byte[] data = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, data, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(recordType), 0, data, 8, 4);
			
			System.arraycopy(startTime, 0, data, 12, 8);
			data[20] = (byte)gmtOffset;
			
			return data;
		}
	}
	
	public static class SMsgAVIoctrlSetRecordDurationReq
	{
		byte[] recordDuration;

		public SMsgAVIoctrlSetRecordDurationReq ()
		{
			recordDuration = new byte[4];
			
		}

		/**
		 * Builds 12 bytes: channel at 0..3, duration at 4..7, and the last four bytes left zero.
		 */
		public static byte[] parseContent (int channel, int recordDuration)
		{
			byte[] data = new byte[4+4+4];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(recordDuration), 0, data, 4, 4);
			return data;
		}


	}
	
	public static class SMsgAVIoctrlGetRecordDurationReq
	{
		/**
		 * Four bytes holding only the little-endian channel number.
		 */
		public static byte[] parseContent (int channel)
		{
			byte[] data = new byte[4];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			return data;
		}
	}
	
	
	public static class SCustomScheduleDef
	{
		byte[] timeRange;
		byte[] weekDays;
		
		public SCustomScheduleDef ()
		{
			timeRange = new byte[28];
			weekDays = new byte[7];
		}
		
	}
	
	public static class SMsgAVIoctrlSetVSaaSSchedulerReq
	{
		int  startTimes[] = new int[8];
		int  endTimes[]   = new int[8];
		byte reserved2[] = new byte[4];
		
		/**
		 * Builds 72 bytes: channel at 0..3, the first 28 bytes of st at 4..31, and the first 28
		 * bytes of et at 36..63. Bytes 32..35 and 64..71 stay zero. Both arrays need at least 28
		 * bytes or the copy throws.
		 */
		public static byte[] parseContent ( int channel, byte[] st, byte[] et){
			
			byte[] data = new byte[72];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			System.arraycopy(st, 0, data, 4, 28);
			System.arraycopy(et, 0, data, 36, 28);

			return data;
		}
	}
	
	public static class SMsgAVIoctrlGetVSaaSSchedulerReq
	{
		byte[] channelIndex;
		
		public SMsgAVIoctrlGetVSaaSSchedulerReq ()
		{
			channelIndex = new byte[4];
		}
		
		/**
		 * The payload is 8 bytes, but only the first four carry the channel index; the rest stay
		 * zero.
		 */
		public static byte[] parseContent (int channelIndex)
		{
			byte[] data = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channelIndex), 0, data, 0, 4);
			return data;
		}
	}
	
	
	
	public static class SMsgAVIoctrlGetScheduleReq
	{
		byte[] channelIndex;
		
		public SMsgAVIoctrlGetScheduleReq ()
		{
			channelIndex = new byte[4];
		}
		
		/**
		 * Same 8-byte layout as the VSaaS scheduler get request, which matches the shared type
		 * codes above.
		 */
		public static byte[] parseContent (int channelIndex)
		{
			byte[] data = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channelIndex), 0, data, 0, 4);
			return data;
		}
	}
	
	public class SMsgAVIoctrlGetScheduleResp
	{
	}	
	
	public static class SMsgAVIoctrlSetScheduleReq
	{
		/**
		 * Each plan takes 52 bytes after a 4-byte header, so planCount 2 gives 108 bytes. The
		 * three header bytes are written first, and schedulerInfo starts at offset 3, so it may
		 * hold at most 1 + planCount*52 bytes. A negative planCount makes the array size negative
		 * and the allocation throws.
		 */
		public static byte[] parseContent (byte channel, byte plan, byte planCount,  byte[] schedulerInfo)
		{
			byte[] data = new byte[4 + planCount * 52];
			data[0] = channel;
			data[1] = plan;
			data[2] = planCount;
			System.arraycopy(schedulerInfo, 0, data, 3, schedulerInfo.length);
			return data;
		}
	}
	
	public class SMsgAVIoctrlSetScheduleResp
	{
		byte result[] = new byte[4];
	}	

	
	public static class SMsgAVIoctrlSetAlertReq
	{
	    byte[] deviceUid = new byte[24];    // device UID 
	    byte[] alarmSchedule = new byte[24];
	    byte[] notifyConfig = new byte[24];
	    byte[] alarmItems = new byte[280];
	    byte[] reserved = new byte[4];

	    byte[] extraData = new byte[4];

		/**
		 * Layout: UID at 0..23, alarm schedule at 24..47, notify config at 48..71, option at 72,
		 * alarm items at 73..352, hold times at 353 and 354, reserved at 355..358, alarm count at
		 * 359, extra data from 360. Each array argument is copied at its full length, so it must
		 * fit its slot. With alarmCount 3 the buffer is 360 + 36 + 4 = 400 bytes.
		 */
		public static byte[] parseContent (byte[] deviceUid, byte[] alarmSchedule, byte[] notifyConfig,  byte option, byte[] alarmItems,  byte holdTime, byte holdRecordTime , byte[] reserved,byte alarmCount,  byte[] extraData)
		{
			
			// The size grows by 12 bytes per alarm, so extraData must fit in alarmCount*12 + 4
			// bytes after offset 360.
			byte data[] = new byte[360 + alarmCount*12 + 4];
			System.arraycopy(deviceUid, 0, data, 0, deviceUid.length);
			System.arraycopy(alarmSchedule, 0, data, 24, alarmSchedule.length);
			System.arraycopy(notifyConfig, 0, data, 48, notifyConfig.length);
			data[72] = option;
			System.arraycopy(alarmItems, 0, data, 73, alarmItems.length);
			data[353] = holdTime;
			data[354] = holdRecordTime;
			System.arraycopy(reserved, 0, data, 355, 4);
			data[359] = alarmCount;
			System.arraycopy(extraData, 0, data, 360, extraData.length);
			
			return data;
		}
	}
	
	public class SMsgAVIoctrlSetAlertResp
	{
	    byte[] result = new byte[4];
	}	
	
	
	
	public class SMsgAVIoctrlGetEventDateResp
	{
		byte[] eventDate = new byte[8];
	}
	
	public static class SMsgAVIoctrlGetEventDateReq
	{
		/**
		 * Returns the caller's own array as the payload without copying or changing it.
		 */
		public static byte[] parseContent(byte[] data)
		{
			return data;
		}
	}
	
	public static class SMsgAVIoctrlSetNotificationReq{
		/**
		 * Copies data into a fixed 36-byte buffer starting at offset 0. Shorter input leaves the
		 * tail zero; input longer than 36 bytes makes arraycopy throw.
		 */
		public static byte[] parseContent(byte[] data){
			byte[] parseData=new byte[4+32];
			System.arraycopy(data, 0, parseData, 0,data.length);
			return parseData;
		}
	}
	
	
	public static class SMsgAVIoctrlGetNotificationReq{
		/**
		 * The get-notification request is four zero bytes.
		 */
		public static byte[] parseContent(){
			byte[] data=new byte[4];
			return data;
		}
	}
	
	
	public static class SMsgAVIoctrlSetChannelNameReq{
		
		/**
		 * Each entry takes 28 bytes after a 4-byte header: a 4-byte channel index, then a 24-byte
		 * name slot. Entry 1, for example, has its index at 32..35 and its name at 36..59. The
		 * buffer is sized from size but the loop runs over the whole list, so a list longer than
		 * size makes arraycopy throw.
		 */
		public static byte[] parseContent(int size,ArrayList<ChannelName> channelNames){
			byte[] data=new byte[4+size*(24+4)];
			// Only the low byte of size is stored as the count, so values above 255 wrap around.
			data[0]=(byte) size;
			for(int i=0;i<channelNames.size();i++){
				System.arraycopy(Packet.intToByteArray_Little(channelNames.get(i).channelIndex),0, data, 0+4+i*28, 4);
				// getBytes uses the platform default charset. A name longer than 24 bytes is cut
				// at byte 24, which can split a multi-byte character, and a name of 24 bytes or
				// more has no zero byte after it.
				byte[] nameBytes=channelNames.get(i).channelName.getBytes();
				if(nameBytes.length<24)
					System.arraycopy(nameBytes,0, data, 0+4+4+i*28, nameBytes.length);
				else
					System.arraycopy(nameBytes,0, data, 0+4+4+i*28, 24);
			}
			return data;
		}
		
		/**
		 * Single-channel form of the list builder: count 1 in byte 0, channel at 4..7, and the
		 * name truncated to 24 bytes at 8..31.
		 */
		public static byte[] parseContent(int channel,String channelName){
			byte[] data=new byte[4+4+24];
			data[0]=0x01;
			System.arraycopy(Packet.intToByteArray_Little(channel),0, data, 0+4, 4);
			byte[] nameBytes=channelName.getBytes();
			if(nameBytes.length<24)
				System.arraycopy(nameBytes,0, data, 0+4+4, nameBytes.length);
			else
				System.arraycopy(nameBytes,0, data, 0+4+4, 24);
			return data;
		}
	}
	
	
	public static class SMsgAVIoctrlGetChannelNameReq{
		public static byte[] parseContent(){
			byte[] data=new byte[4];//requestCount
			return data;
		}
	}
	
	public static class SMsgAVIoctrlSetVideoStreamReq{
		
		/**
		 * Each char is narrowed to its low 8 bits. Bytes 2 and 3 stay zero.
		 */
		public static byte[] parseContent(char channelIndex,char quality){
			byte[] data=new byte[4];
			data[0]=(byte) channelIndex;
			data[1]=(byte) quality;
			return data;
		}
	}
	
	public static class SMsgAVIoctrlGetVideoStreamReq{
		
		/**
		 * Only byte 0 is set, to the low 8 bits of channelIndex; the other three bytes stay zero.
		 */
		public static byte[] parseContent(char channelIndex){
			byte[] data=new byte[4];
			data[0]=(byte) channelIndex;
			return data;
		}
	}

}
