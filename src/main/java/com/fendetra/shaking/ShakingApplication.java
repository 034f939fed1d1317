/*
 * Sets up process-wide state when the app starts. onCreate stores the singleton, fills Global's
 * cache and photo temp paths and the screen size, configures the shared ImageLoader, and then
 * registers with MiPushClient. It also keeps a list of activities that exit() finishes together.
 * Push payloads are forwarded to YoYoMessageEventHandle, which builds the notifications. Screens
 * such as the chat friend list read the Global fields written here, so onCreate must complete
 * before those screens use them.
 */
package com.fendetra.shaking;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.fendetra.shaking.base.YoYoMessageEventHandle;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.push.PushMessageVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：
 * 设置全局路径与屏幕尺寸，初始化图片加载器，注册小米推送，
 * 记录注册流程中的Activity（addActivity/exit），把推送消息交给通知处理。
 */
public class ShakingApplication extends Application {

	// 小米推送的应用id与key（在小米开放平台注册后填写）
	private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
	private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

	/**
	 * Assigned in onCreate; getInstance returns null until that has run.
	 */
	private static ShakingApplication instance;

	/**
	 * Guarded by synchronizing on the list itself in addActivity and exit, and holds each activity
	 * at most once.
	 */
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static ShakingApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initGlobalPath();
		initScreenSize();
		initImageLoader();
		// Registration runs last, after the paths, the screen size and the image loader are ready.
		MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
	}

	/**
	 * 缓存目录与上传头像的临时文件，放在应用自己的外部存储目录下（无外部存储时用内部目录）
	 */
	private void initGlobalPath() {
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is used instead. Both directories belong to the app's own storage.
		File baseDir = getExternalFilesDir(null);
		if (baseDir == null) {
			baseDir = getFilesDir();
		}
		File shakingDir = new File(baseDir, Global.SHAKING_BASE_DIR);
		File cacheDir = new File(shakingDir, Global.CACHE_FILE_DIR);
		File imageTempDir = new File(shakingDir, "images");
		cacheDir.mkdirs();
		imageTempDir.mkdirs();

		Global.CACHE_DIR = cacheDir.getAbsolutePath();
		Global.IMAGE_TEMP_DIR = imageTempDir.getAbsolutePath();
		Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH = new File(imageTempDir, "user_photo_temp.jpg").getAbsolutePath();
		Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH = new File(imageTempDir, "user_photo_cliped.jpg").getAbsolutePath();
	}

	private void initScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Global.SCREEN_WIDTH = dm.widthPixels;
		Global.SCREEN_HEIGHT = dm.heightPixels;
	}

	private void initImageLoader() {
		// The disk cache is 50 MB (50 * 1024 * 1024 bytes) with MD5-hashed file names. LIFO order
		// loads the most recently requested image first. The lowered thread priority keeps
		// decoding behind UI work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 记录需要一起关闭的Activity（登录/注册流程）
	 */
	public void addActivity(Activity activity) {
		synchronized (activityList) {
			// Adding the same activity twice does nothing.
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	/**
	 * 关闭所有已记录的Activity（不结束进程）
	 */
	public void exit() {
		synchronized (activityList) {
			for (Activity activity : activityList) {
				// Activities already finishing are skipped. The list is cleared afterwards so the
				// finished activities are no longer referenced.
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			activityList.clear();
		}
	}

	/**
	 * 小米推送的透传消息：生成通知
	 */
	public void pushMessage(PushMessageVo pushMessageVo, WhisperHomePhotoVo whisperVo, int msgType) {
		YoYoMessageEventHandle.getInstance(this).pushMessage(pushMessageVo, whisperVo, msgType, null);
	}
}
