/*
 * Shows one theme as a header (cover image, title, description, share button) above a list whose
 * rows each hold three photo tiles, paged from the server through the refreshing-list base class.
 * onCreate reads the theme id and header values from the intent, sizes the tiles and starts the
 * first load. The overrides give the request type and body, merge each response into the flat
 * photo list and build the rows from it. The publish button checks login, offers album or camera,
 * and onActivityResult forwards the chosen image to the theme publish screen. Tapping a tile opens
 * the detail list, which can hand back a replacement photo list.
 */
package com.fendetra.shaking.activity.theme;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.RefreshingListBaseActivity;
import com.fendetra.shaking.activity.userguide.UserLoginDialogWrap;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.ShareDialog;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.themevo.ThemeDetailListVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.garrilix.androidwhipserpublish.WhisperThemePublishActivity;
import com.garrilix.androidwhipserpublish.vo.WhisperPublishNeedParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主题详情页面
 *
 */
public class ThemeDetailActivity extends RefreshingListBaseActivity implements ShareDialog.ShareCallBack { 
	
	/**
	 * Flat list of photos in server order; row n shows entries n*column to n*column+column-1, and
	 * the list is replaced wholesale when the detail screen returns one.
	 */
	private ArrayList<WhisperHomePhotoVo> themeDetailList = new ArrayList<WhisperHomePhotoVo>();
	
	/*选择图片对话框相关*/
	private TextView tv_album;
	private TextView tv_take;
	private TextView tv_cancel;
	private AlertDialog dialog;
	/**
	 * Request codes told apart in onActivityResult; they must stay distinct from each other and
	 * from codes the share dialog's handler receives.
	 */
	private final static int REQUEST_CODE_PICK_PHOTO_FROM_CAMERA = 0 ; 
	private final static int REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS = 1;
	
	private final static int REQUEST_SCAN_WHISPER_PHOTO = 4;
	
	/*传递过来的参数*/
	private String sid=null;
	private String headImgUrl;
	/**
	 * Replaced in onCreate by the "title" extra, which is null when the extra is absent;
	 * updateHeaderView skips null values.
	 */
	private String title="主题详情";
	private String themeInfo;
	
	/**
	 * Tile width, row count and each row's slice of the list are all derived from this.
	 */
	private int column=3;/*一行3个*/
	
	private int picWitdh;
	private int picHeight;
	private LinearLayout.LayoutParams imgLp;
	
	private UserLoginDialogWrap userLoginDialogWrap;
	
	private ShareDialog shareDialog;
	
	@Override
	protected String getViewTitle() {
		return "主题详情";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_theme;
	}

	private DisplayImageOptions themeListItemViewPhotoOptions = 
			ImageLoadingConfig.generateDisplayImageOptions(R.drawable.theme_second_list_default_small_bg);
	
	/**
	 * Created lazily on the first publish attempt made without a login.
	 */
	public UserLoginDialogWrap getUserLoginDialogWrap(){
		if(userLoginDialogWrap == null){
			userLoginDialogWrap = new UserLoginDialogWrap(this);
		}
		return userLoginDialogWrap;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		containerView = (LinearLayout) findViewById(R.id.container);
		
		Intent resultIntent = getIntent();
		if(resultIntent!=null){
			sid = resultIntent.getStringExtra("sid");
			title = resultIntent.getStringExtra("title");
			headImgUrl = resultIntent.getStringExtra("headimg");
			themeInfo = resultIntent.getStringExtra("themeInfo");
			
		}
		
		/*初始化item页面的图片相关参数*/
		int imgPadding = Global.SCREEN_WIDTH*10/640;
		// Integer math scaled from a 640-wide design: at 640 px the padding is 10, width
		// (640-40)/3 = 200 and height 270; at 1080 px the padding is 16, width 1016/3 = 338 and
		// height 455.
		picWitdh = (Global.SCREEN_WIDTH-(column+1)*imgPadding)/column;
		picHeight = Global.SCREEN_WIDTH*270/640;/*高度是固定的*/
		imgLp = new LinearLayout.LayoutParams(picWitdh,picHeight);
		imgLp.topMargin = imgPadding;
		// Each tile gets only a left and top margin, so column+1 paddings in the width formula
		// cover three left margins plus the gap at the right edge.
		imgLp.leftMargin = imgPadding;
		 
		
		// The theme id goes into every request body, the publish parameters and the share link, so
		// the screen closes without loading when it is missing.
		if(sid==null){
			finish();
		}
		else{
			initTitleView();
			loadListData();
		}
	}

	private void initTitleView(){
		// Publishing needs a login: logged-in users get the image source dialog, others get the
		// login dialog.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isLogin = prefUtil.isLogin();
				if(isLogin){
					showSelectDialog();
				}
				else{
					getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_theme_whisper_publish_msg);
				}
			}
		});
	}
	
	/**
	 * Runs when the list is attached and again after each page arrives, so the click listener is
	 * set again each time; null title or description leaves the earlier text in place.
	 */
	private void updateHeaderView(){
		View headView = getListHeaderView();
		if(headView!=null){
			ImageView headImg = (ImageView) headView.findViewById(R.id.head_img_view);
			TextView titleView = (TextView) headView.findViewById(R.id.title);
			TextView infoView = (TextView) headView.findViewById(R.id.theme_info);
			ImageView shareImg = (ImageView) headView.findViewById(R.id.share_img);
			shareImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
			if(title!=null)
				titleView.setText(title);
			if(themeInfo!=null)
				infoView.setText(themeInfo);
			
			// The cover height is 360/640 of the screen width, e.g. 360 px on a 640 px screen.
			headImg.setLayoutParams( new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Global.SCREEN_WIDTH*360/640));
			
			if(!StringUtil.isEmpty(headImgUrl)){
				ImageLoadingConfig.displayImage(headImgUrl, headImg,R.drawable.theme_second_list_default_big_bg);
			}
		}
	}
	
	/**
	 * The dialog is kept in a field so each option's click handler can dismiss it before acting.
	 */
	private void showSelectDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.upload_whisper_photo_dialog, null);
		((TextView)view.findViewById(R.id.title)).setText("选择一张符合主题的图片");
		tv_album = (TextView) view.findViewById(R.id.tv_album);
		tv_take = (TextView) view.findViewById(R.id.tv_take);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		tv_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent pickPhoto = new Intent(Intent.ACTION_PICK,null);
				pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickPhoto, REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS);
			}
		});
		
		tv_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The camera writes to the same temp path that generatePublishRequestVo passes as
				// the save-temp-picture path, so the camera result needs no returned data.
				File newfile = new File(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH);
				try{
					newfile.createNewFile();
				}
				catch(IOException exp){
				}
				Uri outputFileUri = Uri.fromFile(newfile);
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(cameraIntent, REQUEST_CODE_PICK_PHOTO_FROM_CAMERA);
			}
		});		
		dialog= builder.create();
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// The custom view replaces the window content only after show(), and the window is moved
		// to the bottom.
		dialog.getWindow().setContentView(view);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS){
			if(resultCode == RESULT_OK) {  
				Uri uri = data.getData();  
				 String[] proj = {MediaStore.Images.Media.DATA};
				 // Resolves the picked content URI to a file path through the media DATA column; a
				 // null cursor, or a missing column or row that throws, ends in the same toast.
				 Cursor cursor = managedQuery(uri, proj, null, null, null);
				 if (cursor!=null) {
					try{
						int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String img_path= cursor.getString(actual_image_column_index);
						 
						Intent i= new Intent();
						WhisperPublishNeedParams whisperPublishNeedParams = generatePublishRequestVo();
						whisperPublishNeedParams.setImgPath(img_path);
						
						i.putExtra("whisper_publish_need_params", whisperPublishNeedParams);
						i.setClass(ThemeDetailActivity.this, WhisperThemePublishActivity.class);
						startActivity(i);
					}
					catch(Exception exp){
						Toast.makeText(this,"请选择系统相册图片",Toast.LENGTH_SHORT).show();
					}
				 }else{
					 Toast.makeText(this,"请选择系统相册图片",Toast.LENGTH_SHORT).show();
				 }
			 }
		}else if(requestCode == REQUEST_CODE_PICK_PHOTO_FROM_CAMERA){/*拍照，进入发布页面*/
			// No image path is set here; the parameters carry the temp file path the camera wrote
			// to.
			if(resultCode==RESULT_OK){
				Intent i = new Intent();
		        i.putExtra("whisper_publish_need_params", generatePublishRequestVo());
		        i.setClass(ThemeDetailActivity.this, WhisperThemePublishActivity.class);
		        startActivity(i);
			}
		}else if(requestCode==REQUEST_SCAN_WHISPER_PHOTO){
			// The detail screen returns its possibly changed list, which replaces this one and
			// redraws the rows.
			if(resultCode==RESULT_OK&&data!=null){
				ArrayList<WhisperHomePhotoVo> photoList = data.getParcelableArrayListExtra("whisperList");
				themeDetailList = photoList;
				updateListView();
			}
		}
		// Every result is also passed on to the share dialog, but only once share() has created
		// one.
		if(shareDialog!=null)
			shareDialog.initActivityResultSsoHandler(requestCode, resultCode, data);
	}
		
	private WhisperPublishNeedParams generatePublishRequestVo(){
		WhisperPublishNeedParams whisperPublishNeedParams = new WhisperPublishNeedParams();
        /*发布所必须的数据*/
        whisperPublishNeedParams.setTtfLocalSavePath(Global.CACHE_DIR);
        /*更改字号的模版图片地址，保存临时图片*/
        whisperPublishNeedParams.setSaveTempPicPath(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH);
        /*等待上传的图片地址*/
        whisperPublishNeedParams.setSaveWaitUploadPicPath(Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH);
        
        whisperPublishNeedParams.setProjectImgInterfaceUrl(RequestClient.getBaseImgInterfaceUrl());
        
        HashMap<String, String> urlParams = generatePublishWhisperRequestParams();
    	whisperPublishNeedParams.setPostUrlParams(urlParams);
    	
		return whisperPublishNeedParams;
	}
	
	/**
	 * Query parameters for the publish request: user token, channel code, app version, the theme
	 * id and a fixed type value.
	 */
	private HashMap<String, String> generatePublishWhisperRequestParams(){
    	HashMap<String, String> urlParams = new HashMap<String,String>();
    	urlParams.put("token", prefUtil.getSpUserAccessToken());
    	urlParams.put("src", ChannelCode.getChannelCode(getApplicationContext()));
    	urlParams.put("type", "3");
    	urlParams.put("version", StringUtil.getVersionName(getApplicationContext()));
    	urlParams.put("subjectid", sid);
		return urlParams;
	}
	
	/**
	 * 分享
	 */
	private void share(){
		String contentUrl = RequestClient.getBaseShareInterfaceUrl() + "/youyou/subject.jsp?id=" + sid;

		String shareStr = "";
		// A description longer than 20 characters is cut to 20: 25 characters give the first 20
		// plus "..." and the suffix; 10 characters give all 10 plus "..." and the suffix. An empty
		// description leaves the share text empty.
		if(!StringUtil.isEmpty(themeInfo)){
			StringBuilder shareContent =new StringBuilder();
			if(themeInfo.length()>20){
				shareContent.append(themeInfo.substring(0, 20));
			}
			else{
				shareContent.append(themeInfo);
			}
			shareContent.append("...").append("来自悠悠");
			shareStr = shareContent.toString();
		}
		
		shareDialog = new ShareDialog(this,this,contentUrl,title,shareStr,headImgUrl);
		shareDialog.show();
	}

	@Override
	public void shareSuccess() {
		
	}
	
	/*列表底部添加底部padding*/
	private void addListViewBottomPadding(){
		// The tag check stops a second padding footer from being added if the list is attached
		// again.
		if(getListView().findViewWithTag("list_bottom_padding_view")==null){
			View paddingView = new View(this);
			paddingView.setTag("list_bottom_padding_view");
			int imgPadding = Global.SCREEN_WIDTH*10/640;
			paddingView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,imgPadding));
			getListView().addFooterView(paddingView);
		}
	}
	
	@Override
	public void addCustomListViewToContainer(View listView){
		
		// The header is tagged so getListHeaderView can find it, and it is added before
		// updateHeaderView runs so that lookup succeeds.
		View headView = inflater.inflate(R.layout.activity_theme_listview_head, null);
		headView.setTag(getListHeaderViewTag());
		((PullToRefreshListView)listView).getRefreshableView().addHeaderView(headView);
		
		updateHeaderView();
		addListViewBottomPadding();
		
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public View getCustomCovertView(int position) {
		// One row holds column image views, all sharing the precomputed size and margins.
		LinearLayout itemLayout = new LinearLayout(this);
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		ImageView imgView;
		for(int i=0;i<column;i++){
			imgView = new ImageView(this);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setLayoutParams(imgLp);
			itemLayout.addView(imgView);
		}
		return itemLayout;
	}

	@Override
	public void initCustomCovertView(View convertView, int position) {
		LinearLayout itemLayout = (LinearLayout) convertView;
		// Every tile is hidden first so a recycled row reused for a short last row shows no stale
		// tiles.
		for(int i=0;i<itemLayout.getChildCount();i++){
			itemLayout.getChildAt(i).setVisibility(View.GONE);
		}
		
		int cstart = position*column;
		int cend = (position+1)*column;
		// Clamps the last row: with 7 photos, row 2 covers 6 to 9, cut to 6 to 7, so only one tile
		// is shown.
		if(cend>themeDetailList.size())
			cend = themeDetailList.size();
		
		ImageView img;
		for(int i=cstart;i<cend;i++){
			final WhisperHomePhotoVo vo = themeDetailList.get(i);
			img = (ImageView)itemLayout.getChildAt(i-cstart);
			img.setVisibility(View.VISIBLE);
			
			if(!StringUtil.isEmpty(vo.getUrl()))
				ImageLoader.getInstance().displayImage(vo.getUrl(), img, themeListItemViewPhotoOptions);
			
			// The captured index points into the flat list, not the row, so the detail screen
			// opens at that photo.
			final int index = i;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startWhisperDetail(index);
				}
			});
			
		}
	}
	
	private void startWhisperDetail(int position){
		Intent intent = new Intent(this,WhisperDetailListCommonActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("subTitle", themeInfo);
		// The whole list goes along, and the detail screen can return it under the same key for
		// REQUEST_SCAN_WHISPER_PHOTO.
		intent.putParcelableArrayListExtra("whisperList", themeDetailList);
		startActivityForResult(intent,REQUEST_SCAN_WHISPER_PHOTO);
	}
	
	@Override
	public String getCustomRequestType() {
		return "F00.00.01.80";
	}

	@Override
	public HashMap<String, String> getCustomRequestBodyMap() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("sid", sid);
		// A refresh sends only the theme id; loading more also sends the id of the last loaded
		// photo, or "" when none are loaded. After addAll's remapping that id is the wid value.
		if(!isListViewRefreshing()){
			String lastid = "";
			if(themeDetailList!=null&&themeDetailList.size()>0){
				lastid = themeDetailList.get(themeDetailList.size()-1).getId();
			}
			bodyMap.put("lastid", lastid);
		}
		return bodyMap;
	}

	@Override
	public List getViewListData() {
		return themeDetailList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(ResponseBodyBase resultBody) {
		ThemeDetailListVo themeDetailListVo  = (ThemeDetailListVo) resultBody.getBody();

		// The header values are overwritten from every page, so server values replace the intent
		// extras after the first load.
		this.title = themeDetailListVo.getTitle();
		this.themeInfo = themeDetailListVo.getContent();
		this.headImgUrl = themeDetailListVo.getUrl();
		
		updateHeaderView();
		
		ArrayList<WhisperHomePhotoVo> newThemeDetailList = themeDetailListVo.getDetail();
		
		// An empty or missing page leaves the list unchanged, even on refresh, so old items stay
		// when a refresh returns nothing.
		if(newThemeDetailList!=null&&newThemeDetailList.size()>0){
			if(isListViewRefreshing()){
				themeDetailList.clear();
			}
			// All three ids are read before any is set because setId overwrites id: id takes wid,
			// userid takes wuid, and the old id is kept as newid.
			for(WhisperHomePhotoVo vo:newThemeDetailList){
				String vid = vo.getId();
				String wid = vo.getWid();
				String wuid = vo.getWuid();
				vo.setId(wid);
				vo.setUserid(wuid);
				vo.setNewid(vid);
			}
			themeDetailList.addAll(newThemeDetailList);
		}
	}

	@Override
	public int getCustomListCount() {
		// Rows are the ceiling of photos/column: 7 photos give 3 rows, 6 give 2 and 0 give 0.
		return themeDetailList.size()==0?0:themeDetailList.size()%column==0?themeDetailList.size()/column:themeDetailList.size()/column+1;
	}

	@Override
	public boolean isShowEmpty() {
		return false;
	}
}
