/*
 * Polls gate status once a minute while the inherited flag r is true. When Wi-Fi is on and
 * Tmp_Data.Zj_Load_Canaction allows it, act queries each gateway in Tmp_Data.WGmacList and
 * rewrites the "type" field of that gateway's rows in Tmp_Data.AllData. Only when some row changed
 * does run refresh the list through Tmp_Data.Get_ZJ_List and send message 1, so the handler is
 * told only about real changes.
 */
package com.callavik.thread;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实时检查主页面闸机状态
 * 
 */
public class Menu1_thread extends Udp_js_TH {
	private Handler handler;
	private Imo_DB db;
	private WifiManager wifi;
	private boolean ifwifi; //wifi是否开着
	private Context context;
	private boolean ifch = false; //闸机状态是否有改变

	public Menu1_thread(Handler handler, Imo_DB db, Context context) {
		this.db = db;
		this.handler = handler;
		this.context = context;
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void run() {
		while (r) {
			try {
				// The sleep comes first, so the first check happens one minute after start; an
				// interrupt only cuts the sleep short.
				sleep(60000);//1分钟更新一次状态
			} catch (Exception e) {
			}
			ifwifi = wifi.isWifiEnabled();
			if (ifwifi) {
				try {
					// Reset every round; act sets it to true on the first changed row.
					ifch = false;
					if (Tmp_Data.Zj_Load_Canaction)
						act();
					if (ifch) {
						Tmp_Data.Get_ZJ_List();
						handler.sendMessage(handler.obtainMessage(1));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("线程错误", e.toString());
				}
			}
		}
	}

	/**
	 * 查询设备状态，存到内存
	 */
	private void act() {
		// Each WGmacList entry is split on commas into mac, mac2 and ip; the rows in AllData are
		// keyed by the first field.
		String[] tmpstring;
		for (int i = 0; i < Tmp_Data.WGmacList.size(); i++) {
			tmpstring = Tmp_Data.WGmacList.get(i).split(",");
			String response = Order.Object_fs(tmpstring[2], "03", tmpstring[0], tmpstring[1], null, null);
			ArrayList<HashMap<String, Object>> Tmp_List = Tmp_Data.AllData.get(tmpstring[0]);
			String[] zj_type = null;
			if (response != null)
				zj_type = response.split(" ");
			// A missing response or a first field of "00" sets every row of that gateway to type
			// "4". The loop stops after the first row without a "dk" value, once that row is
			// updated.
			if (zj_type == null || zj_type[0].equals("00")) {
				for (int j = 0; j < Tmp_List.size(); j++) {
					HashMap<String, Object> row = Tmp_List.get(j);
					if (!"4".equals(row.get("type"))) {
						ifch = true;
						row.put("type", "4");
					}
					if (row.get("dk") == null)
						break;
				}
			} else {
				for (int j = 0; j < Tmp_List.size(); j++) {
					HashMap<String, Object> row = Tmp_List.get(j);
					if (row.get("dk") == null)
						break;
					String dk = row.get("dk").toString();
					// dk indexes the space-separated response, so dk "2" takes the third field;
					// Get_ZJ_Type maps it to the stored type.
					String type = zj_type[Integer.parseInt(dk)];
					type = Tmp_Data.Get_ZJ_Type(type);
					if (!type.equals(row.get("type"))) {//比较状态，如果发生变化，状态统一修改
						ifch = true;
						row.put("type", type);
					}
				}
			}
		}
	}
}
