package com.fendetra.shaking.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.userguide.UserLoginDialogWrap;
import com.fendetra.shaking.base.YoYoMessageEventHandle;
import com.fendetra.shaking.base.gaode.GaoDeLocateUtil;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.base.xmpp.YoYoMessageReceiverHandle;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.soft.update.SoftCheckUpdateUtil;
import com.fendetra.shaking.widget.SoftUpdateView;
import com.velnera.ftftottf.SaveTTFToLocalUtil;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.garrilix.androidwhipserpublish.WhisperPublishActivityNew;
import com.garrilix.androidwhipserpublish.vo.WhisperPublishNeedParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @Description 主菜单界面，由TabHost进行管理
 */
public class MainActivity extends FragmentActivity implements YoYoMessageReceiverHandle.MessageArrivedListener {
	private LayoutInflater inflater;
	private TabHost mTabHost;
	private TabManager mTabManager;

	private Boolean isFirst = true;
	private int width;
	private SoftUpdateView process;	
	int count = 0;
	int count2 = 0;
	int count3 = 0;
	int count1 = 0;
	private Button confirmBtn;
	private UserLoginDialogWrap userLoginDialogWrap;

	public UserLoginDialogWrap getUserLoginDialogWrap() {
		if (userLoginDialogWrap == null) {
			userLoginDialogWrap = new UserLoginDialogWrap(MainActivity.this);
		}
		return userLoginDialogWrap;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MainActivity.this);
		
		yoYoMessageReceiverHandle.registMsgArrivedReceiver(this);
		updateMsgLabel();
		UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
	   
	    boolean isLogin =  prefUtil.isLogin();
	    if (!isLogin) {
	      // 如果当前选中了“我的tab”，但是检查到这种情况下未登录，需要重置为“首页TAB”
	      if ("myself".equals(mTabHost.getCurrentTabTag())) {
	        mTabHost.setCurrentTabByTag("whisper");
	      }
	    }
	    // 如果其他情况下是未登录状态（“我“TAB以外TAB显示的情况下），需要在“我的”Tab上方覆盖一个View（主要作用为阻挡屏幕点击事件，所以颜色透明即可）
	    showOrHidenMyselfCoverView(isLogin);
	}

	/**
	 * 显示/隐藏“我的TAB”上方覆盖着的View
	 * @param isLogin
	 */
	private void showOrHidenMyselfCoverView(boolean isLogin) {
		LinearLayout myselfCoverView = (LinearLayout) findViewById(R.id.activity_main_myself_tab);
	    if (!isLogin) {
	    	myselfCoverView.setVisibility(View.VISIBLE);
	    	myselfCoverView.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_user_center_msg);
	          }
	        });
	    } else {
	      // 用户已经登录，隐藏阻挡点击的覆盖View
	    	myselfCoverView.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public void onNewMessageArrived() {
		updateMsgLabel();
	}
	
	private YoYoMessageReceiverHandle yoYoMessageReceiverHandle;

	/**
	 * 显示未读提示图标
	 * 1 判别个推是否有未处理通知 - 有则显示
	 * 2 本地数据库中来判别 - 有则显示
	 */
	private void updateMsgLabel() {
		ImageView noticeImg = (ImageView) this.findViewById(R.id.iv_notice_icon);
		// 首先去檢查個推是否有未處理記錄
		UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(this);
		int notice_nums = prefUtil.getSpUserRecevierNoticeNum();
		if (notice_nums > 0) {
			noticeImg.setVisibility(View.VISIBLE); 
		} else {
			// 检查本地数据库中的未读消息数
			DataManager dm = DataManager.getInstance(this);
			if (dm != null) {
				int totalUnreadCount = dm.getTotalUnreadMsgCount();
				if (totalUnreadCount > 0) {
					noticeImg.setVisibility(View.VISIBLE); 
					return;
				}
			}
			noticeImg.setVisibility(View.GONE);
		}
	}

	private void notifiJump(String msgType) {
		YoYoMessageEventHandle.notifiJump(msgType, mTabHost, this, getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 被其它的activity组件唤醒时，直接进入后台轮询请求过来的页面
		String msgType = getIntent().getStringExtra("msgType");
		if (!StringUtil.isEmpty(msgType)) {
			notifiJump(msgType);
		  }
		
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MainActivity.this);
		yoYoMessageReceiverHandle.unregistMsgArrivedReceiver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//加载布局解释器  
		inflater = LayoutInflater.from(this);
		width = Global.SCREEN_WIDTH;
		initMainTabView();
		if (savedInstanceState != null)
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		
		initWhisperPublishButton();
		
		Intent showTabIntent = getIntent();
		if (showTabIntent != null) {
			String msgType = showTabIntent.getStringExtra("msgType");
			if (!StringUtil.isEmpty(msgType)) {
				notifiJump(msgType);
			}
		}
		
		//检查更新
        SoftCheckUpdateUtil checkUpdateUtil = new SoftCheckUpdateUtil();
        checkUpdateUtil.checkSoftUpdate(this, handler, false, width);
        //设置对话框中的组件
        process = checkUpdateUtil.getProcess();
        confirmBtn = checkUpdateUtil.getconfirmBtn();
		
        // 即时消息接收处理
        yoYoMessageReceiverHandle = new YoYoMessageReceiverHandle(this);
        
        //异步线程启动
        new ConvertFtfToTtfThread().start();
        
        // 已登录时获取当前用户的位置
        String token = UserInfoPreUtil.getInstance(getApplicationContext()).getSpUserAccessToken();
        if (!StringUtil.isEmpty(token)) {
        	new GaoDeLocateUtil(getApplicationContext()).requestLocation();
        }
	
	}

	private class ConvertFtfToTtfThread extends Thread {

		@Override
		public void run() {
			// 执行ftftottf转换
			SaveTTFToLocalUtil.saveTTFToLocal(getApplicationContext(),
					Global.CACHE_DIR);
		}
	}
	   
	private void initWhisperPublishButton() {
		Button whisperPublish = (Button) findViewById(R.id.yoyo_iv_plus);
		whisperPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
				boolean isLogin =  prefUtil.isLogin();
				if (isLogin) {
					startUpPublishWhisperLibrary();
				} else {
					// 弹出登录提示对话框
			        getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_whisper_publish_msg);
				}
			}
		});
		
	}

	/**
	 * 初始化主窗口的底部TAB按钮   	
	 */
	private void initMainTabView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
   		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		mTabManager.addTab(mTabHost.newTabSpec("whisper").setIndicator(
				createTabIndicatorView(R.layout.tab_whisper_item)),
				MainDiscoverFragment.class, null);

		mTabManager.addTab(mTabHost.newTabSpec("yo").setIndicator(
				createTabIndicatorView(R.layout.tab_yo_item)),
				MainRecommendFragment.class, null);

		mTabManager.addTab(mTabHost.newTabSpec("plus").setIndicator(
				createTabIndicatorView(R.layout.tab_shake_item)),
				PlusTabFragment.class, null);

		// 慢道
		mTabManager.addTab(mTabHost.newTabSpec("theme").setIndicator(
				createTabIndicatorView(R.layout.tab_theme_item)),
				MainThemeFragment.class, null);
		// 我的
		mTabManager.addTab(mTabHost.newTabSpec("myself").setIndicator(
				createTabIndicatorView(R.layout.tab_myself_item)),
				UserProfileFragment.class, null);
	}
	
	private View createTabIndicatorView(int layoutResource) {
		return inflater.inflate(layoutResource,null);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
    }  

	
	/**
	 * 主动触发打开搜索框的处理
	 */
	public boolean onSearchRequested() {
		startSearch(null, true, null, false);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isFirst) {
			isFirst = false;
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通过消息控制进度条
			if (msg.what == 1) {
				//通过消息改变进程条  
				int index = msg.getData().getInt("index");  
	        	int len = msg.getData().getInt("step");  
	        	int fileLength  = msg.getData().getInt("fileLength");  
	        	if(process != null){
	        		process.setVisibility(View.VISIBLE);
		        	process.setMax(fileLength);
					if (index == 0) {
						count1 = len;
					}
					if (index == 1) {
						count2 = len;
					}
					if (index == 2) {
						count3 = len;
					}
					count = count1 + count2 + count3;
					process.setProgress(count);
	        	}
				
				// 下载完成后,显示安装选项
				if (count >= fileLength) {
					// 执行安装
					DeviceInfoUtil.installFuction(MainActivity.this,confirmBtn);
				}
			}
		}
	};
	
	public void startUpPublishWhisperLibrary() {
		Intent i = new Intent();
		UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
		WhisperPublishNeedParams whisperPublishNeedParams = new WhisperPublishNeedParams();
		whisperPublishNeedParams.setTtfLocalSavePath(Global.CACHE_DIR);
		whisperPublishNeedParams.setSaveTempPicPath(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH);
		whisperPublishNeedParams.setSaveWaitUploadPicPath(Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH);
		whisperPublishNeedParams.setProjectDataInterfaceUrl(RequestClient.getBaseDataInterfaceUrl());
		whisperPublishNeedParams.setProjectImgInterfaceUrl(RequestClient.getBaseImgInterfaceUrl());
		whisperPublishNeedParams.setLoadMatchPicRequestType("F00.00.01.94");
		// 拼在请求url后的参数
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("token", prefUtil.getSpUserAccessToken());
		urlParams.put("src",  ChannelCode.getChannelCode(getApplicationContext()));
		urlParams.put("type", "3");
		urlParams.put("version", StringUtil.getVersionName(getApplicationContext()));
		whisperPublishNeedParams.setPostUrlParams(urlParams);

		i.putExtra("whisper_publish_need_params", whisperPublishNeedParams);
		i.setClass(this, WhisperPublishActivityNew.class);
		startActivity(i);
	}

}
