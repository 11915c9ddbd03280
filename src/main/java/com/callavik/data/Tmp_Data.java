/*
 * Keeps static, shared state for gateways and their components, and builds the flat list shown on
 * screen from it. AddWG creates a row list in AllData keyed by the first MAC part, adds a
 * comma-joined entry to WGmacList and the IP to iplist, then calls Get_ZJ_List. That method
 * rebuilds Listdata by walking WGmacList in order and appending every row of each gateway.
 * Delete_ZJ and Delete_WG change AllData and rebuild Listdata the same way, and Cs_Re swaps every
 * collection for a fresh empty one.
 */
package com.callavik.data;

import com.callavik.bean.Zj_bean;
import com.callavik.thread.Udp_js_TH;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Tmp_Data {
	public static Zj_bean Tmp_Zj_Bean=null;//添加组件时临时存储
	public static ThreadGroup ThreadGroup_menu1;//存储广播线程
	public static int Max_W=2000;
	public static int Max_ZJ=30;//最大组件数
	public static boolean Zj_Load_Canaction=true;//是不能操作组件状态
	public static boolean IfCan_Order_Fs=true;//是否可以发送请求
	public static ArrayList<String> iplist=new ArrayList<String>();//存储网关IP
	public static ArrayList<HashMap<String, Object>> Listdata=new ArrayList<HashMap<String, Object>>();//按钮数据列表
	public static int WGnum=0;//登陆上来的网关个数
	/**
	 * Get_ZJ_List splits each entry on commas and uses field 0 as the AllData key.
	 */
	public static ArrayList<String> WGmacList=new ArrayList<String>();//网关MAC,MAC2,IP,网关名,密码
	public static HashMap<String, ArrayList<HashMap<String,Object>>> AllData=new HashMap<String, ArrayList<HashMap<String,Object>>>();//网关下面所有的按钮

	public static boolean if_addzj=false;//是否在添加组件时候从点击了按钮列表
    public static void editwgname(String wgmac,String wgname)//修改网关名 
    {
    	// wgmac must already be a key in AllData. Only the rows change, so the name stored in the
    	// WGmacList entry stays as it was.
    	ArrayList<HashMap<String, Object>> list=AllData.get(wgmac);
        for(int j=0;j<list.size();j++)
        {
        	list.get(j).put("wgname", wgname);
        }
    }
	public static void Cs_Re()//退出登陆重新赋值
	{
		Zj_Load_Canaction=true;
		IfCan_Order_Fs=true;
		iplist=null;
		iplist=new ArrayList<String>();
		Listdata=null;
		Listdata=new ArrayList<HashMap<String, Object>>();
		WGnum=0;
		WGmacList=null;
		WGmacList=new ArrayList<String>();
		AllData=null;
		AllData=new HashMap<String, ArrayList<HashMap<String,Object>>>();
		if_addzj=false;
		Tmp_Zj_Bean=null;
	};
	public static void Remove_menu1_thread()//程序退出结束UDP广播
	{
		if(ThreadGroup_menu1!=null&&ThreadGroup_menu1.activeCount()>0)
		{
			// The array type means every thread in the group must be a Udp_js_TH, or enumerate
			// throws ArrayStoreException. The loop uses n, the count enumerate actually copied,
			// because activeCount is only an estimate.
			Udp_js_TH t[]=new Udp_js_TH[Tmp_Data.ThreadGroup_menu1.activeCount()];
			int n=Tmp_Data.ThreadGroup_menu1.enumerate(t);
			for(int i=0;i<n;i++)
			{
				t[i].interrupt();
				t[i].ret();
			}
		}
		
	};
	public static String Get_WGdk(String mac)//获取网关dk数据
	{
		String result=null;
		ArrayList<HashMap<String, Object>> list=AllData.get(mac);
		// Each row holds the gateway and one component, from row 0 on. This returns the first free
		// two-digit dk by finding the first row whose dk is above its index + 1, so rows must be
		// in ascending dk order. For example, dks 01, 02, 04 give "03", dks 02, 03 give "01" and
		// dks 01, 02 give "03". Every row needs a numeric dk, and mac must already be a key in
		// AllData.
		if(list.size()!=1)
		{
			for(int i=0;i<list.size();i++)
	        {
				if(Integer.parseInt(list.get(i).get("dk").toString())-1>i)
				{
					if(i+1<10)
						result="0"+(i+1);
					else
						result=""+(i+1);
					break;
				}
				else if(i==list.size()-1)
				{
					if(i+2<10)
						result="0"+(i+2);
					else
						result=""+(i+2);
				}
	        }
		}
		else
		{
			// A lone row with no name has no component yet, so "01" is free. If it has a name,
			// "01" is free unless that row uses it.
			if(list.get(0).get("name")==null||!"01".equals(list.get(0).get("dk")))
				result="01";
			else
				result="02";
		}
		return result;
	}
	public static String GetWgPass()
	{
		String AutoID="";
		Random r=new SecureRandom();
		String chars="0123456789";
		char c;
		int num;
		for(int i=0;i<6;i++)
		{
			num=r.nextInt(chars.length());
			c=chars.charAt(num);
			AutoID+=c;
		}
 
		StringBuffer snManu =new StringBuffer(AutoID);//6位数字,两位一组
		// Inserting at 4 before 2 keeps the first index valid, so "123456" becomes "1234 56" and
		// then "12 34 56".
		snManu.insert(4, " ").insert(2, " ");
		return snManu.toString();
	};//生成随机配置密码
	public static String GetXnMac()
	{
		String AutoID="";
		Random r=new Random();
		String chars="0123456789ABCDEF";
		char c;
		int num;
		for(int i=0;i<12;i++)
		{
			num=r.nextInt(chars.length());
			c=chars.charAt(num);
			AutoID+=c;
		}
 
		StringBuffer snManu =new StringBuffer(AutoID);//12位十六进制,两位一组
		// Inserting from the right leaves the earlier indexes unshifted, so the 12 characters come
		// out as six space-separated pairs.
		snManu.insert(10, " ").insert(8, " ").insert(6, " ").insert(4, " ").insert(2, " ");
		return snManu.toString();
	}//模拟MAC
	public static void AddWG(String mac_f8,String mac_b4,String ip,String pass,String wgname,String wico_type,String wico)
	{
		Zj_Load_Canaction=false;
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> t=new HashMap<String, Object>();
		// A new gateway row has no name and no dk, which is the single-row state that Get_WGdk and
		// Delete_ZJ test for.
		t.put("ico_type",null);
		t.put("ico", null);
		t.put("name", null);
		t.put("type", "1");
		t.put("mac", mac_f8);
		t.put("mac2", mac_b4);
		t.put("macpass", pass);
		t.put("wgname", wgname);
		t.put("dk", null);
		t.put("ip",ip);
		t.put("wico_type",wico_type);
		t.put("wico", wico);
		list.add(t);
		AllData.put(mac_f8, list);
		WGnum++;
		WGmacList.add(mac_f8+","+mac_b4+","+ip+","+wgname+","+pass);
		iplist.add(ip);
		Get_ZJ_List();
		Zj_Load_Canaction=true;
	};//添加网关
	public static void Delete_WG(String wgmac,String wgip)//删除网关
	{
		AllData.remove(wgmac);
		for(int i=0;i<WGmacList.size();i++)
		{
			String wg=WGmacList.get(i);
			// indexOf matches wgmac anywhere in the entry, and only the first matching entry is
			// removed.
			if(wg.indexOf(wgmac)>=0)
			{
				WGmacList.remove(i);
				break;
			}
		}
		for(int i=0;i<iplist.size();i++)
		{
			if(iplist.get(i).equals(wgip))
			{
				iplist.remove(i);
				break;
			}
		}
		Get_ZJ_List();
	};
	public static void Delete_ZJ(String mac8,String dk)//删除组件
	{
		Zj_Load_Canaction=false;
		ArrayList<HashMap<String, Object>> Tmp_List=Tmp_Data.AllData.get(mac8);
		if(Tmp_List.size()!=1)
		{
			for(int i=0;i<Tmp_List.size();i++)
			{
				// dk is compared as text, so "3" does not match a stored "03".
				if(dk.equals(Tmp_List.get(i).get("dk").toString()))
				{
					Tmp_List.remove(i);
					break;
				}
			}
		}
		else{
			// The last row also holds the gateway's MAC, IP and password. Clearing only its
			// component fields keeps the gateway listed.
			HashMap<String, Object> t=Tmp_List.get(0);
			t.put("ico_type",null);
			t.put("ico", null);
			t.put("name",null);
			t.put("type", null);
			t.put("dk", null);
		}
		Get_ZJ_List();
		Zj_Load_Canaction=true;
	};
	public static void Get_ZJ_List()//设置显示在界面上的集合
	{
		Zj_Load_Canaction=false;
		// Listdata gets a new list object, but it holds the same row maps as AllData. Edits to
		// those maps, such as editwgname, show up without a rebuild.
		Tmp_Data.Listdata=new ArrayList<HashMap<String, Object>>();
		for(int j=0;j<Tmp_Data.WGmacList.size();j++)
		{
			String[] info=Tmp_Data.WGmacList.get(j).split(",");
	        // Every MAC in WGmacList must be a key in AllData. Otherwise list is null and the loop
	        // throws.
	        ArrayList<HashMap<String, Object>> list=Tmp_Data.AllData.get(info[0]);
	        for(int jj=0;jj<list.size();jj++)
	        {
	        	Tmp_Data.Listdata.add(list.get(jj));
	        }
		}
		Zj_Load_Canaction=true;
	};
	public static String Get_ZJ_Type(String type)//获取组件类型
	{
		// Sorts the two-character codes into groups "0" to "3". Any other value, null included,
		// gives "4". For example, "41" gives "0" and "11" gives "2".
		String re="";
		if("01".equals(type)||"41".equals(type))
		{
			re="0";
		}
		else if("00".equals(type)||"40".equals(type))
		{
			re="1";
		}
		else if("50".equals(type)||"51".equals(type)||"10".equals(type)||"11".equals(type))
		{
			re="2";
		}
		else if("60".equals(type)||"61".equals(type)||"20".equals(type)||"21".equals(type)||
				"70".equals(type)||"71".equals(type)||"30".equals(type)||"31".equals(type))
		{
			re="3";
		}
		else
		{
			re="4";
		}
		return re;
	};
}
