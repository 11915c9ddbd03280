/*
 * Holds a set of Android widget references alongside plain string values and one map, with no
 * logic beyond storing and returning them. Every field starts as null and is filled only through
 * its setter. No getter creates or copies anything, so a caller gets back the exact object that
 * was last set. Nothing here checks formats or ties the widget fields to the string fields, so
 * callers keep them in step themselves.
 */
package com.callavik.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class Zj_bean {
  /**
   * These view fields are held by reference, so changing text or images through a returned widget
   * changes the widget itself. Holding them also keeps each view, and its Context, reachable for
   * as long as this object is.
   */
  private TextView zj_list_tit_z;
  private ImageView zj_list_tit_btn1;
  private ImageView zj_list_tit_btn2;
  private ImageView zj_list_tit_btn3;
  private ImageView zj_list_ico;
  private TextView zj_list_name;
  private ImageView zj_list_xl;
  private ImageView zj_list_powerico;
  
  private LinearLayout zj_list_bj_l;
  private ImageView zj_list_b_btn1;
  private ImageView zj_list_b_btn2;
  private ImageView zj_list_b_btn3;
  private ImageView zj_list_b_btn4;
  
  /**
   * Any string, including null or an empty one, is accepted for these values, and no field here is
   * parsed or compared.
   */
  private String mac;
  private String type;
  private String ico_type;
  private String ico_str;
  private String dk;
  private String ip;
  private String mac2;
  private String macpass;
  /**
   * getMap hands out this same HashMap, so a caller that puts or removes entries changes the state
   * held here.
   */
  private HashMap<String, Object> map;
  
  /**
   * This widget and the two strings below it are set independently, and nothing updates one when
   * another changes.
   */
  private ImageView zj_list_wico;
  private String wico_str;
  private String wico_type;//大类型
  
  
  
  public String getWico_type() {
	return wico_type;
}


public void setWico_type(String wico_type) {
	this.wico_type = wico_type;
}


public String getWico_str() {
	return wico_str;
}


public void setWico_str(String wico_str) {
	this.wico_str = wico_str;
}


public ImageView getZj_list_wico() {
	return zj_list_wico;
}


public void setZj_list_wico(ImageView zj_list_wico) {
	this.zj_list_wico = zj_list_wico;
}


public String getIco_str() {
	return ico_str;
}


public void setIco_str(String ico_str) {
	this.ico_str = ico_str;
}


public HashMap<String, Object> getMap() {
	return map;
}


/**
 * Stores the caller's map itself, not a copy, so later edits made through the caller's reference
 * show up here too.
 */
public void setMap(HashMap<String, Object> map) {
	this.map = map;
}


public String getDk() {
	return dk;
}


public void setDk(String dk) {
	this.dk = dk;
}


public String getIp() {
	return ip;
}


public void setIp(String ip) {
	this.ip = ip;
}


public String getMac2() {
	return mac2;
}


public void setMac2(String mac2) {
	this.mac2 = mac2;
}


public String getMacpass() {
	return macpass;
}


public void setMacpass(String macpass) {
	this.macpass = macpass;
}


public String getType() {
	return type;
}


public void setType(String type) {
	this.type = type;
}


public String getIco_type() {
	return ico_type;
}


public void setIco_type(String ico_type) {
	this.ico_type = ico_type;
}


public String getMac() {
	return mac;
}


/**
 * Overwrites any earlier value without a check, so a second call simply replaces the first.
 */
public void setMac(String mac) {
	this.mac = mac;
}


public TextView getZj_list_tit_z() {
	return zj_list_tit_z;
}


public void setZj_list_tit_z(TextView zj_list_tit_z) {
	this.zj_list_tit_z = zj_list_tit_z;
}


public ImageView getZj_list_tit_btn1() {
	return zj_list_tit_btn1;
}


public void setZj_list_tit_btn1(ImageView zj_list_tit_btn1) {
	this.zj_list_tit_btn1 = zj_list_tit_btn1;
}


public ImageView getZj_list_tit_btn2() {
	return zj_list_tit_btn2;
}


public void setZj_list_tit_btn2(ImageView zj_list_tit_btn2) {
	this.zj_list_tit_btn2 = zj_list_tit_btn2;
}


public ImageView getZj_list_tit_btn3() {
	return zj_list_tit_btn3;
}


public void setZj_list_tit_btn3(ImageView zj_list_tit_btn3) {
	this.zj_list_tit_btn3 = zj_list_tit_btn3;
}


public ImageView getZj_list_ico() {
	return zj_list_ico;
}


public void setZj_list_ico(ImageView zj_list_ico) {
	this.zj_list_ico = zj_list_ico;
}


public TextView getZj_list_name() {
	return zj_list_name;
}


public void setZj_list_name(TextView zj_list_name) {
	this.zj_list_name = zj_list_name;
}


public ImageView getZj_list_xl() {
	return zj_list_xl;
}


public void setZj_list_xl(ImageView zj_list_xl) {
	this.zj_list_xl = zj_list_xl;
}


public ImageView getZj_list_powerico() {
	return zj_list_powerico;
}


public void setZj_list_powerico(ImageView zj_list_powerico) {
	this.zj_list_powerico = zj_list_powerico;
}

public LinearLayout getZj_list_bj_l() {
	return zj_list_bj_l;
}


/**
 * Replaces the layout reference only and leaves the previously stored layout as it was.
 */
public void setZj_list_bj_l(LinearLayout zj_list_bj_l) {
	this.zj_list_bj_l = zj_list_bj_l;
}


public ImageView getZj_list_b_btn1() {
	return zj_list_b_btn1;
}


public void setZj_list_b_btn1(ImageView zj_list_b_btn1) {
	this.zj_list_b_btn1 = zj_list_b_btn1;
}


public ImageView getZj_list_b_btn2() {
	return zj_list_b_btn2;
}


public void setZj_list_b_btn2(ImageView zj_list_b_btn2) {
	this.zj_list_b_btn2 = zj_list_b_btn2;
}


public ImageView getZj_list_b_btn3() {
	return zj_list_b_btn3;
}


public void setZj_list_b_btn3(ImageView zj_list_b_btn3) {
	this.zj_list_b_btn3 = zj_list_b_btn3;
}


public ImageView getZj_list_b_btn4() {
	return zj_list_b_btn4;
}


public void setZj_list_b_btn4(ImageView zj_list_b_btn4) {
	// Passing null here clears the stored reference, and getZj_list_b_btn4 then returns null.
	this.zj_list_b_btn4 = zj_list_b_btn4;
}
  
 
}
