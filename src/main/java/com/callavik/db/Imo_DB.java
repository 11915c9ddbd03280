/*
 * Stores records in a local SQLite file with three tables: imo_wg rows keyed by mac with a second
 * mac2 key, imo_zj rows keyed by mac plus a two-digit dk, and imo_dj holding a single dj value.
 * Writes go through pr_sql, which binds every argument and reports success as a boolean, while
 * reads call rawQuery directly. Each method opens the writable database and closes it in a finally
 * block, so no connection is kept between calls. getWGlist and getZJlist rebuild the shared static
 * collections in Tmp_Data from the tables and log each row through Order.Write_Log with passwords
 * masked.
 */
package com.callavik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.callavik.data.Tmp_Data;
import com.callavik.order.Order;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库操作类
 */
public class Imo_DB extends SQLiteOpenHelper {

	public static final String DB_NAME = "callavik_imo.db";

	public Imo_DB(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public Imo_DB(Context context, String name, SQLiteDatabase.CursorFactory factory ,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Tables declare no primary key or unique constraint; Set_dj and Add_WG delete matching rows
	 * before inserting so that repeated calls do not pile up duplicates.
	 */
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		String sql = "create table if not exists imo_wg" + "("
				+ "mac text not null,"+"mac2 text not null," + "wname text not null," + "ip text,"
				+ "pass text," +"wico_type text,"+ "wico text"+")";
		sqlitedatabase.execSQL(sql);
		sql = "create table if not exists imo_zj" + "(" + "mac text not null,"
				+ "dk text not null," + "zname text not null," +"ico_type text,"+ "ico text" + ")";
		sqlitedatabase.execSQL(sql);
		
		sql = "create table if not exists imo_dj" + "(" 
				+ "dj text"+ ")";
		sqlitedatabase.execSQL(sql);
		
	}

	/**
	 * Empty, so a higher version number passed to the second constructor leaves existing tables
	 * and their columns unchanged.
	 */
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
	}

	/**
	 * Every row is deleted before the insert, so imo_dj holds at most the latest value; the
	 * delete's result is ignored and only the insert's success is returned.
	 */
	public boolean Set_dj(String dj){
		String sql = "delete from imo_dj" ;
		pr_sql(sql);
		sql = "insert into imo_dj(dj) values(?)";
		return pr_sql(sql, new String[] { dj });
	}
	/**
	 * 检查子机名是否存在，查询失败时按已存在处理
	 */
	public boolean ZjName_Ifre(String name) {
		boolean exists = false;
		String sql = "select * from imo_zj where zname=?";
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;

		try {
			sqlitedatabase = getWritableDatabase();
			// String.valueOf turns a null name into the text null, which is then matched literally
			// rather than as SQL NULL.
			cursor = sqlitedatabase.rawQuery(sql, new String[] { String.valueOf(name) });
			if (cursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("查询子机名称错误", ex.toString());
			exists = true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return exists;
	}

	/**
	 * 检查网关MAC是否存在，查询失败时按已存在处理
	 */
	public boolean Wg_Ifre(String mac) {
		boolean exists = false;
		String sql = "select * from imo_wg where mac2=?";
		// Uppercased before the try, so a null mac throws NullPointerException to the caller
		// instead of returning true; this method matches mac2, while Wg_Ifre2 matches the mac
		// column.
		String macUpper = mac.toUpperCase();
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;

		try {
			sqlitedatabase = getWritableDatabase();
			cursor = sqlitedatabase.rawQuery(sql, new String[] { macUpper });
			if (cursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("查询子机名称错误", ex.toString());
			exists = true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return exists;
	}
	
	/**
	 * 检查网关MAC是否存在，查询失败时按已存在处理
	 */
	public boolean Wg_Ifre2(String mac) {
		boolean exists = false;
		String sql = "select * from imo_wg where mac=?";
		String macUpper = mac.toUpperCase();
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;

		try {
			sqlitedatabase = getWritableDatabase();
			cursor = sqlitedatabase.rawQuery(sql, new String[] { macUpper });
			if (cursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("查询子机名称错误", ex.toString());
			exists = true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return exists;
	}
	
	public String Get_dj(){
		// Fallback for an empty imo_dj or a failed read; since Set_dj keeps at most one row, the
		// first row read is the stored value.
		String re = "0.4";
		String sql = "select * from imo_dj" ;
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;
		try{
			sqlitedatabase = getWritableDatabase();
			cursor = sqlitedatabase.rawQuery(sql, null);
			if(cursor.moveToNext()){
				re = cursor.getString(cursor.getColumnIndex("dj"));
			}
		} catch (Exception ex){
			// 读取失败时返回默认值
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return re;
	}

	/**
	 * 添加网关记录
	 */
	public boolean Add_WG(String mac,String mac2, String wname, String ip, String pass,
			String wico_type,String wico) {
		// Removes any imo_wg row for the uppercased mac together with its imo_zj rows, so
		// re-adding a mac drops its sub-entries; the insert then stores mac exactly as passed, and
		// the lookups here, which uppercase their argument, match it only if it is already
		// uppercase.
		Del_WG(mac);
		String sql = "insert into imo_wg(mac,mac2,wname,ip,pass,wico_type,wico)"
				+ " values(?,?,?,?,?,?,?)";

		return pr_sql(sql, new String[] { mac, mac2, wname, ip, pass, wico_type, wico });
	}

	/**
	 * 删除网关
	 */
	public boolean Del_WG(String mac) {
		mac=mac.toUpperCase();
		String sql = "delete from imo_wg where mac=?";
		// The result of the imo_wg delete is discarded; the return value reflects only the imo_zj
		// delete.
		pr_sql(sql, new String[] { mac });
		sql = "delete from imo_zj where mac=?";
		return pr_sql(sql, new String[] { mac });
	}

	public boolean Edit_WG(String mac, String wgname) {
		String sql = "update imo_wg set wname=? where mac=?";
		return pr_sql(sql, new String[] { wgname, mac.toUpperCase() });
	}
	/**
	 * Rewrites every imo_wg column except the mac key; mac2 is stored as passed, without
	 * uppercasing.
	 */
	public boolean Edit_WG2(String mac, String wgname,String mac2,String ip,String pass,String wico_type, String ico) {
		String sql = "update imo_wg set wname=?,mac2=?,pass=?,ip=?,wico_type=?,wico=? where mac=?";
		return pr_sql(sql, new String[] { wgname, mac2, pass, ip, wico_type, ico, mac.toUpperCase() });
	}
	public boolean Edit_WG_IP(String mac, String ip) {
		String sql = "update imo_wg set ip=? where mac=?";
		return pr_sql(sql, new String[] { ip, mac.toUpperCase() });
	}
	/**
	 * Matches on mac2 instead of mac, uppercasing the argument the same way Wg_Ifre does.
	 */
	public boolean Edit_WG_IP2(String mac2, String ip) {
		String sql = "update imo_wg set ip=? where mac2=?";
		return pr_sql(sql, new String[] { ip, mac2.toUpperCase() });
	}
	public boolean Re_WG_IP() {
		// Sets ip to an empty string, not NULL, on every imo_wg row.
		String sql = "update imo_wg set ip=''";
		return pr_sql(sql);
	}


	/**
	 * 删除子机
	 */
	public boolean Delete_zj(String mac, String dk) {
		// mac is bound as passed, with no uppercasing, here and in Add_ZJ and Up_ZJ, unlike the
		// imo_wg methods.
		String sql = "delete from imo_zj where mac=? and dk=?";

		return pr_sql(sql, new String[] { mac, dk });
	}

	public boolean Add_ZJ(String mac, String dk, String zname,String type,String ico) {
		String sql = "insert into imo_zj(mac,dk,zname,ico_type,ico) values(?,?,?,?,?)";

		return pr_sql(sql, new String[] { mac, dk, zname, type, ico });
	}
	public boolean Up_ZJ(String mac, String key, String value, String dk) {
		// key is spliced into the statement as a column name, so it must name an imo_zj column;
		// only value, mac and dk are bound.
		String sql = "update imo_zj set " + key + "=? where mac=? and dk=?";
		return pr_sql(sql, new String[] { value, mac, dk });
	}

	public boolean Up_WG(String mac, String col, String value) {
		// col is concatenated as an imo_wg column name; value and the uppercased mac are bound.
		String sql = "update imo_wg set " + col + "=? where mac=?";
		return pr_sql(sql, new String[] { value, mac.toUpperCase() });
	}

	/**
	 * 获取当前的网关列表
	 */
	public void getWGlist() {
		Order.Write_Log(Order.getdate2()+":读取全部网关信息","DataLog.txt");
		String sql = "select * from imo_wg";
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;
		// The shared counter and lists are reset before reading, so a failed query leaves them
		// holding only the rows read up to the error.
		Tmp_Data.WGnum = 0;
		Tmp_Data.WGmacList.removeAll(Tmp_Data.WGmacList);
		Tmp_Data.iplist.removeAll(Tmp_Data.iplist);
		try {
			// Index 0 of iplist is the local address, so on success iplist has WGnum + 1 entries
			// and the ip of row k (counting from 0) sits at index k + 1.
			Tmp_Data.iplist.add(Order.getLocalIpAddress());
			sqlitedatabase = getWritableDatabase();
			cursor = sqlitedatabase.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				Tmp_Data.WGnum++;

				Tmp_Data.iplist.add(cursor.getString(cursor.getColumnIndex("ip")));
				// Each entry joins mac, mac2, ip, wname and pass with commas; a NULL column
				// appears as the text null, and a comma inside a value would shift the fields for
				// anyone splitting the string.
				Tmp_Data.WGmacList.add(cursor.getString(cursor
						.getColumnIndex("mac"))+","+ cursor.getString(cursor
								.getColumnIndex("mac2"))+","+ cursor.getString(cursor
								.getColumnIndex("ip"))+","+ cursor.getString(cursor
										.getColumnIndex("wname"))+","+ cursor.getString(cursor
												.getColumnIndex("pass")));
				Order.Write_Log(Order.getdate2()+":读取网关列表：读取到网关，名："+cursor.getString(cursor
						.getColumnIndex("wname"))+"mac是："+cursor.getString(cursor
								.getColumnIndex("mac"))+"mac2是："+cursor.getString(cursor
								.getColumnIndex("mac2"))+"IP是："+cursor.getString(cursor
										.getColumnIndex("ip"))+"该网关通讯密码："+"******","DataLog.txt");
				
			}

		} catch (Exception ex) {
			Order.Write_Log(Order.getdate2()+":读取网关列表错误:"+ex.toString(),"DataLog.txt");
			

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
	}
	
	/**
	 * 返回可用的端口值
	 */
	public String re_wg_dk(String mac){
		
		// dk is ordered as text; with two-digit zero padding this matches numeric order up to 99.
		String sql = "select dk from imo_zj where mac=? order by dk";
		String re = null;
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;

	
		try {
			sqlitedatabase = getWritableDatabase();
			cursor = sqlitedatabase.rawQuery(sql, new String[] { String.valueOf(mac) });
			// Finds the lowest free dk from 1: for stored 01, 02, 04, dk_num goes 1, 2, 3, then 4
			// > 3 breaks and 03 is returned; for 01, 02, 03 the loop ends at 4 and returns 04;
			// with no rows it returns 01.
			int dk_num = 1;
			while (cursor.moveToNext()) {
				String dk = cursor.getString(cursor.getColumnIndex("dk"));
				if(Integer.parseInt(dk)>dk_num){
					break;
				}else{
					dk_num++;
				}
			}
			// re is still null on every path that reaches here, so the number is always formatted,
			// with a leading zero below 10.
			if(re == null){
				if(dk_num<10){
					re = "0"+dk_num;
				}else{
					re = ""+dk_num;
				}
			}
			
		} catch (Exception ex) {
			// A non-numeric dk raises NumberFormatException inside the loop, and the method then
			// returns null.
			Log.e("查询端口错误", ex.toString());
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return re;
	}

	/**
	 * 获取当前的子机列表，按mac来放在map里
	 */

	public void getZJlist() {
		Order.Write_Log(Order.getdate2()+":读取全部子机信息","DataLog.txt");
		// Cleared first, so a failed query leaves AllData with only the groups flushed before the
		// error.
		Tmp_Data.AllData.clear();
		String mac_t = "";
		ArrayList<HashMap<String, Object>> Listdata = new ArrayList<HashMap<String, Object>>();
		// The left join yields one row for an imo_wg entry with no imo_zj rows, with dk, zname,
		// ico_type and ico NULL, so every imo_wg mac still gets a list.
		String sql = "select a.wico_type,a.wico,a.mac,a.mac2,a.wname,a.pass,a.ip,b.dk,b.zname,b.ico_type,b.ico from imo_wg a left join imo_zj b on a.mac=b.mac order by a.wname desc,b.dk";
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = null;
		int row_num = 0;

		try {
			sqlitedatabase = getWritableDatabase();
			cursor = sqlitedatabase.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				row_num++;
				String mac = cursor.getString(cursor.getColumnIndex("mac"));
				if (mac_t.equals("")) {
					mac_t = mac;
				}

				// Rows are grouped by a change of mac. Gateways with the same name come out
				// interleaved by dk, so a mac seen before gets its earlier rows put in front.
				if (!mac_t.equals(mac)) {

					// Copied into a new list because Listdata is emptied and reused for the next
					// mac.
					ArrayList<HashMap<String, Object>> tmpdata = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < Listdata.size(); i++) {

						tmpdata.add(Listdata.get(i));
					}
					if (Tmp_Data.AllData.get(mac_t) != null)
						tmpdata.addAll(0, Tmp_Data.AllData.get(mac_t));
					// For rows A/01, B/01, A/02 with A and B sharing wname, A is first stored as
					// [01], then B as [01], and the last-row flush stores A as [01, 02].
					Tmp_Data.AllData.put(mac_t, tmpdata);
					Listdata.removeAll(Listdata);

					mac_t = mac;
				}

				HashMap<String, Object> t = new HashMap<String, Object>();
				t.put("ico_type", cursor.getString(cursor.getColumnIndex("ico_type")));
				t.put("ico", cursor.getString(cursor.getColumnIndex("ico")));
				t.put("name", cursor.getString(cursor.getColumnIndex("zname")));
				// type is always "1" in these maps.
				t.put("type", "1");
				t.put("mac", mac);
				t.put("mac2", cursor.getString(cursor.getColumnIndex("mac2")));
				t.put("macpass", cursor.getString(cursor.getColumnIndex("pass")));
				t.put("wgname", cursor.getString(cursor.getColumnIndex("wname")));
				t.put("dk", cursor.getString(cursor.getColumnIndex("dk")));
				t.put("ip", cursor.getString(cursor.getColumnIndex("ip")));
				t.put("wico_type", cursor.getString(cursor.getColumnIndex("wico_type")));
				t.put("wico", cursor.getString(cursor.getColumnIndex("wico")));
				Listdata.add(t);
				Order.Write_Log(Order.getdate2()+":读取子机列表中，该子机所属网关"+cursor.getString(cursor.getColumnIndex("wname"))+"：mac："+mac+"：mac2："+cursor.getString(cursor
						.getColumnIndex("mac2"))+"：IP："+cursor.getString(cursor
								.getColumnIndex("ip"))+"子机名："+cursor.getString(cursor.getColumnIndex("zname"))+"网关图标："+cursor.getString(cursor
												.getColumnIndex("wico"))+"该网关通讯密码："+"******","DataLog.txt");
				// The last row has no following mac change to flush it, so the open group is
				// stored here; an empty result never reaches this and leaves AllData empty.
				if (row_num == cursor.getCount()) {

					ArrayList<HashMap<String, Object>> tmpdata = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < Listdata.size(); i++) {

						tmpdata.add(Listdata.get(i));
					}
					if (Tmp_Data.AllData.get(mac_t) != null)
						tmpdata.addAll(0, Tmp_Data.AllData.get(mac_t));
					Tmp_Data.AllData.put(mac_t, tmpdata);

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("查询子机列表错误", ex.toString());
			Order.Write_Log(Order.getdate2()+":查询子机列表错误:"+ex.toString(),"DataLog.txt");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
	}

	/**
	 * 执行SQL
	 */
	public boolean pr_sql(String sql) {
		// An empty argument array lets statements without placeholders use the same path.
		return pr_sql(sql, new String[0]);
	}

	/**
	 * 执行带参数的SQL，null参数按字符串"null"写入
	 */
	private boolean pr_sql(String sql, String[] args) {
		boolean re = false;
		SQLiteDatabase sqlitedatabase = null;
		try {
			// All values bind as text, so numeric-looking columns such as dk are stored as
			// strings.
			Object[] bindArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				bindArgs[i] = String.valueOf(args[i]);
			}
			sqlitedatabase = getWritableDatabase();
			sqlitedatabase.execSQL(sql, bindArgs);
			re = true;
			// Only the SQL text is logged, not the bound arguments, so a pass value stays out of
			// DataLog.txt; success means execSQL did not throw, not that an update or delete
			// matched any row.
			Order.Write_Log(Order.getdate2()+":执行SQL:"+sql+"成功","DataLog.txt");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("执行sql错误", ex.toString());
			Order.Write_Log(Order.getdate2()+":执行SQL:"+sql+"失败","DataLog.txt");
		} finally {
			if (sqlitedatabase != null) {
				sqlitedatabase.close();
			}
		}
		return re;
	}
}
