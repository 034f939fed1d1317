/*
 * Shows the hot photo list two photos per row by filling in the overridden hooks of
 * RefreshingListBaseFragment: the request type and body, the list data, and the creation and
 * binding of row views. Cell sizes are worked out from the screen width in onCreate before any row
 * is built. Tapping a photo opens a detail activity with the whole list and the photo's index, and
 * the list that comes back replaces matching entries by id before the list view jumps to the
 * matching row. updateFragment is the entry point MainDiscoverFragment uses to reload the data.
 */
package com.fendetra.shaking.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainDiscoverHotFragment extends RefreshingListBaseFragment {

	public static final int REQUEST_SCAN_WHISPER_PHOTO = 3;
	
	/**照片数据列表*/
	private ArrayList<WhisperHomePhotoVo> voList = new ArrayList<WhisperHomePhotoVo>();
	
	/**
	 * Number of cells per row; both row creation and row binding use it to map list rows to photo
	 * indexes.
	 */
	private int column = 2;
	
	private DisplayImageOptions whisperSmallPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.whisper_default_small_bg);

	/**
	 * Image height is the cell width times this value.
	 */
	private float ratio = 1.2f;
	
	private int WHISPER_IMG_PADDING;
	
	private int WHISPER_DOUBLE_COLUMN_IMG_SIZE;
	
	private int WHISPER_DOUBLE_COLUMN_BOTTOM_HEIGHT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources re = getResources();
		DisplayMetrics metrics = re.getDisplayMetrics();
		int width = metrics.widthPixels;
		
		WHISPER_IMG_PADDING = re.getDimensionPixelSize(R.dimen.whisper_img_padding);
		
		// Three paddings cover each cell's left margin plus the right edge; e.g. width 1080 and
		// padding 10 give (1080-30)/2 = 525 px, and an image height of (int)(525*1.2) = 630.
		WHISPER_DOUBLE_COLUMN_IMG_SIZE = (width - WHISPER_IMG_PADDING*3)/2;
		WHISPER_DOUBLE_COLUMN_BOTTOM_HEIGHT = re.getDimensionPixelSize(R.dimen.whisper_listview_double_column_bottom_height);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Public entry point called by MainDiscoverFragment when the hot page is shown.
	 */
	public void updateFragment(){
		this.reloadFragmentListData();
	}
	
	/**
	 * 进入用户的照片墙
	 */
	private void startShowUserWhisper(int position){
		Intent intent = new Intent(context, WhisperDetailListCommonActivity.class);
		intent.putExtra("position", position);
		// The whole list and the tapped index go out; the possibly changed list comes back in
		// onActivityResult.
		intent.putParcelableArrayListExtra("whisperList", this.voList);
		this.startActivityForResult(intent, REQUEST_SCAN_WHISPER_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_SCAN_WHISPER_PHOTO){
			// Cancelled results or results without data leave the list as it is.
			if (resultCode == Activity.RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<WhisperHomePhotoVo> photoList = data.getParcelableArrayListExtra("whisperList");
				int position = data.getIntExtra("position", 0);
				this.updateListData(photoList, position);
			}
		}
	}
	
	private int curShowRow = 0;
	
	public void updateListData(ArrayList<WhisperHomePhotoVo> voList,int position){
		// Each returned entry replaces the first local entry with the same id; returned entries
		// with no match are ignored, and local order and size never change.
		for(WhisperHomePhotoVo vo : voList){
			for(int i=0; i<this.voList.size(); i++){
				WhisperHomePhotoVo needUpdateVo = this.voList.get(i);
				if(vo.getId().equals(needUpdateVo.getId())){
					this.voList.set(i, vo);
					break;
				}
			}
		}
		if(this.getListAdapter()!=null){
			this.getListAdapter().notifyDataSetChanged();
			//设置ListView当前位置
			curShowRow = position+1;
			if(curShowRow>0){
				getListView().setSelection(curShowRow % 2 == 0 ? curShowRow / 2 : curShowRow / 2 + 1);
			}else{
				getListView().setSelection(0);
			}
			
		}
	}
	
	/**
	 * 设置listview item的显示单元格,user:对应的列表Vo信息,cell:单元格View,i:当前数据在列表中的位置
	 * */
	private void setWhisperItemDoubleColumnCell(WhisperHomePhotoVo user,RelativeLayout cell,final int i) {
		String url = user.getUrl();

		ImageView userPhoto = (ImageView) cell.findViewById(R.id.user_photo);

		TextView publishTime = (TextView) cell.findViewById(R.id.whisper_publish_time);
		TextView commentNumber = (TextView) cell.findViewById(R.id.whisper_comment_number);
		TextView prisedNumber = (TextView) cell.findViewById(R.id.whisper_prised_number);

		publishTime.setText(UserInfoTrasformUtil.getShowTime(user.getCreatetime(), context));
		commentNumber.setText(user.getOpt3());
		prisedNumber.setText(user.getOpt1());
		
		// Every occurrence of 300_300 in the URL is swapped for 300_400 before loading.
		if(!StringUtil.isEmpty(url) && url.contains("300_300")){
			url = url.replace("300_300", "300_400");
		}

		ImageLoader.getInstance().displayImage(url, userPhoto, whisperSmallPhotoOptions);
		
		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// i is the photo's absolute index in voList, not the row index.
				startShowUserWhisper(i);
			}
		});
		
		// initCustomCovertView hid both cells beforehand, so only cells bound here become visible
		// again.
		cell.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取包含ListView的布局
	 * */
	@Override
	public View getFragmentView(){
		this.containerView = (LinearLayout)inflater.inflate(R.layout.fragment_common_list_container, null);
		return this.containerView;
	}
	
	@Override
	public void addCustomListViewToContainer(View listView){
		// Clearing first keeps a repeated call from stacking a second list view in the container.
		this.containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public View getCustomCovertView(final int position) {
		LinearLayout whisperLayout = new LinearLayout(context);
		whisperLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams whisperLayoutParams = new LinearLayout.LayoutParams(WHISPER_DOUBLE_COLUMN_IMG_SIZE
				,(int)(WHISPER_DOUBLE_COLUMN_IMG_SIZE*ratio)+WHISPER_DOUBLE_COLUMN_BOTTOM_HEIGHT);
		whisperLayoutParams.leftMargin = WHISPER_IMG_PADDING;
		whisperLayoutParams.topMargin = WHISPER_IMG_PADDING;
		
		for(int i=0; i<column; i++){
			RelativeLayout whisperItemCell = (RelativeLayout) inflater.inflate(R.layout.fragment_whisper_listview_item_double_column_cell, null);
			whisperLayout.addView(whisperItemCell, whisperLayoutParams);
			
			RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(WHISPER_DOUBLE_COLUMN_IMG_SIZE
					,(int)(WHISPER_DOUBLE_COLUMN_IMG_SIZE*ratio));
			whisperItemCell.getChildAt(0).setLayoutParams(imgLP);
		}
		return whisperLayout;
	}

	@Override
	public void initCustomCovertView(View convertView, final int position) {
		LinearLayout whisperLayout = (LinearLayout)convertView;
		
		for(int i=0; i<column; i++ ){
			// Hiding every cell first lets a short last row show only what it has; e.g. with 5
			// photos, row 2 gets cstart 4 and cend 6, which is cut to 5, so only cell 0 is filled.
			whisperLayout.getChildAt(i).setVisibility(View.GONE);
		}
		
		int cstart = position*column;
		int cend = (position+1)*column;
		
		if(cend > this.voList.size()){
			cend = this.voList.size();
		}
		
		for(int i=cstart; i<cend; i++){
			WhisperHomePhotoVo user = voList.get(i);
			this.setWhisperItemDoubleColumnCell(user, (RelativeLayout)whisperLayout.getChildAt(i % column), i);
		}
	}

	@Override
	public String getCustomRequestType() {
		return "F00.00.01.67";
	}

	@Override
	public HashMap<String, String> getCustomRequestBodyMap() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		// When not refreshing, the request carries the newid of the last loaded photo, or an empty
		// value if nothing has loaded; a refresh sends an empty body.
		if(!isListViewRefreshing()){
			String lastid = "";
			if(voList!=null && voList.size()>0){
				lastid = voList.get(voList.size()-1).getNewid() ;
			}
			bodyMap.put("lastid", lastid);
		}
		return bodyMap;
	}

	@Override
	public List getViewListData() {
		// Returns the field itself, so this class and the base class work on one list object.
		return this.voList;
	}
}
