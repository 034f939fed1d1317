package com.fendetra.shaking.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.userguide.UserUploadPhotoClipPictureActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.garrilix.androidwhipserpublish.util.UploadFileSaveToDiscCacheUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 说明：拍照、相册、裁剪的工具方法
 */
public class UploadUserPhotoUtil extends UploadUserPhotoBaseUtil{

	private AlertDialog dialog;  
	private TextView tv_album;  
	private TextView tv_take;  
	private TextView tv_cancel;
	/**
	 * Flow: camera (0) or album (1), then the clip screen (2), then pickPhotoSuccess. The host
	 * must forward onActivityResult with these codes, and they share its request-code space.
	 */
	public static final int REQUEST_CODE_PICK_PHOTO_FROM_CAMERA = 0;
	public static final int REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS = 1;
	public static final int REQUEST_CODE_PICK_PHOTO_FINISH = 2;
	
	private UploadFileSaveToDiscCacheUtil uploadFileSaveToDiscCacheUtil;
	
	/**
	 * fragment is optional. When it is set, results arrive in the fragment's onActivityResult
	 * instead of the activity's. activity is always required for the dialog, queries and toasts.
	 */
	public UploadUserPhotoUtil(Activity activity,Fragment fragment,UploadUserPhotoUtilDelegate uploadUserPhotoUtilDelegate){
		this.activity = activity;
		this.fragment = fragment;
		this.uploadUserPhotoUtilDelegate = uploadUserPhotoUtilDelegate;
	}
	
	public void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
		View view = View.inflate(activity, R.layout.upload_user_photo_dialog, null);    //dialog
		tv_album = (TextView) view.findViewById(R.id.tv_album); // 相册
		tv_take = (TextView) view.findViewById(R.id.tv_take);   // 拍摄
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel); // 取消

		tv_cancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        // dialog is assigned at the end of showSelectDialog, before the dialog is shown,
		        // so it is set by the time any click can happen.
		        dialog.dismiss();
		    }
		});
		
		tv_album.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// 从相册中选择图片
		       	dialog.dismiss();
		       	Intent pickPhoto = new Intent(Intent.ACTION_PICK, null); 
				pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
				if (fragment != null) {
					fragment.startActivityForResult(pickPhoto, REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS);
				}
				else {
					activity.startActivityForResult(pickPhoto, REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS);
				}
		    }
		});
	
		tv_take.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The camera writes its photo to the temp path through EXTRA_OUTPUT, so the camera
				// result intent is never read.
				File newfile = new File(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH);
				//先生成一个空files
				try {
					// The empty file is created first. An IOException is ignored and the camera
					// still starts.
					newfile.createNewFile();
				} catch (IOException e) {}
				Uri outputFileUri = Uri.fromFile(newfile);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				 cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				//相机拍摄照片获取图片path
				if (fragment != null) {
					fragment.startActivityForResult(cameraIntent, REQUEST_CODE_PICK_PHOTO_FROM_CAMERA);
				}
				else {
					activity.startActivityForResult(cameraIntent, REQUEST_CODE_PICK_PHOTO_FROM_CAMERA);
				}
			}
		});
		
		this.dialog = builder.create();		
		this.dialog.show();
		// Gravity and content view are set after show(). The custom view replaces the builder's
		// default content and sits at the bottom of the screen.
		this.dialog.getWindow().setGravity(Gravity.BOTTOM); //底部附加
		this.dialog.getWindow().setContentView(view);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code other than RESULT_OK is ignored in every branch.
		if (requestCode == REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS) { 
            if (resultCode == Activity.RESULT_OK) { 
                // Resolves the picked content URI to a file path through the DATA column. A null
                // cursor or any exception shows the choose-picture toast instead.
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };  
                Cursor cursor = activity.managedQuery(uri, proj, null, null, null);  
                if (cursor != null) {  
                    try {
	                    int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	                    cursor.moveToFirst();  
	                    String img_path = cursor.getString(actual_image_column_index);
	                    Intent i = new Intent();
	                    i.putExtra("img_path",img_path);
	                    i.setClass(activity, UserUploadPhotoClipPictureActivity.class);
	                    if (fragment != null) {
							fragment.startActivityForResult(i, REQUEST_CODE_PICK_PHOTO_FINISH);
						}
						else {
							activity.startActivityForResult(i, REQUEST_CODE_PICK_PHOTO_FINISH);
						}
                    } catch (Exception e) {  
                        Toast.makeText(activity,activity.getString(R.string.fragment_myself_choose_pic),Toast.LENGTH_SHORT).show();
                    }  
                }  
                else {  
			         Toast.makeText(activity,activity.getString(R.string.fragment_myself_choose_pic),Toast.LENGTH_SHORT).show();
                } 
            }  
		} 
		else if (requestCode == REQUEST_CODE_PICK_PHOTO_FROM_CAMERA) {
			if (resultCode == Activity.RESULT_OK){
				// Unlike the album branch, no img_path is passed; the photo exists only at the
				// temp path.
				Intent i = new Intent();
	            i.setClass(activity, UserUploadPhotoClipPictureActivity.class);
	            if (fragment != null) {
					fragment.startActivityForResult(i, REQUEST_CODE_PICK_PHOTO_FINISH);
				}
				else {
					activity.startActivityForResult(i, REQUEST_CODE_PICK_PHOTO_FINISH);
				}
			}
		}
		else if (requestCode == REQUEST_CODE_PICK_PHOTO_FINISH) {
			if (resultCode == Activity.RESULT_OK) {
				if (uploadUserPhotoUtilDelegate != null) {
					// The clip screen's result intent is passed through unchanged.
					uploadUserPhotoUtilDelegate.pickPhotoSuccess(data);
				}
			}
		}
	}

	
	public void uploadUserPhoto(HashMap<String, String> urlParams) {
		super.uploadUserPhoto(urlParams);
	}
	
	
	/**
	 *  获取本地头像缓存工具，首次调用时创建
	 */
	public UploadFileSaveToDiscCacheUtil getUploadFileSaveToDiscCacheUtil() {
		// Created on first use with the clipped and temp paths.
		if (uploadFileSaveToDiscCacheUtil == null) {
			this.uploadFileSaveToDiscCacheUtil = new UploadFileSaveToDiscCacheUtil(
					Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH,
					Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH
				);
		}
		return this.uploadFileSaveToDiscCacheUtil;
	}
	
	public String generateLocalUserPhoto(UploadUserPhotoResultVo result) {
		//上传成功则将新的头像保存到本地
		String tempUrl = result.getUrl_1();
		// Acts only when url_1 contains "100x100". For example, ".../a_100x100.jpg" becomes
		// ".../a_300x300.jpg", which is stored as the user photo URL and cached as the small
		// photo, while getUrl() is cached as the big one. Otherwise url_1 is returned unchanged
		// and nothing is stored.
		if (!StringUtil.isEmpty(tempUrl) && tempUrl.contains("100x100")) {
			UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(activity);
			tempUrl = tempUrl.replace("100x100", "300x300");
			prefUtil.setSpUserPhotoUrl(tempUrl);
			this.getUploadFileSaveToDiscCacheUtil().generateBigUserPhotoToLocalDiscCache(result.getUrl());
			this.getUploadFileSaveToDiscCacheUtil().generateSmallUserPhotoToLocalDiscCache(tempUrl);
		}
		return tempUrl;
	}
	
	public void saveBitmapToLocalFile(Bitmap needSaveImg) {
		// Writes at quality 100 to the clipped path, which is the file that uploadUserPhoto sends.
		this.getUploadFileSaveToDiscCacheUtil().saveBitmapToLocalFile(Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH,needSaveImg,100,false);
	}
}
