package com.fendetra.shaking.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.vo.focusvo.FocusTrendsVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现TAB -> 关注 -> 动态  界面
 */
public class MainDiscoverFocusTrendsFragment extends RefreshingListBaseFragment implements FocusItemUtil.FocusItemUtilDelegate {
	public static final int REQUEST_SCAN_WHISPER_PHOTO = 3;
	private FocusItemUtil focusItemUtil;
	private ArrayList<FocusTrendsVo> voList = new ArrayList<FocusTrendsVo>();
	private int showIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		focusItemUtil = new FocusItemUtil(getActivity(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void updateFragment() {
		reloadFragmentListData();
	}
	
	@Override
	public View getFragmentView() {
		containerView = (LinearLayout)this.inflater.inflate(R.layout.fragment_common_list_container, null);
		return containerView;
	}


	@Override
	public void addCustomListViewToContainer(View listView) {
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	private final int TYPE_COUNTS = 2;
	private final int TYPE_PUBLISH = 0;
	private final int TYPE_COMMENT = 1;
	@Override
	public int getCustomListViewItemType(int position) {
		FocusTrendsVo vo = voList.get(position);
		//基于type字段判断
		int type = TYPE_PUBLISH;
		switch (vo.getType()) {
			case 6:
			case 7:
				type = TYPE_COMMENT;
				break;
			default:
				break;
		}
		return type;
	}

	@Override
	public int getCustomListViewTypeCount() {
		return TYPE_COUNTS;
	}

	@Override
	public View getCustomCovertView(int position) {
		View convertView = null;
		int type = getCustomListViewItemType(position);
		if (convertView == null) {
			switch (type) {
				case TYPE_PUBLISH:
					convertView = focusItemUtil.getWhisperPublishView();
					break;
				case TYPE_COMMENT:
					convertView = focusItemUtil.getWhipserOperationView();
					break;
				default:
					break;
			}
		}
		return convertView;
	}

	@Override
	public void initCustomCovertView(View convertView, int position) {
		FocusTrendsVo vo = voList.get(position);
		int type = getCustomListViewItemType(position);
		switch (type) {
			case TYPE_PUBLISH:
				focusItemUtil.initWhisperPublishView(convertView, vo, position);
				break;
			case TYPE_COMMENT:
				focusItemUtil.initWhipserOperationView(convertView, vo, position);
				break;
			default:
				break;
		}
	}

	@Override
	public String getCustomRequestType() {
		return "F00.00.01.91";
	}

	@Override
	public HashMap<String, String> getCustomRequestBodyMap() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		if (!isListViewRefreshing()) {
			String lastid = "";
			if (voList != null && voList.size() > 0) {
				lastid = String.valueOf(voList.get(voList.size() - 1).getId());
			}
			bodyMap.put("lastid", lastid);
		}
		return bodyMap;
	}

	@Override
	public List getViewListData() {
		return voList;
	}

	@Override
	public void praiseWhisperPhotoCallBack() {
		updateListView();
	}

	@Override
	public void startShowUserWhisper(int index, boolean isShowCommentList) {
		ArrayList<WhisperHomePhotoVo> whList = new ArrayList<WhisperHomePhotoVo>();
		WhisperHomePhotoVo wh = generateWhisperVo(voList.get(index));
		whList.add(wh);
		showIndex = index;
		Intent intent = new Intent();
		intent.setClass(context, WhisperDetailListCommonActivity.class);
		intent.putParcelableArrayListExtra("whisperList", whList);
		intent.putExtra("isStartCommentList", isShowCommentList);
		startActivityForResult(intent, REQUEST_SCAN_WHISPER_PHOTO);
	}

	private WhisperHomePhotoVo generateWhisperVo(FocusTrendsVo vo) {
		WhisperHomePhotoVo wh = new WhisperHomePhotoVo();
		wh.setUserid(vo.getWuid());
		wh.setId(vo.getWid());
		wh.setPhoto(vo.getWphoto());
		wh.setUrl(vo.getUrl());
		wh.setNickname(vo.getWnickname());
		//状态直接设置为1
		wh.setStatus("1");
		wh.setContent(vo.getWcontent());
		wh.setCreatetime(vo.getWcreatetime());
		wh.setOpt1(vo.getOpt1());
		wh.setOpt2(vo.getOpt2());
		wh.setOpt3(vo.getOpt3());
		wh.setMyopt1(vo.getMyopt1());
		wh.setMyopt2(vo.getMyopt2());
		wh.setMyopt3(vo.getMyopt3());
		return wh;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN_WHISPER_PHOTO && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				ArrayList<WhisperHomePhotoVo> photoList = data.getParcelableArrayListExtra("whisperList");
				updateWhisperPraiseAndCommenInfo(photoList.get(0), showIndex);
				updateListView();
			}
		}
	}
	
	private void updateWhisperPraiseAndCommenInfo(WhisperHomePhotoVo wh, int position) {
		FocusTrendsVo vo = voList.get(position);
		if (vo != null && wh != null) {
			vo.setOpt1(wh.getOpt1());
			vo.setOpt2(wh.getOpt2());
			vo.setOpt3(wh.getOpt3());
			vo.setMyopt1(wh.getMyopt1());
			vo.setMyopt2(wh.getMyopt2());
			vo.setMyopt3(wh.getMyopt3());
		}
	}
}
