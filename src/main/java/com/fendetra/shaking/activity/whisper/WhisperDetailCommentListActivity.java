/*
 * Shows the comment list for one whisper photo, received in the intent under "whisperVo", and lets
 * the user post a comment or reply to a comment. Paging and list display come from
 * RefreshingListBaseActivity, which this class feeds with a request type, page size, body map and
 * row views. Posting goes through CommonInputBar: sendMessage posts a new comment when no row is
 * picked and a reply when one is, and a successful response inserts the entry at the top of the
 * local list and raises the whisper's comment count in opt3. When logged out, the input field and
 * emoji button open a login dialog instead of accepting input. Back finishes with the updated
 * whisper object as the result.
 */
package com.fendetra.shaking.activity.whisper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.RefreshingListBaseActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.userguide.UserLoginDialogWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.DateUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.softkeyboard.CommonInputBar;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.whispervo.WhisperCommentBody;
import com.fendetra.shaking.vo.whispervo.WhisperCommentReplyBody;
import com.fendetra.shaking.vo.whispervo.WhisperCommentReplyVo;
import com.fendetra.shaking.vo.whispervo.WhisperCommentVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.fendetra.shaking.vo.whispervo.WhisperPhotoCommentVo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WhisperDetailCommentListActivity extends RefreshingListBaseActivity implements CommonInputBar.CommonInputBarDelegate{

    private CommonInputBar commonInputBar;
    private DisplayImageOptions userPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
    private WhisperHomePhotoVo vo;
    private LinearLayout activityRootView;
    private UserLoginDialogWrap userLoginDialogWrap;

    /**
     * Created on first use and reused afterwards.
     */
    public UserLoginDialogWrap getUserLoginDialogWrap() {
        if(userLoginDialogWrap == null){
            userLoginDialogWrap = new UserLoginDialogWrap(this);
        }
        return userLoginDialogWrap;
    }

    /**
     * Becomes true once addCustomListViewToContainer has built the input bar; until then onResume
     * must not touch it, and afterwards each resume reapplies the login-dependent input state.
     */
    private boolean isInputBarInited = false;

    @Override
    protected void onResume() {
        super.onResume();
        if(isInputBarInited){
            updateInputBarStatus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is in place before the base setup runs.
        this.NoTopBar();
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if(intent != null){
            // Same key that back() uses to return the object.
            vo = intent.getParcelableExtra("whisperVo");
        }
        // containerView is inherited from the base class and receives the list in
        // addCustomListViewToContainer.
        containerView = (LinearLayout) this.findViewById(R.id.whisper_comment_container);
        activityRootView = (LinearLayout) this.findViewById(R.id.whisper_comment_list_container);
        commonInputBar = new CommonInputBar(this, inflater, activityRootView, this);
        commonInputBar.checkKeyboardHeight();
        loadListData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_whisper_detail_list_comment_layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the keyboard open, Back only closes it and returns without finishing; otherwise
        // back() finishes with a result and the key is also passed on to the base handler.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(commonInputBar.isSoftkeyBoardShowing()){
                commonInputBar.closeSoftInput();
                return false;
            }else{
                back();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void addCustomListViewToContainer(View listView) {
        ((PullToRefreshListView)listView).getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        containerView.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.addView(listView, lp);
        // The input bar is built here, after the list is in place, because setSoftInputListener
        // needs the list view.
        commonInputBar.initChatInputBar();
        commonInputBar.showChatInputBar();
        commonInputBar.setSoftInputListener(((PullToRefreshListView)listView).getRefreshableView());
        isInputBarInited = true;
        // Applies the login state straight away, since onResume skipped it before the bar existed.
        updateInputBarStatus();
    }

    @Override
    public View getCustomCovertView(int position) {
        return inflater.inflate(R.layout.activity_whisper_detail_comment_list_item, null);
    }

    @Override
    public void initCustomCovertView(View convertView, final int position) {
        // The position indexes whisperCommentList, which getViewListData hands to the base list.
        final WhisperPhotoCommentVo vo = whisperCommentList.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    commonInputBar.hideOrShowSoftkeyBoard(position);
            }
        });

        ImageView userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
        TextView nickName = (TextView) convertView.findViewById(R.id.user_nick_name);
        TextView whisperCommmentTime =   (TextView) convertView.findViewById(R.id.whisper_commment_time);
        TextView whisperCommentContent = (TextView) convertView.findViewById(R.id.whisper_comment_content);

        nickName.setText(vo.getNickname());
        whisperCommmentTime.setText(vo.getCreatetime());
        whisperCommentContent.setText(commonInputBar.getReceivedStr(vo.getContent()));

        String url = vo.getPhoto();
        ImageLoader.getInstance().displayImage(url, userPhoto, userPhotoOptions);

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own avatar does nothing; any other user's avatar opens that user's
                // profile.
                String userId = prefUtil.getSpUserAccessId();
                if(!userId.equals(vo.getUserid())){
                    Intent intent=new Intent();
                    intent.setClass(WhisperDetailCommentListActivity.this,OtherUserProfileFragmentActivity.class);
                    intent.putExtra("userId", vo.getUserid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getCustomRequestPageSize() {
        // Rows requested per page by the base loader.
        return 15;
    }

    @Override
    public String getCustomRequestType() {
        // Request type the base loader uses to fetch comments; posting and replying use separate
        // types in sendComment and sendReComment.
        return "F00.00.01.72";
    }

    /**
     * Returns the whisper object, whose opt3 may have been raised by posts made here, to the
     * calling activity.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("whisperVo",vo);
        this.setResult(RESULT_OK,intent);
        this.finish();
    }

    @Override
    public HashMap<String, String> getCustomRequestBodyMap() {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        // The same wuid and wid pair identifies the whisper in the list request and in both post
        // requests.
        bodyMap.put("wuid", vo.getUserid());
        bodyMap.put("wid", vo.getId());
        return bodyMap;
    }

    @Override
    public List getViewListData() {
        return whisperCommentList;
    }

    @Override
    public boolean isShowEmpty() {
        return false;
    }

    /**
     * Newest entries are inserted at index 0 by addCommentToLocalList.
     */
    private ArrayList<WhisperPhotoCommentVo> whisperCommentList = new ArrayList<WhisperPhotoCommentVo>();

    @Override
    public View getCurrentFocusView() {
        return this.getCurrentFocus();
    }

    @Override
    public void sendMessage(String msgContent) {
        // A curReindex of -1 means no row is picked, so the text becomes a top-level comment; any
        // other value is the row being replied to.
        if(curReindex == -1){
            sendComment(msgContent);
        }else{
            sendReComment(msgContent);
        }

    }

    @Override
    public void listViewItemClickCallBack(int listViewPosition) {
        WhisperPhotoCommentVo vo = whisperCommentList.get(listViewPosition);
        // Remembers the picked row for sendMessage and shows "@nickname" as the hint.
        curReindex = listViewPosition;
        commonInputBar.getMsgContentEdit().setHint("@" + vo.getNickname());
    }

    @Override
    public void initChatInputBarEnd() {

    }

    @Override
    public void setInputBoxClickListenerEnd() {

    }

    private void updateInputBarStatus(){
        // Logged in: the field takes focus and input normally. Logged out: taps on the field or
        // emoji button open the login dialog.
        boolean isLogin = prefUtil.isLogin();
        if(isLogin){
            EditText msgContentEdit = commonInputBar.getMsgContentEdit();
            msgContentEdit.setClickable(true);
            msgContentEdit.setFocusable(true);
            msgContentEdit.setFocusableInTouchMode(true);
            enableMsgContentEditInput();
            enableEmojBtnResponseInput();
        }else{
            disableMsgContentEditInput();
            disableEmojBtnResponseInput();
        }
    }

    private void enableMsgContentEditInput(){
       commonInputBar.enableMsgContentEditClick();
    }
    private void disableMsgContentEditInput(){
        EditText msgContentEdit = commonInputBar.getMsgContentEdit();
        setEditClickable(msgContentEdit);
        msgContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_whisper_comment_msg);
            }
        });
    }


    private void enableEmojBtnResponseInput(){
        commonInputBar.enableButtonEmoji();
    }
    private void disableEmojBtnResponseInput(){
        commonInputBar.getButtonEmoji().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_whisper_comment_msg);
            }
        });
    }

    /**
     * Clickable but not focusable, so a tap reaches the click listener without giving the field
     * focus or starting text input.
     */
    private void setEditClickable(EditText msgContentEdit){
        msgContentEdit.setClickable(true);
        msgContentEdit.setFocusable(false);
    }

    private void sendComment(String content){
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("wuid", vo.getUserid());
        bodyMap.put("wid", vo.getId());
        bodyMap.put("type","3");
        bodyMap.put("content", content);

        // The response is handled by SendCommentRequestWrapDelegateImpl.
        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context, "F00.00.01.69", bodyMap, R.string.activity_other_user_detail_dialog_load_tip, new SendCommentRequestWrapDelegateImpl());
        commonRequestWrap.postCommonRequest();
    }

    private void setInputBoxEmpty(){
        commonInputBar.getMsgContentEdit().setText("");
    }

    /**
     * The server response carries no display fields, so name, photo and time come from local
     * prefs. Inserting at 0 puts the newest entry on top, and moves the picked row down one.
     */
    private void addCommentToLocalList(WhisperPhotoCommentVo vo){
        String userName = prefUtil.getSpUserName();
        vo.setNickname(userName);
        String userPhoto = prefUtil.getSpUserPhotoUrl();
        vo.setPhoto(userPhoto);
        String createTime = DateUtil.formatGameDiscussDate(new Date());
        vo.setCreatetime(createTime);

        whisperCommentList.add(0, vo);
        // For example, a reply target at index 2 sits at index 3 after the insert, and curReindex
        // follows it there.
        if(curReindex != -1) curReindex++;
        updateListView();
    }

    private void increaseOptCount(){
        // opt3 holds the comment count as text: "4" becomes "5", empty becomes "1", and text that
        // does not parse becomes "0" because optCount stays at its initial value.
        String opt = vo.getOpt3();
        if(!StringUtil.isEmpty(opt)){
            int optCount = 0;
            try {
                optCount = Integer.parseInt(opt) + 1;
            } catch (Exception e) {
            }
            vo.setOpt3(String.valueOf(optCount));
        }else{
            vo.setOpt3("1");
        }
    }

    /**
     * -1 while no row is picked for a reply.
     */
    private int curReindex = -1;
    /**
     * Kept in a field so the reply success handler can add the same text to the local list.
     */
    private String reContent;
    private void sendReComment(String content){

        WhisperPhotoCommentVo whisperPhotoCommentVo = whisperCommentList.get(curReindex);
        // For example, replying "hi" to a user named Ann sends "@Ann : hi".
        reContent = "@" + whisperPhotoCommentVo.getNickname() + " : " +content;

        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("wuid", vo.getUserid());
        bodyMap.put("wid", vo.getId());
        bodyMap.put("content", reContent);
        // did and duid identify the comment being replied to and its author.
        bodyMap.put("did",whisperPhotoCommentVo.getId());
        bodyMap.put("duid",whisperPhotoCommentVo.getUserid());

        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context, "F00.00.01.78", bodyMap, R.string.activity_other_user_detail_dialog_load_tip, new ReplyCommentRequestWrapDelegateImpl());
        commonRequestWrap.postCommonRequest();
    }

    private class SendCommentRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{

        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            // The response is cast to WhisperCommentBody to read the created comment.
            WhisperCommentVo whisperCommentVo = ((WhisperCommentBody)resultBody).getBody();

            // The input is cleared and the count raised even when the body is null; only the local
            // insert depends on it.
            setInputBoxEmpty();

            if(whisperCommentVo != null){
                WhisperPhotoCommentVo vo = new WhisperPhotoCommentVo(whisperCommentVo.getId(), whisperCommentVo.getUserid(), whisperCommentVo.getContent());
                addCommentToLocalList(vo);
            }

            increaseOptCount();
        }
    }

    private class ReplyCommentRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{

        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            WhisperCommentReplyVo whisperCommentReplyVo = ((WhisperCommentReplyBody)resultBody).getBody();

            setInputBoxEmpty();

            if(whisperCommentReplyVo != null){
                // The local entry takes its id and user id from the response's did and duid, and
                // its text from reContent rather than from the response.
                WhisperPhotoCommentVo vo = new WhisperPhotoCommentVo(whisperCommentReplyVo.getDid(), whisperCommentReplyVo.getDuid(),reContent);
                addCommentToLocalList(vo);
            }

            increaseOptCount();
        }
    }



}
