/*
 * Builds a selectable list of the entries in Tmp_Data.WGmacList inside a LinearLayout, and lets
 * taps hide or show each entry's items in the list handed to Create_menu1.Create_ZJlist. The
 * constructor runs database loads and starts a background thread. That thread queries each entry
 * with Order.Object_fs, tags every item from Tmp_Data.AllData with a type and collects the items
 * in Tmp_Data.Listdata. A Handler then copies that list on its Looper thread and passes it on.
 * Each click appends or strips an entry's mac in out_mac, and Set_list filters the items against
 * it again.
 */
package com.callavik.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;
import com.callavik.thread.Udp_js_TH;
import com.callavik.ymt.R;

import java.util.ArrayList;
import java.util.HashMap;

/*-----------------------------------------------------------------------------------------------------
 * 主要功能：页面工具类方法
 *-----------------------------------------------------------------------------------------------------*/
public class Create_menu1_k {
    
    private LinearLayout menu_k_l;
    
    private Create_menu1 c1;
    
    private Context context;
    
    private Imo_DB db;
    
    /**
     * Concatenation of the macs of rows switched off; empty means nothing is filtered. Set_list
     * tests containment with indexOf, so no separators are needed between macs.
     */
    private String out_mac = "";
    
    private LayoutInflater inflater;
    
    /**
     * Items currently passed to Create_ZJlist; the handler creates this list once the thread
     * finishes, so Set_list relies on that having happened first.
     */
    private ArrayList<HashMap<String, Object>> ListdataofView;

    /**----------------------------------------------------------------------------------------------
     * 主要功能：构造函数
     -----------------------------------------------------------------------------------------------*/  
    public Create_menu1_k(final Context c, LinearLayout ml, Create_menu1 cc) {
        this.context=c;
        this.menu_k_l=ml;
        this.c1=cc;
        this.db=new Imo_DB(this.context);
        // The menu starts hidden; no code in this class makes it visible again.
        this.menu_k_l.setVisibility(View.GONE);
        this.inflater = LayoutInflater.from(this.context);
        // The field initializers for read_zj_type and Create_menu1_1 have already run before this
        // body, so LoadListdata can start the thread and the thread can post to the handler.
        LoadDB();
        LoadListdata();
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：装载DB数据
     -----------------------------------------------------------------------------------------------*/  
    private void LoadDB(){
        // Any return value is ignored; the rest of this class reads Tmp_Data.WGmacList.
        this.db.getWGlist();
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：构建按钮选项
     -----------------------------------------------------------------------------------------------*/  
    public void Create_list(){
        // Rebuilding the rows puts every row back in its selected state, so the filter is cleared
        // to match.
        this.out_mac = "";
        this.menu_k_l.removeAllViews();
        int i;
        for(i=0;i<Tmp_Data.WGmacList.size();i++){
            // Each entry is comma separated: field 0 is the mac, used as the row tag and as the
            // AllData key, and field 3 is the name shown.
            String mac = Tmp_Data.WGmacList.get(i).split(",")[0];
            String name = Tmp_Data.WGmacList.get(i).split(",")[3];
            // Only the first row uses the top layout; its listener gets index 0, so the click
            // handler looks up the top layout's view ids.
            if(i==0){
                View menu_k_top= inflater.inflate(R.layout.menu_k_top, null);
                menu_k_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView meun_k_top_z = (TextView)menu_k_top.findViewById(R.id.meun_k_top_z);
                meun_k_top_z.setText(name);
                menu_k_top.setOnClickListener(new MenuItemClickListener(i));  
                // The TextView tag records whether the row is selected (true) and is flipped on
                // each click.
                meun_k_top_z.setTag(true);
                menu_k_top.setTag(mac);
                this.menu_k_l.addView(menu_k_top);
            }else{
                View menu_k_c= inflater.inflate(R.layout.menu_k_c, null);
                menu_k_c.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView meun_k_c_z = (TextView)menu_k_c.findViewById(R.id.meun_k_c_z);
                meun_k_c_z.setText(name);
                menu_k_c.setOnClickListener(new MenuItemClickListener(i));  
                meun_k_c_z.setTag(true);
                menu_k_c.setTag(mac);
                this.menu_k_l.addView(menu_k_c);
            }
        }
        // After the loop i equals the entry count, so the closing row is added only when at least
        // one entry exists.
        if(i>0){
            View meun_k_b= inflater.inflate(R.layout.meun_k_b, null);
            meun_k_b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.menu_k_l.addView(meun_k_b);
        }
        // Hands the entry count back to the owner; for example, 3 entries give WGsun = 3.
        this.c1.WGsun=i;
    }
    
    /*--------------------------------------------------------------------
     * 功能：读取子机列表
     --------------------------------------------------------------------*/
    private void LoadListdata(){
        this.c1.Tc_One_dd("子机初始化");
        this.db.getZJlist();
        this.read_zj_type.start();
    }
    
    /*--------------------------------------------------------------------
     * 功能：读取子机类型
     --------------------------------------------------------------------*/
    Udp_js_TH read_zj_type = new Udp_js_TH(){
        @Override
        public void run(){
            // Empties the shared list in place, so every holder of Tmp_Data.Listdata sees it
            // cleared.
            Tmp_Data.Listdata.removeAll(Tmp_Data.Listdata);
            for(int i=0;i<Tmp_Data.WGmacList.size();i++){
                // r comes from Udp_js_TH; once it is false the scan stops and no message is posted
                // at the end.
                if(!r){break;}
                String[] arr = Tmp_Data.WGmacList.get(i).split(",");
                // Sends command 02 first and discards its reply; only the reply to 03 decides the
                // types. The arguments are entry fields 2, 0 and 1.
                Order.Object_fs(arr[2], "02",arr[0], arr[1],null,null);
                String re = Order.Object_fs(arr[2], "03",arr[0], arr[1],null,null);
                ArrayList<HashMap<String, Object>> Tmp_List = Tmp_Data.AllData.get(arr[0]);
                String[] zj_type = null;
                if(re!=null){
                    zj_type = re.split(" ");
                }
                // When there is no reply, or its first token is 00, every item of the entry is
                // tagged type 4 without reading its dk.
                if(zj_type==null||zj_type[0].equals("00")){
                    for(int j=0;j<Tmp_List.size();j++){
                        HashMap<String, Object> m = Tmp_List.get(j);
                        Tmp_Data.Listdata.add(m);
                        m.put("type", "4");
                    }
                }else{
                    for(int j=0;j<Tmp_List.size();j++){
                        if(!r){break;}
                        HashMap<String, Object> m = Tmp_List.get(j);
                        // An item without dk is added untyped and ends the scan of this entry, so
                        // the entry's later items are left out.
                        if(m.get("dk")==null){
                            Tmp_Data.Listdata.add(m);
                            break;
                        }
                        String dk = m.get("dk").toString();
                        if(zj_type==null||zj_type[0].equals("00")){
                            Tmp_Data.Listdata.add(m);
                            m.put("type", "4");
                        }else{
                            // dk indexes the reply tokens directly: with reply "01 05 03" and dk
                            // "2" the token is "03", which Get_ZJ_Type maps to the stored type.
                            String type = zj_type[Integer.parseInt(dk)];
                            type = Tmp_Data.Get_ZJ_Type(type);
                            m.put("type", type);
                            Tmp_Data.Listdata.add(m);
                        }
                    }
                }
            }
            // The UI update is posted only when the scan ran to the end; the handler runs on the
            // Looper of the thread that built this object.
            if(r){
                Create_menu1_1.sendMessage(Create_menu1_1.obtainMessage(1));
            }
        }
    };

    /**----------------------------------------------------------------------------------------------
     * 主要功能：点击事件具体内容
     -----------------------------------------------------------------------------------------------*/  
    private class MenuItemClickListener implements View.OnClickListener {
        /**
         * Row position from Create_list; 0 selects the top layout's view ids, and any other value
         * selects the middle layout's.
         */
        private int tag;
        public MenuItemClickListener(int t){
             this.tag = t;
        }
        @Override
        public void onClick(View v) {
            // The row view carries the entry's mac as its tag.
            String mac = v.getTag().toString();
            if(this.tag==0){
                TextView t = (TextView) v.findViewById(R.id.meun_k_top_z);
                ImageView ico = (ImageView) v.findViewById(R.id.meun_k_top_ico);
                // A selected row switches to the off style and its mac is appended to out_mac,
                // which hides its items. An unselected row gets the on style and its mac is
                // removed, e.g. out_mac "AABBCCDD" becomes "AABB" when CCDD is turned back on.
                if((Boolean)t.getTag()){
                    v.findViewById(R.id.meun_k_top_l).setBackgroundResource(R.drawable.menu_k_top_off);
                    t.setTextColor(0XFF3E3E3E);
                    ico.setImageResource(R.drawable.menu_k_xz_off);
                    v.findViewById(R.id.meun_k_top_z).setTag(false);
                    out_mac = out_mac + mac;
                }else{
                    v.findViewById(R.id.meun_k_top_l).setBackgroundResource(R.drawable.menu_k_top_on);
                    t.setTextColor(0XFFFFFFFF); 
                    ico.setImageResource(R.drawable.menu_k_xz_on);
                    v.findViewById(R.id.meun_k_top_z).setTag(true);
                    out_mac = out_mac.replaceAll(mac, "");
                }
            }else{
                TextView t = (TextView) v.findViewById(R.id.meun_k_c_z);
                ImageView ico = (ImageView) v.findViewById(R.id.meun_k_c_ico);
                if((Boolean)t.getTag()){
                    v.findViewById(R.id.meun_k_c_l).setBackgroundResource(R.drawable.menu_k_c_off);
                    t.setTextColor(0XFF3E3E3E);
                    ico.setImageResource(R.drawable.menu_k_xz_off);
                    v.findViewById(R.id.meun_k_c_z).setTag(false);
                    out_mac = out_mac + mac;
                }else{
                    v.findViewById(R.id.meun_k_c_l).setBackgroundResource(R.drawable.menu_k_c_on);
                    t.setTextColor(0XFFFFFFFF); 
                    ico.setImageResource(R.drawable.menu_k_xz_on);
                    v.findViewById(R.id.meun_k_c_z).setTag(true);
                    out_mac = out_mac.replaceAll(mac, "");
                }
            }
            // Every click filters the list again from Tmp_Data.Listdata, so all current toggles
            // apply together.
            Set_list();
        }
    }
    
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：将设备列表放到界面
     -----------------------------------------------------------------------------------------------*/
    private void Set_list(){
        // Clears the list in place; the handler gave it its own copy, so Tmp_Data.Listdata is
        // untouched.
        this.ListdataofView.removeAll(this.ListdataofView);
        for(int i=0;i<Tmp_Data.Listdata.size();i++){
            HashMap<String, Object> m = Tmp_Data.Listdata.get(i);
            String mac = m.get("mac").toString();
            // An item is kept when its mac is not a substring of out_mac; with out_mac "AABBCCDD",
            // an item with mac CCDD is dropped.
            if(this.out_mac.indexOf(mac)<0){
                this.ListdataofView.add(m);
            }
        }
        this.c1.Create_ZJlist(this.ListdataofView);
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：在主线程中刷新子机列表
     -----------------------------------------------------------------------------------------------*/
    private Handler Create_menu1_1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is posted by read_zj_type after it finished filling Tmp_Data.Listdata.
            switch (msg.what) {
                case 1:
                    // Copies the shared list into a new list, so Set_list can clear and refill it
                    // without emptying Tmp_Data.Listdata.
                    ListdataofView = new ArrayList<HashMap<String, Object>>();
                    for(int i=0;i<Tmp_Data.Listdata.size();i++){
                        ListdataofView.add(Tmp_Data.Listdata.get(i));
                    }
                    c1.Create_ZJlist(ListdataofView);
                    // Hides the two layers of the owner once the list has been handed over.
                    c1.menu_1_gc.setVisibility(View.GONE);
                    c1.menu_1_ts_gc.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
