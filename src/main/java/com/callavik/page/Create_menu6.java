/*
 * Replaces the contents of the given container with the sys_config layout and wires its controls.
 * One row opens a two-button prompt warning about its use; confirming starts the Pt_wg activity,
 * and either button closes the prompt. A back image finishes the hosting screen, so the Context
 * passed in must be an Activity. The prompt is a pair of overlay layers in the same layout, which
 * Ts_two and Ts_one fill and make visible. The tag field tells the confirm button which action to
 * run.
 */
package com.callavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.ymt.Pt_wg;
import com.callavik.ymt.R;

/*-----------------------------------------------------------------------------------------------------
 * 主要功能：页面工具类方法
 *-----------------------------------------------------------------------------------------------------*/
public class Create_menu6 {
    
    private LinearLayout main_l;
    
    private Context context;
    
    private View menu_6_l;
    
    private LinearLayout sys_btn1;
    
    private LinearLayout sys_config_gc;

    private LinearLayout sys_config_ts_gc;
    
    private LinearLayout sys_config_ts_ico_l;
    
    private LinearLayout sys_config_ts_c;
    
    private LinearLayout sys_config_ts_lr;
    
    private TextView sys_config_ts_title;
    
    private TextView sys_config_ts_nr;
    
    private TextView sys_config_ts_l_z;
    
    private TextView sys_config_ts_r_z;
    
    private TextView sys_config_ts_c_z;
    
    private ImageView sys_config_ts_ico;
    
    /**
     * Action key read by the confirm button when it is clicked; only "1" starts an activity, and
     * any other value just closes the prompt.
     */
    private String tag;
    
    private ImageView add_zj_black;

    /**----------------------------------------------------------------------------------------------
     * 主要功能：构造函数
     -----------------------------------------------------------------------------------------------*/  
    public Create_menu6(Context c, LinearLayout main_ll) {
        this.context=c;
        this.main_l=main_ll;
        // 读取内容，设定基本显示图层
        this.menu_6_l=LayoutInflater.from(this.context).inflate(R.layout.sys_config, null);
        this.menu_6_l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Whatever main_l held is dropped, so this page replaces the previous one instead of
        // stacking on it.
        this.main_l.removeAllViews();
        this.main_l.addView(this.menu_6_l);
        // Order matters: Ts_csh and kj_csh must fill the view fields before set_onc attaches
        // listeners to them, or it would reach null fields.
        Ts_csh();
        kj_csh();
        set_onc();
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：按钮控件初始化
     -----------------------------------------------------------------------------------------------*/  
    private void kj_csh(){
        this.sys_btn1 = (LinearLayout)this.menu_6_l.findViewById(R.id.sys_btn1);
        this.add_zj_black = (ImageView)this.menu_6_l.findViewById(R.id.add_zj_black);
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：提示框组件初始化
     -----------------------------------------------------------------------------------------------*/  
    private void Ts_csh(){
        this.sys_config_gc=(LinearLayout)this.menu_6_l.findViewById(R.id.sys_config_gc);
        // Registering a listener makes the layer clickable, so taps on it are consumed instead of
        // reaching controls beneath it while the prompt is open; the handler itself only logs.
        this.sys_config_gc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("gc", "g");
            }
        });
        this.sys_config_ts_gc=(LinearLayout)this.menu_6_l.findViewById(R.id.sys_config_ts_gc);
        this.sys_config_ts_ico_l=(LinearLayout)this.menu_6_l.findViewById(R.id.sys_config_ts_ico_l);
        this.sys_config_ts_title=(TextView)this.menu_6_l.findViewById(R.id.sys_config_ts_title);
        this.sys_config_ts_nr=(TextView)this.menu_6_l.findViewById(R.id.sys_config_ts_nr);
        this.sys_config_ts_c=(LinearLayout)this.menu_6_l.findViewById(R.id.sys_config_ts_c);
        this.sys_config_ts_lr=(LinearLayout)this.menu_6_l.findViewById(R.id.sys_config_ts_lr);
        this.sys_config_ts_c_z=(TextView)this.menu_6_l.findViewById(R.id.sys_config_ts_c_z);
        this.sys_config_ts_l_z=(TextView)this.menu_6_l.findViewById(R.id.sys_config_ts_l_z);
        this.sys_config_ts_r_z=(TextView)this.menu_6_l.findViewById(R.id.sys_config_ts_r_z);
        this.sys_config_ts_ico=(ImageView)this.menu_6_l.findViewById(R.id.sys_config_ts_ico);
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：设置点击事件
     -----------------------------------------------------------------------------------------------*/
    private void set_onc(){
        
        this.sys_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the prompt opens, so the confirm listener, which reads tag at click
                // time, knows to start Pt_wg.
                tag="1";
                Ts_two("提示", "本功能用于用户更换无线路由器，且无线路由器的SSID和登陆密码发生变化时使用，请慎重使用", false, 0);
            }
        });
        
        // Casts the Context to Activity, so the page must be built with an Activity context;
        // finish closes that screen.
        this.add_zj_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
        
    }
    
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：提示窗口两选
     * 标题，内容、图片
     -----------------------------------------------------------------------------------------------*/  
    private void Ts_two(String title,String txt,boolean ico,int did){
        this.sys_config_ts_title.setText(title);
        this.sys_config_ts_nr.setText(txt);
        // Switches the prompt to its two-button row, hides the single-button row and labels the
        // buttons cancel and confirm.
        this.sys_config_ts_lr.setVisibility(View.VISIBLE);
        this.sys_config_ts_c.setVisibility(View.GONE);
        this.sys_config_ts_c_z.setVisibility(View.GONE);
        this.sys_config_ts_l_z.setText("取消");
        this.sys_config_ts_r_z.setText("确定");
        this.sys_config_ts_l_z.setVisibility(View.VISIBLE);
        this.sys_config_ts_r_z.setVisibility(View.VISIBLE);
        // The icon row shows only when ico is true, and did must then be a drawable id; with
        // false, did is ignored, as in the call from sys_btn1 that passes 0.
        if(ico){
            this.sys_config_ts_ico_l.setVisibility(View.VISIBLE);
            this.sys_config_ts_ico.setImageResource(did);
        }else{
            this.sys_config_ts_ico_l.setVisibility(View.GONE);
        }
        // Listeners are replaced on each call, so only the latest handlers act; cancel just hides
        // both layers.
        this.sys_config_ts_l_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sys_config_gc.setVisibility(View.GONE);
                sys_config_ts_gc.setVisibility(View.GONE);
            }
        });
        this.sys_config_ts_r_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag is read when the button is clicked, not when the prompt was built.
                if("1".equals(tag)){
                    Intent intent = new Intent();
                    intent.setClass(context, Pt_wg.class);
                    context.startActivity(intent);
                }
                sys_config_gc.setVisibility(View.GONE);
                sys_config_ts_gc.setVisibility(View.GONE);
            }
        });
        // Both layers are shown last, after all their content is set.
        this.sys_config_gc.setVisibility(View.VISIBLE);
        this.sys_config_ts_gc.setVisibility(View.VISIBLE);
    }
    
    /**----------------------------------------------------------------------------------------------
     * 主要功能：提示窗口单选
     * 标题，内容、图片
     -----------------------------------------------------------------------------------------------*/  
    private void Ts_one(String title,String txt,int did){
        this.sys_config_ts_title.setText(title);
        this.sys_config_ts_nr.setText(txt);
        // Single-button variant: hides the two-button row and shows the centre button instead.
        this.sys_config_ts_lr.setVisibility(View.GONE);
        this.sys_config_ts_c.setVisibility(View.VISIBLE);
        this.sys_config_ts_c_z.setVisibility(View.VISIBLE);
        this.sys_config_ts_c_z.setText("确定");
        // The icon is always shown here, so did must be a valid drawable id.
        this.sys_config_ts_ico_l.setVisibility(View.VISIBLE);
        this.sys_config_ts_ico.setImageResource(did);
        // The only button closes the prompt without reading tag.
        this.sys_config_ts_c_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sys_config_gc.setVisibility(View.GONE);
                sys_config_ts_gc.setVisibility(View.GONE);
            }
        });
        this.sys_config_gc.setVisibility(View.VISIBLE);
        this.sys_config_ts_gc.setVisibility(View.VISIBLE);
    }

}
