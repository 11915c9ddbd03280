/*
 * Edits one sub-unit entry, keyed by a mac and a dk, setting its name and its icon from five
 * built-in drawables, a camera photo or a picked file. The ifadd extra picks the mode. When true,
 * data comes from the shared Tmp_Data.Tmp_Zj_Bean, and each change is written at once through W_DB
 * and copied into that bean's list-row views. When false, data comes from intent extras, and
 * nothing is stored until leaving, when saveNewZJ adds a database row and an in-memory map. Photos
 * are scaled to 100 by 100 and saved as one JPEG per entry, and names come back from Edit_zj_name.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Edit_zj extends Activity {

	private ImageView edit_zj_black;
	private String mac, dk;
	private TextView edit_zj_wgname;
	private TextView edit_zj_zjname;
	private LinearLayout edit_zj_zjname_l;
	private LinearLayout edit_zj_ico_l;
	private LinearLayout edit_zj_ico_ch_l;
	private ImageView edit_zj_zjico;
	private LinearLayout editzj_pz_gc;
	private LinearLayout editzj_gc;
	private ImageView editzj_bnt1;
	private ImageView editzj_bnt2;
	private ImageView editzj_bnt3;
	private File dirFile;

	/**
	 * Root folder for the camera's temporary tmp.jpg and for the ico subfolder that holds saved
	 * icons.
	 */
	private String Root_Url = "/sdcard/callavik/";
	private Imo_DB db;
	private String wgname;
	/**
	 * "1" means the icon is a drawable resource id kept in ico_num; "2" means it is the JPEG at
	 * savename.
	 */
	private String ico_type;
	private int ico_num;
	private String savename;
	private float scaleWidth;
	private float scaleHeight;
	/**
	 * Request codes that onActivityResult uses to tell the camera, the file picker and the name
	 * editor apart.
	 */
	private int TAKE_PHOTO = 1;
	private int FINE_PHOTO = 2;
	private int ZJ_NAME = 3;
	private boolean ifadd;
	/**
	 * Target size in pixels; both photo paths scale to exactly this, whatever the source's aspect
	 * ratio.
	 */
	private int imgw = 100;
	private int imgh = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_zj);
		MobclickAgent.onError(this);

		db = new Imo_DB(this);

		// The extra must be present, since it is cast and unboxed straight to a boolean.
		ifadd = (Boolean) getIntent().getSerializableExtra("ifadd");
		if (ifadd) {
			mac = Tmp_Data.Tmp_Zj_Bean.getMac();
			dk = Tmp_Data.Tmp_Zj_Bean.getDk();
			wgname = Tmp_Data.Tmp_Zj_Bean.getZj_list_tit_z().getText()
					.toString();
		} else {
			mac = (String) getIntent().getSerializableExtra("mac");
			dk = (String) getIntent().getSerializableExtra("dk");
			wgname = (String) getIntent().getSerializableExtra("wgname");
			// A new entry starts with a built-in icon type; until an icon is tapped, ico_num keeps
			// its default 0.
			ico_type = "1";
		}

		// The root is created before its ico subfolder because mkdir makes only one directory
		// level.
		dirFile = new File(Root_Url);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		dirFile = new File(Root_Url + "ico/");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		// For example, mac "AA BB CC" with dk "02" gives "/sdcard/callavik/ico/AABBCC02.jpg". There
		// is one file per mac and dk, and each new picture overwrites it.
		savename = Root_Url + "ico/" + mac.replaceAll(" ", "") + dk + ".jpg";

		// set_kj must run before set_onc, because set_onc attaches listeners to views that set_kj
		// looks up.
		set_kj();
		set_onc();

	}

	private void set_kj() {
		edit_zj_black = (ImageView) findViewById(R.id.edit_zj_black);
		edit_zj_wgname = (TextView) findViewById(R.id.edit_zj_wgname);
		edit_zj_wgname.setText(wgname);
		edit_zj_zjname = (TextView) findViewById(R.id.edit_zj_zjname);
		if (ifadd) {
			edit_zj_zjname.setText(Tmp_Data.Tmp_Zj_Bean.getZj_list_name()
					.getText().toString());
		} else {
			edit_zj_zjname.setText("子机" + dk);
		}
		edit_zj_zjname_l = (LinearLayout) findViewById(R.id.edit_zj_zjname_l);
		edit_zj_zjico = (ImageView) findViewById(R.id.edit_zj_zjico);

		if (ifadd) {
			String icotype = Tmp_Data.Tmp_Zj_Bean.getIco_type();
			// Type "1" stores a drawable resource id as decimal text, so it is parsed back to an
			// int; any other type stores a file path to decode.
			if (icotype.toString().equals("1")) {
				edit_zj_zjico.setImageResource(Integer
						.valueOf(Tmp_Data.Tmp_Zj_Bean.getIco_str()));
			} else {
				Bitmap bit = BitmapFactory.decodeFile(Tmp_Data.Tmp_Zj_Bean
						.getIco_str());
				edit_zj_zjico.setImageBitmap(bit);
			}
		}

		edit_zj_ico_l = (LinearLayout) findViewById(R.id.edit_zj_ico_l);
		set_ico_onc();
		edit_zj_ico_ch_l = (LinearLayout) findViewById(R.id.edit_zj_ico_ch_l);
		editzj_gc = (LinearLayout) findViewById(R.id.editzj_gc);
		editzj_gc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("gc", "g");
			}
		});
		editzj_pz_gc = (LinearLayout) findViewById(R.id.editzj_pz_gc);
		editzj_bnt1 = (ImageView) findViewById(R.id.editzj_bnt1);
		editzj_bnt2 = (ImageView) findViewById(R.id.editzj_bnt2);
		editzj_bnt3 = (ImageView) findViewById(R.id.editzj_bnt3);
	}

	private void set_ico_onc() {
		for (int i = 0; i < edit_zj_ico_l.getChildCount(); i++) {
			// The listener needs a final copy of the index. Positions 0 to 4 map to icon1 to
			// icon5, so the third child (xx 2) gives R.drawable.icon3; any later child leaves
			// ico_num at 0.
			final int xx = i;
			edit_zj_ico_l.getChildAt(i).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							ico_num = 0;
							ico_type = "1";
							if (ifadd)
								W_DB("ico_type", "1");
							if (xx == 0) {
								ico_num = R.drawable.icon1;
							} else if (xx == 1) {
								ico_num = R.drawable.icon2;
							} else if (xx == 2) {
								ico_num = R.drawable.icon3;
							} else if (xx == 3) {
								ico_num = R.drawable.icon4;
							} else if (xx == 4) {
								ico_num = R.drawable.icon5;
							}
							edit_zj_zjico.setImageResource(ico_num);

							// A new entry keeps its icon in ico_type and ico_num until saveNewZJ.
							if (ifadd) {
								Tmp_Data.Tmp_Zj_Bean.setIco_type(ico_type);
								Tmp_Data.Tmp_Zj_Bean.setIco_str(String
										.valueOf(ico_num));

								W_DB("ico", String.valueOf(ico_num));
							}

							if (ifadd) {
								Tmp_Data.Tmp_Zj_Bean.setIco_type("1");
								Tmp_Data.Tmp_Zj_Bean.getZj_list_ico()
										.setImageResource(ico_num);
							}

						}
					});
		}
	}

	private void set_onc() {
		edit_zj_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving works only while the picker overlay is hidden. An existing entry was
				// already written on each change, so only the shared bean is cleared, while a new
				// entry is saved now. Either way the caller gets result code 2.
				if (editzj_gc.getVisibility() == View.GONE) {
					if (ifadd) {
						Tmp_Data.Tmp_Zj_Bean = null;
					} else {
						Tmp_Data.if_addzj = true;
						saveNewZJ();
					}

					Intent intent = new Intent();
					setResult(2, intent);
					finish();
				}
			}
		});

		// Shows the overlay and the photo-source panel together; bnt1, bnt2 and bnt3 each hide
		// both again.
		edit_zj_ico_ch_l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editzj_gc.setVisibility(View.VISIBLE);
				editzj_pz_gc.setVisibility(View.VISIBLE);
			}
		});

		edit_zj_zjname_l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Edit_zj.this, Edit_zj_name.class);
				intent.putExtra("zjname", edit_zj_zjname.getText().toString());
				Edit_zj.this.startActivityForResult(intent, ZJ_NAME);
			}
		});

		editzj_bnt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editzj_pz_gc.getVisibility() == View.VISIBLE) {
					editzj_gc.setVisibility(View.GONE);
					editzj_pz_gc.setVisibility(View.GONE);
				}
			}
		});

		editzj_bnt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes its full photo to tmp.jpg, which the TAKE_PHOTO branch of
				// onActivityResult reads back.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(Root_Url + "tmp.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				Edit_zj.this.startActivityForResult(intent, TAKE_PHOTO);
				editzj_gc.setVisibility(View.GONE);
				editzj_pz_gc.setVisibility(View.GONE);
			}
		});

		editzj_bnt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any file type can be picked; a file that is not an image fails in
				// onActivityResult and is only logged there.
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				Edit_zj.this.startActivityForResult(intent, FINE_PHOTO);
				editzj_gc.setVisibility(View.GONE);
				editzj_pz_gc.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled camera or picker changes nothing.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {

			ico_type = "2";

			Bitmap bitmap = BitmapFactory.decodeFile(Root_Url + "tmp.jpg");
			// Separate x and y factors force exactly imgw by imgh. A 400 by 300 photo gets 0.25
			// and about 0.333, so it comes out 100 by 100.
			scaleWidth = ((float) imgw) / bitmap.getWidth();
			scaleHeight = ((float) imgh) / bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// A failed save is only logged, and the database and list row are still pointed at
			// savename afterwards.
			try {
				saveFile(resizeBmp, savename);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("保存图片错误", e.toString());
			}
			if (ifadd) {
				W_DB("ico_type", "2");
				W_DB("ico", savename);

				Tmp_Data.Tmp_Zj_Bean.setIco_type("2");
				Tmp_Data.Tmp_Zj_Bean.setIco_str(savename);
				// The list row reloads the icon from disk rather than reusing resizeBmp.
				Bitmap bit = BitmapFactory.decodeFile(savename);
				Tmp_Data.Tmp_Zj_Bean.getZj_list_ico().setImageBitmap(bit);
			}
			edit_zj_zjico.setImageBitmap(resizeBmp);

		} else if (requestCode == FINE_PHOTO && resultCode == RESULT_OK) {
			ico_type = "2";
			Uri uri;
			// Any failure in reading, scaling or storing the picked file lands in the outer catch,
			// which skips the rest of this branch.
			try {
				uri = data.getData();

				ContentResolver resolver = this.getContentResolver();
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);

				// Same scaling and saving as the camera branch, so both sources end up in the same
				// savename file.
				scaleWidth = ((float) imgw) / bitmap.getWidth();
				scaleHeight = ((float) imgh) / bitmap.getHeight();

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				try {
					saveFile(resizeBmp, savename);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("保存图片错误", e.toString());
				}
				if (ifadd) {
					W_DB("ico_type", "2");
					W_DB("ico", savename);

					Tmp_Data.Tmp_Zj_Bean.setIco_type("2");
					Tmp_Data.Tmp_Zj_Bean.setIco_str(savename);
					Bitmap bit = BitmapFactory.decodeFile(savename);
					Tmp_Data.Tmp_Zj_Bean.getZj_list_ico().setImageBitmap(bit);

				}
				edit_zj_zjico.setImageBitmap(resizeBmp);
			} catch (Exception e) {
				Log.e("e", e.toString());
			}

		} else if (requestCode == ZJ_NAME && resultCode == RESULT_OK) {
			// Edit_zj_name returns only a trimmed, non-empty name.
			String zjname = (String) data.getSerializableExtra("zjname");
			edit_zj_zjname.setText(zjname);

			if (ifadd) {
				// For an existing entry the name goes to the database under key zname and into the
				// list row and its map; a new entry's name is read from edit_zj_zjname in
				// saveNewZJ.
				W_DB("zname", zjname);
				Tmp_Data.Tmp_Zj_Bean.getZj_list_name().setText(zjname);
				Tmp_Data.Tmp_Zj_Bean.getMap().put("name", zjname);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed, so it does nothing while the picker panel is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editzj_gc.getVisibility() == View.GONE) {
				if (ifadd) {
					Tmp_Data.Tmp_Zj_Bean = null;
				} else {
					Tmp_Data.if_addzj = true;
					saveNewZJ();
				}

				Intent intent = new Intent();
				setResult(2, intent);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void W_DB(String key, String value) {
		// mac and dk select the entry; key is the field name as used here: ico_type, ico or zname.
		db.Up_ZJ(mac, key, value, dk);
	}

	/**
	 * Overwrites fileName with a quality-100 JPEG; finally closes the stream even if compress or
	 * flush throws, and any IOException goes to the caller.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	public void saveNewZJ() {

		String ico = "";
		// ico holds the resource id as text for built-in icons and the file path for photos,
		// matching how set_kj reads it back.
		if (ico_type.equals("1")) {
			ico = String.valueOf(ico_num);
		} else {
			ico = savename;
		}
		db.Add_ZJ(mac, dk, edit_zj_zjname.getText().toString(), ico_type, ico);

		// tt is the first map listed for this mac. A new map is appended when dk is not 01 or the
		// first map holds another dk; otherwise the first map is filled in place. So dk 01 with a
		// first map lacking dk updates that map, while dk 02 always appends.
		HashMap<String, Object> tt = Tmp_Data.AllData.get(mac).get(0);
		if (!dk.equals("01")
				|| (tt.get("dk") != null && !"01".equals(tt.get("dk")
						.toString()))) {

			String txt = null;
			// Takes the first WGmacList entry whose text contains the mac; its comma-separated
			// fields supply mac2 (index 1), ip (index 2) and macpass (index 4).
			for (int i = 0; i < Tmp_Data.WGmacList.size(); i++) {
				if (Tmp_Data.WGmacList.get(i).indexOf(mac) >= 0) {
					txt = Tmp_Data.WGmacList.get(i);
					break;
				}
			}
			String arr[] = txt.split(",");
			HashMap<String, Object> t = new HashMap<String, Object>();
			t.put("ico_type", ico_type);
			t.put("ico", ico);
			t.put("name", edit_zj_zjname.getText().toString());
			t.put("type", "1");
			t.put("mac", mac);
			t.put("mac2", arr[1]);
			t.put("macpass", arr[4]);
			t.put("wgname", wgname);
			t.put("dk", dk);
			t.put("ip", arr[2]);
			// wico_type and wico are copied from the shared bean's map.
			t.put("wico_type", Tmp_Data.Tmp_Zj_Bean.getMap().get("wico_type")
					.toString());
			t.put("wico", Tmp_Data.Tmp_Zj_Bean.getMap().get("wico").toString());
			Tmp_Data.AllData.get(mac).add(t);
		} else {
			tt.put("ico_type", ico_type);
			tt.put("ico", ico);
			tt.put("name", edit_zj_zjname.getText().toString());
			tt.put("type", "1");
			tt.put("dk", dk);
		}
		// Called in both branches, after the shared AllData has changed.
		Tmp_Data.Get_ZJ_List();
	}
}
