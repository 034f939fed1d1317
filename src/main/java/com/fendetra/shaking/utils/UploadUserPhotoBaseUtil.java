package com.fendetra.shaking.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.UploadPicRequestWrap;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Uploads the clipped avatar file. Subclasses must set activity and the delegate;
 * generateLocalUserPhoto decides what is kept locally.
 */
public abstract class UploadUserPhotoBaseUtil {
	
	protected Activity activity;
	protected Fragment fragment;
	public UploadUserPhotoUtilDelegate uploadUserPhotoUtilDelegate;
	
	public interface UploadUserPhotoUtilDelegate{
		void uploadPhotoStart();
		void uploadPhotoProgress(int bytesWritten, int totalSize);
		void uploadPhotoFinish();
		void uploadPhotoSuccess(UploadUserPhotoResultVo result);
		void pickPhotoSuccess(Intent data);
	}
	
	/**
	 * 上传头像
	 * @param urlParams
	 */
	protected void uploadUserPhoto(HashMap<String, String> urlParams) {
		// Always sends the file at the clipped path, so it must be written before this call, for
		// example by saveBitmapToLocalFile.
		File file = new File(Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH);
		RequestParams params = new RequestParams();
		try {
			params.put("upfile", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		UploadPicRequestWrap uploadPicRequestWrap = new UploadPicRequestWrap(new UploadPicRequestWrapDelegateImpl());
		// activity is the request context and must be non-null at this point.
		uploadPicRequestWrap.uploadPicRequest(activity, file, urlParams);
	}
	
	public abstract String generateLocalUserPhoto(UploadUserPhotoResultVo result);
	
	private class UploadPicRequestWrapDelegateImpl implements UploadPicRequestWrap.UploadPicRequestWrapDelegate{
		@Override
		public void uploadStart() {
			if(uploadUserPhotoUtilDelegate != null){
				uploadUserPhotoUtilDelegate.uploadPhotoStart();
			}
		}
		@Override
		public void uploadProgress(int bytesWritten, int totalSize) {
			if(uploadUserPhotoUtilDelegate != null){
				uploadUserPhotoUtilDelegate.uploadPhotoProgress(bytesWritten, totalSize);
			}
		}
		@Override
		public void uploadSuccess(UploadUserPhotoResultVo result) {
			// Local state is updated before the delegate hears of success, so uploadPhotoSuccess
			// already sees the new photo URL.
			generateLocalUserPhoto(result);
			if(uploadUserPhotoUtilDelegate != null){
				uploadUserPhotoUtilDelegate.uploadPhotoSuccess(result);
			}
		}
		@Override
		public void uploadFinish() {
			if(uploadUserPhotoUtilDelegate != null){
				uploadUserPhotoUtilDelegate.uploadPhotoFinish();
			}
		}
		/**
		 * A connection failure shows nothing and reaches no delegate method. Only a failure
		 * reported in the server response shows a toast.
		 */
		@Override
		public void requestServerFailure() {
		}
		@Override
		public void requestServerResponseResultFailure(String errorMsg) {
			Toast.makeText(activity, R.string.activity_get_user_photo_upload_failure, Toast.LENGTH_SHORT).show();
		}
	}
}
