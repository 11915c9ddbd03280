/*
 * Builds, sends and decodes the space-separated hex command packets exchanged over TCP port 8899,
 * and supplies the time, bit-field, padding and logging helpers they need. Object_fs takes a
 * serial from getIndex, waits for the shared Tmp_Data.IfCan_Order_Fs flag, and builds the packet
 * with getObject (serial, length from getLength, command, id, payload from getObjstr, CRC). It
 * then reads a reply of getreturnlenght bytes, checks the echoed serial, and extracts the payload
 * with getreturnobj. On a serial mismatch or an error it retries through Object_fs2. Every step is
 * appended to Log.txt through Write_Log.
 */
package com.callavik.order;

import android.annotation.SuppressLint;
import android.util.Log;

import com.callavik.data.Tmp_Data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

public class Order {
	/**
	 * Packet serial counter shared by all callers; getIndex reads and advances it, get_Index_now
	 * only reads it.
	 */
	private static int sequence = 0;
	/**
	 * 保留有效数字的值
	 */
	public static float sswr(float src, int scale) {
		// Rounds half up to scale decimals through BigDecimal, e.g. 1.25f with scale 1 gives 1.3.
		return new BigDecimal(src).setScale(scale, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}
	
	/**
	 * 对响应块进行处理
	 */
	public static ArrayList<HashMap<String, Object>> get_xh_list(String xh){
		ArrayList<HashMap<String, Object>> xh_map = new ArrayList<HashMap<String, Object>>();
		// The response is read as 7-token records: a flag byte, then start hour, minute, second,
		// then end hour, minute, second.
		String[] xh_str = xh.split(" ");
		boolean ifover = false;
		int sqeuce = 0;
		
		// At most 20 records are decoded, and each examined record needs all 7 of its tokens
		// present.
		for(int x=0; x<20; x++){
			int num = 0;
			for(int i=sqeuce; i<sqeuce+7; i++){
				if("00".equals(xh_str[i])){
					num ++;
				}
				// A record with five or more "00" tokens counts as the end marker; the inner break
				// only leaves the count loop, so ifover is needed to stop the outer loop too.
				if(num >= 5){
					ifover = true;
					break;
				}
			}
			
			if(ifover){
				break;
			}
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("xq", xh_str[sqeuce]);
			map.put("xqarr", getxq(xh_str[sqeuce]));
			map.put("xhtype", get_xh_type(xh_str[sqeuce]));
			// Times are joined as "HH:mm:ss" from the raw tokens, so "08 30 00" becomes
			// "08:30:00".
			map.put("st", xh_str[sqeuce+1] + ":" + xh_str[sqeuce+2] + ":" + xh_str[sqeuce+3]);
			map.put("et", xh_str[sqeuce+4] + ":" + xh_str[sqeuce+5] + ":" + xh_str[sqeuce+6]);
			xh_map.add(map);
			sqeuce = sqeuce + 7;
		}
		
		return xh_map;
	}
	
	/**
	 * 获取响应类型
	 */
	public static String get_xh_type(String xq){
		// The hex byte is widened to 8 binary digits so the top bit always sits in the same
		// position, e.g. "05" gives "00000101" and the result "0".
		int str10 = Integer.valueOf(xq, 16);
		String str2 = Integer.toBinaryString(str10);
		str2 = addZeroForNum(str2, 8);
		// The leading blank makes arr[1]..arr[8] the 8 bits from the top, so arr[1] is the tag bit.
		String[] arr = (" " + str2).split("");
		Log.e("星期数字符是", str2);
		return arr[1];
	}
	
	/**
	 * 写日志
	 */
	public static void Write_Log(String str, String filename){
		
		File file = new File("/sdcard/callavik/"+ filename);
		
		// The whole log is rebuilt in memory: the existing lines minus blank ones, each followed
		// by "\r\n\r".
		String sj = new String("");
		FileWriter fw = null;
		BufferedReader br= null;
		try {
			// If the file does not exist yet, FileReader throws and nothing is written, so the
			// file must be created beforehand.
			br = new BufferedReader(new FileReader(file));
			String s = null;
			while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行  
				if(!(s.trim()).equals("")){
					sj = sj + s + "\r\n\r";
				}
			}
            
			// The new entry goes last, then the file is overwritten with the full text, so the
			// cost of each call grows with the log size.
			sj = sj + str + "\r\n\r";
            
			fw = new FileWriter(file);   
		    fw.write(sj);
		    fw.flush();	
		} catch (Exception e) {
			// 日志文件不存在或读写出错时不写日志
		} finally{
			if(br != null){
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fw != null){
				try {
					fw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取星期字符串
	 */
	public static String[] getxq(String str16){
		// Splits one hex byte into seven "0"/"1" flags; the top bit is left out and is read
		// separately by get_xh_type.
		String[] returnstr = new String[7];
		int str10 = Integer.valueOf(str16, 16);
		String str2 = Integer.toBinaryString(str10);
		str2 = addZeroForNum(str2, 8);
		// The leading blank makes arr[1]..arr[8] the 8 bits from the top (arr[1] is the tag).
		String[] arr = (" " + str2).split("");
		// Worked case "85" = 10000101: slots 0..5 take bits 1..6 counted from the lowest, and slot
		// 6 takes the lowest bit, giving [0,1,0,0,0,0,1].
		returnstr[0] = arr[7];
		returnstr[1] = arr[6];
		returnstr[2] = arr[5];
		returnstr[3] = arr[4];
		returnstr[4] = arr[3];
		returnstr[5] = arr[2];
		returnstr[6] = arr[8];		
		return returnstr;
	}
	
	/**
	 * 获取星期的十六进制字符串
	 */
	public static String getqxml(String[] str2, String tag){
		// Reverse of getxq: the tag bit followed by slots 5..0 and then 6 rebuilds the byte, so
		// tag "1" with [0,1,0,0,0,0,1] gives "10000101", i.e. "85".
		String returnstr = tag + str2[5] + str2[4] + str2[3] + str2[2] + str2[1] + str2[0] + str2[6];
		int aa = Integer.parseInt(returnstr, 2);
		returnstr = Integer.toHexString(aa).toString();
		returnstr = addZeroForNum(returnstr, 2);
		return returnstr;
	}
	
	public static String getdate(){
		String xqstr;
		// The tokens are spaced so they can be sent as one byte each after the two edits below.
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat ("yyyy MM dd HH mm ss");
		String now_date = sDateFormat.format(new Date()); 
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1, so Sunday maps to "07" and Monday (2) to "01".
		if(day == 1){
			xqstr = "07";
		}else{
			xqstr = "0" + (day-1);
		}
		StringBuffer tmp = new StringBuffer(now_date);
		// Index 10 is the space right after "yyyy MM dd", so the weekday lands between the day and
		// the hour; this must happen before the insert at 2, which would shift the positions.
		tmp.insert(10, " "+xqstr);
		// Splits the four-digit year into two tokens, giving "YY YY MM dd 0W HH mm ss".
		tmp.insert(2, " ");
		return  tmp.toString();
	}
	
	public static String getdate2(){
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String now_date = sDateFormat.format(new Date()); 
		return now_date;
	}
	
	/**
	 * 获取当前的系统时间
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String return_now_time(){
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm"); 
		String now_time = sDateFormat.format(new Date());
		return now_time;
	}
	
	/**
	 * 获取当前时间的几分钟以后的系统时间
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String return_js_time(int js){
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm"); 
		Calendar   c   =   Calendar.getInstance();   
		c.setTime(new   Date());   
		// A negative js moves the time backwards.
		c.add(Calendar.MINUTE,   js);   
		Date   d1   =   c.getTime();   
		String time = sDateFormat.format(d1);
		return time;
	}

	/**
	 * 求某个子节点的值
	 */
	public static String getzjtag(String js_minute, String zj_tag){
		String returnstr;
		String digits;
		// Packs the tag bit, a zero bit and a 6-bit minute count into one byte, e.g. tag "1" with
		// minute "5": "000101" becomes "10000101" and then "85"; a count over 63 is more than 6
		// bits and makes a longer bit string.
		String num = Integer.parseInt(js_minute)+"";
		digits = Integer.toBinaryString(Integer.parseInt(num)).toString();
		digits = addZeroForNum(digits, 6);		
		String bits = zj_tag + "0" + digits;
		num = Integer.parseInt(bits, 2)+"";
		digits = Integer.toHexString(Integer.parseInt(num)).toString();
		digits = addZeroForNum(digits, 2);
		returnstr = digits;
		return returnstr;
	}
	
	/**
	 * 数字字符串前面补零
	 */
	public static String addZeroForNum(String str, int strLength) {
	    // Only pads on the left; a string already at or over strLength comes back unchanged.
	    int strLen = str.length();
	    if (strLen < strLength) {
	        while (strLen < strLength) {
	            StringBuffer sb = new StringBuffer();
	            sb.append("0").append(str);// 左(前)补0
	            str = sb.toString();
	            strLen = str.length();
	        }
	    }
	    return str;
	}

	/**
	 * 发送命令
	 * @param ip ip地址
	 * @param baocun_str   命令控制字
	 */
	public static String Object_fs(String ip, String baocun_str, String macobj, String macobj2, String bjdstr, String js_min){
		// The serial is taken before waiting, so the same value is reused for the send, the echo
		// check and every retry.
		String bb2 = getIndex();

		//判断上一个进程是否结束
		try{
			// Polls every 200 ms until no other send is in progress; the flag is set back to true
			// in finally.
			while(!Tmp_Data.IfCan_Order_Fs){
				Thread.sleep(200);
			}
		}catch(Exception e){
		}
		
		Socket sk = null;
		DataOutputStream out = null;
		DataInputStream  in = null;
		byte[] bsend = null;
		byte[] breturn = null;
		String sj = null;
		String send_obj = null;
		try {
			// The flag is cleared inside try so that the finally block always restores it,
			// whatever the outcome.
			Tmp_Data.IfCan_Order_Fs = false;
			Thread.sleep(200);
			Tmp_Data.Zj_Load_Canaction = false;
			
			send_obj = Order.getObject(baocun_str, macobj, macobj2, bjdstr, js_min, false, bb2);
			Log.e("往" + ip + "发送命令：" + baocun_str, "发送的数据为:" + send_obj);
			Order.Write_Log(Order.getdate2() + ":往" + ip + "发送命令：" + baocun_str + "，发送数据为：" + send_obj, "Log.txt");
			// The text packet becomes one byte per token.
			bsend = Order.getObject(send_obj);
			sk = new Socket();
			SocketAddress sa = new InetSocketAddress(ip, 8899);
			sk.setSoTimeout(Tmp_Data.Max_W);
			sk.connect(sa, Tmp_Data.Max_W);
			out = new DataOutputStream(sk.getOutputStream());
			in = new DataInputStream(sk.getInputStream());

			out.write(bsend);
			out.flush();
			// The reply length is fixed per command, and readFully blocks until exactly that many
			// bytes arrive or the Max_W read timeout fires.
			int returnlenght = Order.getreturnlenght(baocun_str);
			breturn = new byte[returnlenght];
			in.readFully(breturn);
			sj = Hex.bytesToHexString(breturn);
			// The first five characters of the reply are the echoed serial, matching the "hh ll"
			// form produced by getIndex.
			String return_send = sj.substring(0, 5).trim();
			Log.e("流水号", "发送流水号是：" + bb2 + "，接收到的流水号是：" + return_send);
			Log.e(ip + "处理命令" + baocun_str + "后返回的是：", sj);
			Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令" + baocun_str + "后返回的是：" + sj, "Log.txt");
			// A mismatched serial means the reply belongs to another request; the socket is closed
			// and up to two fresh attempts are made with the same packet.
			if(!bb2.equals(return_send)){
				try {
					in.close();
				} catch (Exception e1) {
				}
				try {
					out.close();
				} catch (Exception e1) {
				}
				try {
					sk.close();
				} catch (Exception e1) {
				}
				Log.e("流水号不一致", "得到的流水号不一致，发送流水号是：" + bb2 + "，接收到的流水号是：" + return_send);
				Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令" + baocun_str + "得到的流水号不一致，发送流水号是：" + bb2 + "，接收到的流水号是：" + return_send + "，重新发送", "Log.txt");
				sj = Object_fs2(ip, baocun_str, send_obj, bb2);
				if(sj == null){
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令" + baocun_str + "得到的流水号不一致，二次发送", "Log.txt");
					sj = Object_fs2(ip, baocun_str, send_obj, bb2);
				}
				return sj;
			}
			// Only reached when the serials match; this keeps just the payload tokens for the
			// command.
			sj = Order.getreturnobj(baocun_str, sj);
			Log.e("最终结果", sj);
			Order.Write_Log(Order.getdate2() + ":" + ip + "处理" + baocun_str + "最终处理结果为：" + sj, "Log.txt");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("发送命令错误", e.toString());
			Order.Write_Log(Order.getdate2() + ":" + "向" + ip + "发送命令" + baocun_str + "出错，错误是：" + e.toString(), "Log.txt");
			sj = null;
			try {
				in.close();
			} catch (Exception e1) {
			}
			try {
				out.close();
			} catch (Exception e1) {
			}
			try {
				sk.close();
			} catch (Exception e1) {
			}
			Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令" + baocun_str + "发送失败，重新发送", "Log.txt");
			// The failed attempt is retried twice at most; a return from here still runs the
			// finally block, which closes the streams again and resets the flags.
			sj = Object_fs2(ip, baocun_str, send_obj, bb2);
			if(sj == null){
				Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令" + baocun_str + "发送失败，二次发送", "Log.txt");
				sj = Object_fs2(ip, baocun_str, send_obj, bb2);
				Tmp_Data.IfCan_Order_Fs = true;
				Tmp_Data.Zj_Load_Canaction = true;
				return sj;
			}
			Tmp_Data.IfCan_Order_Fs = true;
			Tmp_Data.Zj_Load_Canaction = true;
			return sj;
		} finally{
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				sk.close();
			} catch (Exception e) {
			}
			Tmp_Data.IfCan_Order_Fs = true;
			Tmp_Data.Zj_Load_Canaction = true;
		}
		Tmp_Data.IfCan_Order_Fs = true;
		Tmp_Data.Zj_Load_Canaction = true;
		return sj;
	}
	
	/**
	 * One retry attempt on a fresh connection: it returns null on a serial mismatch or any
	 * exception and leaves the Tmp_Data flags to its caller.
	 */
	public static String Object_fs2(String ip, String baocun_str, String send_obj, String bb2){
		String sj = null;
		Socket sk = null;
		DataOutputStream out = null;
		DataInputStream  in = null;
		byte[] bsend = null;
		byte[] breturn = null;
		try {
			Log.e("重新往" + ip + "发送命令：" + baocun_str, "发送的数据为:" + send_obj);
			Order.Write_Log(Order.getdate2() + ":重新往" + ip + "发送命令：" + baocun_str + "，发送数据为：" + send_obj, "Log.txt");
			bsend = Order.getObject(send_obj);
			sk = new Socket();
			SocketAddress sa = new InetSocketAddress(ip, 8899);
			sk.setSoTimeout(Tmp_Data.Max_W);
			sk.connect(sa, Tmp_Data.Max_W);
			out = new DataOutputStream(sk.getOutputStream());
			in = new DataInputStream(sk.getInputStream());

			out.write(bsend);
			out.flush();
			int returnlenght = Order.getreturnlenght(baocun_str);
			breturn = new byte[returnlenght];
			in.readFully(breturn);
			sj = Hex.bytesToHexString(breturn);
			// Checked against the serial of the first attempt, because the packet is resent
			// unchanged.
			String return_send = sj.substring(0, 5).trim();
			Log.e(ip + "处理命令" + baocun_str + "后返回的是：", sj);
			Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令" + baocun_str + "后返回的是：" + sj, "Log.txt");
			if(!bb2.equals(return_send)){
				Log.e("流水号不一致", "得到的流水号不一致，发送流水号是：" + bb2 + "，接收到的流水号是：" + return_send);
				Order.Write_Log(Order.getdate2() + ":重新向" + ip + "发送命令" + baocun_str + "得到的流水号不一致，发送流水号是：" + bb2 + "，接收到的流水号是：" + return_send, "Log.txt");
				sj = null;
				return sj;
			}
			Log.e(ip + "重新处理命令" + baocun_str + "后返回的是：", sj);
			Order.Write_Log(Order.getdate2() + ":" + ip + "重新处理命令" + baocun_str + "后返回的是：" + sj, "Log.txt");
			sj = Order.getreturnobj(baocun_str, sj);
			Log.e("重新最终结果", sj);
			Order.Write_Log(Order.getdate2() + ":" + ip + "重新处理" + baocun_str + "最终处理结果为：" + sj, "Log.txt");
		} catch (Exception e) {
			sj = null;
		} finally{
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				sk.close();
			} catch (Exception e) {
			}
		}
		return sj;
	}
	
    /**  
     * 获取当前地址ip地址  
     */  
    public static String getLocalIpAddress() {  
        String ipaddress = "";  
        try {  
            Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces();  
            // 遍历所用的网络接口  
            while (en.hasMoreElements()) {  
                // 得到每一个网络接口绑定的所有ip  
                NetworkInterface intf = en.nextElement();  
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();  
                // 遍历每一个接口绑定的所有ip  
                while (enumIpAddr.hasMoreElements()) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    // Returns the first non-loopback address whose text contains "192" anywhere,
                    // or "" when none does.
                    if (!inetAddress.isLoopbackAddress()  
                            && inetAddress.getHostAddress().toString().indexOf("192") >= 0) {  
                        ipaddress = inetAddress.getHostAddress().toString();  
                        return ipaddress;  
                    }  
                }  
            }  
        } catch (SocketException ex) {  
            Log.e("WifiPreference IpAddress", ex.toString());  
        }  
        return ipaddress;  
    }
    
    /**
     * 获取网段
     */
    public static String getLocalIpAdd() {
    	String com_ip = getLocalIpAddress();
    	String com_ip2 = null;
    	// Drops the last dot-separated part, so "a.b.c.d" becomes "a.b.c.", a prefix for building
    	// addresses on the same subnet.
    	String[] abs = com_ip.split("\\.");
		for(int i=0; i<abs.length-1; i++){
			if(com_ip2 == null){
				com_ip2 = abs[i];
			}else{
				com_ip2 = com_ip2 + "." + abs[i];
			}
		}
		return com_ip2 + ".";
    }
    
    
	public static byte[] getObject(String baocun_str){
		String[] bbs = baocun_str.split(" ");
		byte[] kk =new  byte[bbs.length];
		for(int i=0; i<bbs.length; i++){
			// Each token is expected to be one byte's worth of hex; only the first converted byte
			// is kept.
			byte[] bb = Hex.hexStringToBytes(bbs[i]);
			kk[i] = bb[0];
		}
		return kk;
	}

	public static String getIndex(){
		// Formats the serial as four hex digits split into two tokens, e.g. 26 gives "00 1a".
		StringBuffer str = new StringBuffer(Integer.toHexString(sequence));
		int a = 4 - str.length();
		for(int i=a; i>0; i--){
			str.insert(0, "0");
		}
		str.insert(2, " ");

		// The counter wraps from 65535 back to 0, so the serial always fits in two bytes.
		if((sequence + 1) > 65535){
			sequence = 0;
		}else{
			sequence ++;
		}
		return str.toString();
	}
	
	public static String get_Index_now(){
		// Shows the serial the next getIndex call will hand out, without advancing it.
		StringBuffer str = new StringBuffer(Integer.toHexString(sequence));
		int a = 4 - str.length();
		for(int i=a; i>0; i--){
			str.insert(0, "0");
		}
		str.insert(2, " ");

		return str.toString();
	}
	
	public static String getLength(String com){
		// The length byte is 11 plus a payload size per command, e.g. "1B" gives 18 = "12";
		// unlisted commands stay at 11 = "0b".
		int length = 11;
		if("1B".equals(com) ){
			length = length + 7;
		}else if("1C".equals(com) || "0A".equals(com) || "09".equals(com) || "0F".equals(com) || "0B".equals(com)){
			length = length + 1;
		}else if("11".equals(com)){
			length = length + 9;
		}else if("02".equals(com) || "0D".equals(com) || "0E".equals(com)){
			length = length + 8;
		}
		String length_size = Integer.toHexString(length);
		if(length_size.length() == 1){
			length_size = "0" + length_size;
		}
		return length_size;
	}
	
	public static String getObjstr(String command,String macid,String macid_2,String bjdid,String js,boolean wsqd){
		String objstr = null;
		// The payload depends on the command: "1B" sends the second id plus "02" or "00" according
		// to wsqd, "11" the second id plus bjdid, "02" the current date and time, and the listed
		// single-value commands send js; any other command has none (null).
		if("1B".equals(command) ){
			if(wsqd){
				objstr = macid_2 + " 02";
			}else{
				objstr = macid_2 + " 00";
			}
		}else if("11".equals(command) ){
			objstr = macid_2 + " " + bjdid;
		}else if("02".equals(command)){
			objstr = getdate();
		}else if("0A".equals(command) || "09".equals(command) || "0F".equals(command) 
				|| "0D".equals(command)|| "0E".equals(command)|| "0B".equals(command)
				|| "1C".equals(command)){
			objstr = js;
		}
		return objstr;
	}
	
	public static int getreturnlenght(String com){
		// The expected reply size in bytes is 12 plus a per-command payload size, e.g. "03"
		// expects 44 and "0F" expects 153.
		int length = 12;
		if("1B".equals(com)){
			length = length + 6;
		}else if("11".equals(com) || "12".equals(com) || "13".equals(com) 
				|| "02".equals(com) || "09".equals(com) || "0D".equals(com) 
				|| "0E".equals(com) || "0B".equals(com)){
			length = length + 1;
		}else if("03".equals(com)){
			length = length + 32;
		}else if("0A".equals(com)){
			length = length + 8;
		}else if("0F".equals(com)){
			length = length + 141;
		}else if("1C".equals(com)){
			length = length + 11;
		}
		return length;
	}
	
	public static String getreturnobj(String com,String zj){
		String zj_returnstr = null;
		int zj_tag_num_int = 10;
		int zj_tag_num_int2 = 0;
		// Payload tokens run from index 10 up to, but not including, zj_tag_num_int2; "03" and
		// "0F" skip one extra token and start at 11, e.g. "03" returns tokens 11 to 41.
		String[] zj_arr = zj.split(" ");
		if("11".equals(com) || "12".equals(com) || "13".equals(com) 
				|| "02".equals(com) || "09".equals(com) || "0A".equals(com) 
				|| "0D".equals(com)|| "0E".equals(com)|| "0B".equals(com)|| "1B".equals(com)){
			zj_tag_num_int2 = zj_tag_num_int + 1;
		}else if("03".equals(com)){
			zj_tag_num_int2 = zj_tag_num_int + 32;
			zj_tag_num_int = zj_tag_num_int + 1;
		}else if("0F".equals(com)){
			zj_tag_num_int2 = zj_tag_num_int + 141;
			zj_tag_num_int = zj_tag_num_int + 1;
		}else if("1C".equals(com)){
			zj_tag_num_int2 = zj_tag_num_int + 11;
		}
		// For a command not listed above both bounds stay unequal only by default (10 and 0), so
		// the loop does not run and null is returned.
		for(int i=zj_tag_num_int; i<zj_tag_num_int2; i++){
			if(zj_returnstr == null){
				zj_returnstr = zj_arr[i];
			}else{
				zj_returnstr = zj_returnstr + " " + zj_arr[i];
			}
		}
		return zj_returnstr;
	}
	private static String get_true_obj_q(String obj){
		String[] obj2 = obj.split(" ");
		String obj_s = null;
		// Pads every token to two characters, e.g. a single-digit day "5" becomes "05", so each
		// token maps to exactly one byte.
		for(int i=0; i<obj2.length; i++){
			if(obj_s == null){
				obj_s = Order.addZeroForNum(obj2[i], 2);
			}else{
				obj_s = obj_s + " " + Order.addZeroForNum(obj2[i], 2);
			}
		}
		return obj_s;
	}
	/**
	 * 组装发送的数据包
	 * @param com   		命令
	 */
	public static String getObject(String com,String macid,String macid_2,String bjdid,String js,boolean wsqd){
		String objstr = "";
		// This overload draws a new serial itself, which advances the shared counter.
		objstr = objstr + Order.getIndex();
		String length_size = "";
		length_size = getLength(com);
		objstr = objstr + " " + length_size;
		objstr = objstr + " " + com + " " + macid;
		String bb = getObjstr(com, macid, macid_2, bjdid,js,wsqd);
		if(bb != null){
			objstr = objstr + " " + bb;
		}
		objstr = get_true_obj_q(objstr);

		// The CRC covers the second id followed by the whole packet, but that id is not sent; it
		// only seeds the checksum.
		String str = CrcJY.getCRC(macid_2 + " " + objstr);
		objstr = objstr + " " + str;
		return objstr;
	}
	
	public static String getObject(String com,String macid,String macid_2,String bjdid,String js,boolean wsqd,String index){
		String objstr = "";
		// This overload uses the caller's serial, which lets Object_fs compare the reply against a
		// value it already holds.
		objstr = objstr + index;
		String length_size = "";
		length_size = getLength(com);
		objstr = objstr + " " + length_size;
		objstr = objstr + " " + com + " " + macid;
		String bb = getObjstr(com, macid, macid_2, bjdid,js,wsqd);
		if(bb != null){
			objstr = objstr + " " + bb;
		}
		objstr = get_true_obj_q(objstr);

		String str = CrcJY.getCRC(macid_2 + " " + objstr);
		objstr = objstr + " " + str;
		return objstr;
	}
}
