/*
 * Edits one gateway's icon and name, found by the mac of the shared Tmp_Data.Tmp_Zj_Bean, which
 * must be set before this screen opens and is cleared when it closes. The icon is either one of
 * three built-in drawables, stored as type "1" with the resource id as text, or a photo from the
 * camera or the content picker, stored as type "2" with a file path. A photo is scaled to 100x100
 * and saved to one JPEG for each mac. Each change goes to the database through Up_WG, to the
 * shared bean and its list views, and to every cached row for the mac in Tmp_Data.AllData.
 * Renaming is passed to Edit_wg_name, and its result is handled in onActivityResult.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**图片修改 */


public class Edit_wg extends Activity{
	
	private ImageView edit_wg_black;
	private LinearLayout edit_wg_ico_l;
	private LinearLayout edit_wg_ico_ch_l;
	private LinearLayout edit_wg_zjname_l;

	private LinearLayout editwg_gc;
	private LinearLayout editwg_pz_gc;
	
	private ImageView editwg_bnt1;
	private ImageView editwg_bnt2;
	private ImageView editwg_bnt3;
	
	private ImageView edit_wg_ico;
	private TextView edit_wg_name;

	private String mac;
	private Imo_DB db;
	private int ico_num;
	private String ico_type;
	
	/**
	 * Base folder for the camera's temporary shot and for the ico/ subfolder that holds saved
	 * icons.
	 */
	private String Root_Url="/sdcard/callavik/";
	private File dirFile;
	/**
	 * Each photo for this mac overwrites the same file.
	 */
	private String savename;
	
	/**
	 * These request codes tell the three results apart in onActivityResult.
	 */
	private int TAKE_PHOTO = 1; // 拍照标记
    private int FINE_PHOTO = 2; // 选择照片标记
	private int ZJ_NAME = 3; // 修改名称标记
	
	/**
	 * Target icon size in pixels; the two scale factors below are worked out from it.
	 */
	private int imgw=100;
	private int imgh=100;
	private float scaleWidth;
	private float scaleHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_wg);
		db=new Imo_DB(Edit_wg.this);
		mac=Tmp_Data.Tmp_Zj_Bean.getMac();

		// mkdir makes one level only, so the root folder is created before ico/ inside it.
		dirFile = new File(Root_Url);
		if(!dirFile.exists()){
			dirFile.mkdir();
        }
		dirFile = new File(Root_Url+"ico/");
		if(!dirFile.exists()){
			dirFile.mkdir();
        }
		// Spaces are removed from the mac, so "AA BB" gives ico/AABB_ico.jpg.
		savename=Root_Url+"ico/"+mac.replaceAll(" ", "")+"_ico.jpg";
		set_kj();
		set_onc();
		
	}
	
	
	private void set_kj(){
		edit_wg_black=(ImageView)findViewById(R.id.edit_wg_black);
		
		edit_wg_name=(TextView)findViewById(R.id.edit_wg_name);
		// The name is taken from the title view of the gateway's list row, not from the database.
		edit_wg_name.setText(Tmp_Data.Tmp_Zj_Bean.getZj_list_tit_z().getText().toString());
		
		edit_wg_zjname_l=(LinearLayout)findViewById(R.id.edit_wg_zjname_l);
		
		edit_wg_ico=(ImageView)findViewById(R.id.edit_wg_ico);
		String icotype=Tmp_Data.Tmp_Zj_Bean.getWico_type();

		// Type "1" means wico_str holds a drawable resource id as decimal text; any other type is
		// treated as an image file path.
		if(icotype.toString().equals("1")){
			edit_wg_ico.setImageResource(Integer.valueOf(Tmp_Data.Tmp_Zj_Bean.getWico_str()));
		}else{
			Bitmap bit = BitmapFactory.decodeFile(Tmp_Data.Tmp_Zj_Bean.getWico_str());
			edit_wg_ico.setImageBitmap(bit);
		}
		
		edit_wg_ico_l=(LinearLayout)findViewById(R.id.edit_wg_ico_l);
		// This must run after edit_wg_ico_l is found, because it walks that layout's children.
		set_ico_onc();
		
		edit_wg_ico_ch_l=(LinearLayout)findViewById(R.id.edit_wg_ico_ch_l);
		
		editwg_gc=(LinearLayout)findViewById(R.id.editwg_gc);
		editwg_gc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// A click listener makes the overlay clickable, so taps on it are used up here and
				// do not reach the views underneath.
				Log.e("gc","g");
			}			
		});
		editwg_pz_gc=(LinearLayout)findViewById(R.id.editwg_pz_gc);
		
		editwg_bnt1=(ImageView)findViewById(R.id.editwg_bnt1);
		editwg_bnt2=(ImageView)findViewById(R.id.editwg_bnt2);
		editwg_bnt3=(ImageView)findViewById(R.id.editwg_bnt3);
	}
	/**
	 * Child 0, 1 and 2 pick wico1, wico2 and wico3; any other child stores the value 0.
	 */
	private void set_ico_onc(){
		for(int i=0;i<edit_wg_ico_l.getChildCount();i++){
			final int xx=i;
			edit_wg_ico_l.getChildAt(i).setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ico_num=0;
					ico_type="1";
					W_DB("wico_type","1");
					
					if(xx==0){
						ico_num=R.drawable.wico1;
					}else if(xx==1){		
						ico_num=R.drawable.wico2;
					}else if(xx==2){
						ico_num=R.drawable.wico3;
					}
					// The database, the screen's preview, the shared bean, its row icon and the
					// cached rows are all updated at once, so they show the same icon.
					W_DB("wico",String.valueOf(ico_num));
					edit_wg_ico.setImageResource(ico_num);
					
					Tmp_Data.Tmp_Zj_Bean.setWico_type(ico_type);
					Tmp_Data.Tmp_Zj_Bean.setWico_str(String.valueOf(ico_num));
					Tmp_Data.Tmp_Zj_Bean.getZj_list_wico().setImageResource(ico_num);
					W_Map(ico_type,String.valueOf(ico_num));
				}
				
			});
		}
	}

	private void set_onc(){
		edit_wg_black.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// While the photo choice overlay is visible, back does nothing; otherwise the
				// shared bean is cleared before the screen closes.
				if(editwg_gc.getVisibility()==View.GONE){
				Tmp_Data.Tmp_Zj_Bean=null;				
				finish();
				}
			}
		});
		edit_wg_ico_ch_l.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				
				// Both overlay layers are shown together, and the camera, gallery and cancel
				// buttons hide both.
				editwg_gc.setVisibility(View.VISIBLE);		
				editwg_pz_gc.setVisibility(View.VISIBLE);		
			}		
		});
		edit_wg_zjname_l.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				
				Intent intent=new Intent();
				intent.setClass(Edit_wg.this, Edit_wg_name.class);
				intent.putExtra("wgname", edit_wg_name.getText().toString());
				startActivityForResult(intent, ZJ_NAME);
			
			}		
		});
		editwg_bnt3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(editwg_pz_gc.getVisibility()==View.VISIBLE){
					editwg_gc.setVisibility(View.GONE);
					editwg_pz_gc.setVisibility(View.GONE);
				}	
			}		
		});
		editwg_bnt1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {

				Intent intent1 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size picture to tmp.jpg in the root folder, and
				// onActivityResult reads it from there.
				Uri uri = Uri.fromFile(new File(Root_Url + "tmp.jpg"));
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				startActivityForResult(intent1,TAKE_PHOTO);// 启动拍照activity
				
				// The overlay is hidden right away, before any result comes back, so back works
				// again.
				editwg_gc.setVisibility(View.GONE);
				editwg_pz_gc.setVisibility(View.GONE);
				
			}	
		});
		editwg_bnt2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {

				
                Intent Fpicture;
                Fpicture = new Intent(Intent.ACTION_GET_CONTENT);
                // Any content type is accepted; decoding happens later inside a try, so a file
                // that cannot be read only gets logged.
                Fpicture.setType("*/*");// 指定类型
                Fpicture.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Fpicture, FINE_PHOTO);
				
				editwg_gc.setVisibility(View.GONE);
				editwg_pz_gc.setVisibility(View.GONE);
			}	
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == TAKE_PHOTO && resultCode == RESULT_OK){
			
			ico_type="2";
		
			Bitmap bitmap = BitmapFactory.decodeFile(Root_Url + "tmp.jpg");
			
			// Each axis is scaled on its own and the aspect ratio is not kept: a 400x300 shot
			// gives 0.25 and about 0.333, and both turn into 100.
			scaleWidth=(float)imgw/bitmap.getWidth();
			scaleHeight=(float)imgh/bitmap.getHeight();
			
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			
			Bitmap resizeBit = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
			
			// A failed save is logged and the icon is left as it was.
			try{
            	this.saveFile(resizeBit, savename);
            }catch(Exception e){
            	e.printStackTrace();
				Log.e("保存图片错误",e.toString());
				return;
            } 
			// Stored values are changed only after the save succeeds, so a failed write leaves the
			// database and the cached rows as they were.
			W_DB("wico_type","2");
			W_DB("wico",savename);
			Tmp_Data.Tmp_Zj_Bean.setWico_type("2");
			Tmp_Data.Tmp_Zj_Bean.setWico_str(savename);
			W_Map("2",savename);
			// The list row shows the file as saved, while this screen shows the scaled bitmap from
			// memory.
			Bitmap bit = BitmapFactory.decodeFile(savename);
			Tmp_Data.Tmp_Zj_Bean.getZj_list_wico().setImageBitmap(bit);
			edit_wg_ico.setImageBitmap(resizeBit);
			
		}else if(requestCode == FINE_PHOTO && resultCode == RESULT_OK){// 照片
	
			ico_type="2";
		
			// Any exception while decoding, scaling or updating is only logged, and whatever was
			// done before the error stays done.
			try{
                  Uri originalUri = data.getData();  //获得图片的uri
                  ContentResolver cr = this.getContentResolver();
                  Bitmap bitmap=MediaStore.Images.Media.getBitmap(cr, originalUri);

        			scaleWidth=(float)imgw/bitmap.getWidth();
        			scaleHeight=(float)imgh/bitmap.getHeight();
        		
        			Matrix matrix = new Matrix();
        			matrix.postScale(scaleWidth, scaleHeight);
        			
        			Bitmap resizeBit = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
        			
        			try {
                    	this.saveFile(resizeBit, savename);
                    }catch(Exception e){
                    	e.printStackTrace();
        				Log.e("保存图片错误",e.toString());
        				return;
                    } 
				
					W_DB("wico_type","2");
					W_DB("wico",savename);
					Tmp_Data.Tmp_Zj_Bean.setWico_type("2");
				Tmp_Data.Tmp_Zj_Bean.setWico_str(savename);
				W_Map("2",savename);
				Bitmap bit = BitmapFactory.decodeFile(savename);
				Tmp_Data.Tmp_Zj_Bean.getZj_list_wico().setImageBitmap(bit);
				  
				edit_wg_ico.setImageBitmap(resizeBit);
                  
			}catch(Exception e){
				Log.e("e",e.toString());
			}
			
		}else if(requestCode == ZJ_NAME && resultCode == RESULT_OK){

			// The name arrives already trimmed from Edit_wg_name; it is then set in the text view,
			// the shared data, the database, the row title and the row map.
			String wgname=(String) data.getSerializableExtra("wgname");
			edit_wg_name.setText(wgname);
			Tmp_Data.editwgname(Tmp_Data.Tmp_Zj_Bean.getMac(), wgname);
			
			W_DB("wname",wgname);

			Tmp_Data.Tmp_Zj_Bean.getZj_list_tit_z().setText(wgname);
			Tmp_Data.Tmp_Zj_Bean.getMap().put("wgname",wgname);

		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean off;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same rule as the back image: back is taken in, but the screen closes only when the
			// overlay is hidden.
			if(editwg_gc.getVisibility()==View.GONE){
			Tmp_Data.Tmp_Zj_Bean=null;				
			finish();
			}
			off=true;
			break;

		default:
			off= super.onKeyDown(keyCode, event);
			break;
		}
		return off;
	
	
	}
	/**
	 * Writes one field, picked by key, for the current mac; the key names used here are wico_type,
	 * wico and wname.
	 */
	private void W_DB(String wkey, String wtext){
		db.Up_WG(mac, wkey, wtext);
	}
	//同步列表中该网关各行的头像
	private void W_Map(String wico_type, String wico){
		// A list for this mac must already be in AllData; each of its rows gets the new type and
		// value.
		ArrayList<HashMap<String, Object>> list=Tmp_Data.AllData.get(mac);
		for(int j=0;j<list.size();j++){
			list.get(j).put("wico_type",wico_type);
			list.get(j).put("wico",wico);
		}
	}



	//保存图片
    public   void saveFile(Bitmap bm, String fileName) throws IOException {
            // Saves the bitmap as a quality-100 JPEG over any existing file; the stream is closed
            // in finally even if compress fails, and IOException goes back to the caller.
            File myCaptureFile = new File(fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
    }
	
}
