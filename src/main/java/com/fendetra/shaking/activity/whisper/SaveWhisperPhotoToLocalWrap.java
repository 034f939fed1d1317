/*
 * Saves the photo currently shown in an ImageView into the device camera folder, with a watermark
 * drawn on it, and reports progress through a delegate. The work runs on a new background thread,
 * so every delegate callback after saveWhisperPhotoToLocalStart arrives off the calling thread.
 * The file name is the MD5 of the photo URL, so saving the same URL twice hits the existence check
 * and reports hasSavedWhisperPhotoToLocal instead of writing again. The watermark bitmap is
 * decoded once and reused across calls until clearWaterMarkBitmap recycles it.
 */
package com.fendetra.shaking.activity.whisper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.utils.DownloadPicToAlbum;
import com.fendetra.shaking.utils.Md5Encode;
import com.fendetra.shaking.utils.StringUtil;

import java.io.File;

public class SaveWhisperPhotoToLocalWrap {

    /**
     * Watermark bitmap shared between saves; it is decoded lazily on the worker thread and freed
     * by clearWaterMarkBitmap.
     */
    private Bitmap waterMarkBm;

    /**
     * Recycles and drops the cached watermark so the next save decodes it again.
     */
    public void clearWaterMarkBitmap(){
        if(waterMarkBm != null && !waterMarkBm.isRecycled()){
            waterMarkBm.recycle();
            waterMarkBm = null;
        }
    }

    private Context context;

    private SaveWhisperPhotoToLocalWrapDelegate saveWhisperPhotoToLocalWrapDelegate;

    public SaveWhisperPhotoToLocalWrap(Context context, SaveWhisperPhotoToLocalWrapDelegate saveWhisperPhotoToLocalWrapDelegate) {
        this.context = context;
        this.saveWhisperPhotoToLocalWrapDelegate = saveWhisperPhotoToLocalWrapDelegate;
    }

    /**
     * Start is reported on the caller's thread before the worker begins; success, already-saved
     * and end are reported from the worker thread.
     */
    public void saveWhisperToLocal(final ImageView curShowImageView, final String curShowWhisperPhotoUrl){

        saveWhisperPhotoToLocalWrapDelegate.saveWhisperPhotoToLocalStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String filename = Md5Encode.getMD5(curShowWhisperPhotoUrl);
                // The path is rebuilt here only to test for an earlier save; the actual write goes
                // through savePhotoToSDCard with the folder and bare file name.
                String filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera" + File.separator + filename + ".png";
                // An empty hash skips both saving and the already-saved callback, leaving only the
                // end callback.
                if(!StringUtil.isEmpty(filename)){
                    File file = new File(filePath);
                    if(!file.exists()){
                        // With no view or no drawable nothing is saved and no success is reported,
                        // but end still fires below.
                        if (curShowImageView != null && curShowImageView.getDrawable() != null) {
                            Bitmap imgBitmap = ((BitmapDrawable) curShowImageView.getDrawable()).getBitmap();
                            if (imgBitmap != null && !imgBitmap.isRecycled()) {
                                System.out.println(" \r\n get img bitmap ......");
                                /**add watermark*/
                                if(waterMarkBm == null || waterMarkBm.isRecycled()){
                                waterMarkBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.yoyo_sign_icon);
                                }
                                Bitmap signedBitmap = DownloadPicToAlbum.addSign(imgBitmap, waterMarkBm);
                                String savedfilePath = DownloadPicToAlbum.savePhotoToSDCard(signedBitmap, Environment.getExternalStorageDirectory() + "/DCIM/Camera", filename);
                                // Success is reported only when a non-empty saved path comes back.
                                if(!StringUtil.isEmpty(savedfilePath)){
                                    saveWhisperPhotoToLocalWrapDelegate.saveWhisperPhotoToLocalSuccess(savedfilePath);
                                }
                                // The watermarked copy is recycled after saving to free its
                                // memory.
                                if(signedBitmap != null && !signedBitmap.isRecycled()){
                                    signedBitmap.recycle();
                                }
                            }
                        }
                    }else{
                        saveWhisperPhotoToLocalWrapDelegate.hasSavedWhisperPhotoToLocal();
                    }
                }
                // Reached on every path that does not throw, so callers can pair it with the start
                // callback.
                saveWhisperPhotoToLocalWrapDelegate.saveWhisperPhotoToLocalEnd();
            }
        }).start();

    }


    /**
     * Callbacks for the save: start on the calling thread, then success or already-saved and
     * finally end on the worker thread.
     */
    public interface SaveWhisperPhotoToLocalWrapDelegate{
        public void saveWhisperPhotoToLocalStart();
        public void saveWhisperPhotoToLocalEnd();
        public void saveWhisperPhotoToLocalSuccess(String savedFilePath);
        public void hasSavedWhisperPhotoToLocal();
    }

}
