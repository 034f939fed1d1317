/*
 * Shows another user's profile. It reads a user id and a list position from the fragment
 * arguments. Once the activity is created it posts a details request, and on success it fills the
 * list header and loads the list. The follow state lives in userVo's contact field ("0", "1" or
 * "2"), and focusPersonCallback updates it, redraws the follow button and updates any stored
 * friend record. What the say-hello button does depends on login, the other user's refuse flag and
 * the local chat status. activityFinish hands the position and follow state back to the host.
 */
package com.fendetra.shaking.activity.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.ChatActivity;
import com.fendetra.shaking.activity.chat.WrapParams;
import com.fendetra.shaking.activity.discover.FocusPersonWrap;
import com.fendetra.shaking.activity.fragment.UserProfileBaseFragment;
import com.fendetra.shaking.activity.userguide.UserLoginDialogWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserChatRefuseUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.OtherUserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.OtherUserBody;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.focusvo.FocusActionVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看他人信息
 *
 */
public class OtherUserProfileFragment extends UserProfileBaseFragment implements FocusPersonWrap.FocusPersonInterface, UserChatRefuseUtil.UserChatRefuseUtilDelegate {
    
    /**
     * Request code for ChatActivity; onActivityResult uses it to copy the black and report flags
     * back into userVo.
     */
    private static final int REQUEST_CHAT_VIEW = 5;

    /**
     * Created lazily by getUserLoginDialogWrap, so every login prompt reuses one instance.
     */
    private UserLoginDialogWrap userLoginDialogWrap;
    
    private LinearLayout focusLL;
    private ImageView focusIcon;
    private TextView focusTextView;
    
    /**
     * Row position in the calling list, or -1 when the argument is absent; it is sent back in the
     * result intent.
     */
    private int focusPersonPosition;
    /**
     * Null until the details request succeeds; setFocusBg, startChatView and the click listeners
     * dereference it without a null check.
     */
    private OtherUserVo userVo;
    
    /**
     * Created in onCreate, with this fragment as the receiver of focusPersonCallback.
     */
    private FocusPersonWrap focusPersonUtil;
    
    /**
     * Created on the first call to setRefuseChatStatus; this fragment receives its callbacks.
     */
    private UserChatRefuseUtil userChatRefuseUtil;
    private AlertDialog dialog;
    
    /**
     * Set in onAttach only when the host implements the delegate, otherwise null.
     */
    OtherDetailFragmentDelegate mCallback;
    
    public interface OtherDetailFragmentDelegate{
        /**
         * 返回函数
         */
        public void activityBack();
    }
    
    public UserLoginDialogWrap getUserLoginDialogWrap() {
        if(userLoginDialogWrap == null){
            userLoginDialogWrap = new UserLoginDialogWrap(getActivity());
        }
        return userLoginDialogWrap;
    }

    /**
     * Called from the host's finish(). If userVo is null or contact is not numeric, the parse
     * throws and "ifFocus" is left out, so the caller then sees only "position". The result code
     * is 100, not RESULT_OK.
     */
    public void activityFinish(Activity activity){
        Intent intent = new Intent();
        intent.putExtra("position", focusPersonPosition);
        try{
            intent.putExtra("ifFocus", Integer.parseInt(userVo.getContact()));
        }catch(Exception e){
            
        }
        activity.setResult(100, intent);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keep a reference to the container activity if it implements
        // the callback interface
        try {
            // If the host does not implement the delegate, only the stack trace is logged and
            // mCallback stays null; the back button checks for that.
            mCallback = (OtherDetailFragmentDelegate) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container activity passes its intent extras here, so "userId" and "position" come
        // from the starting intent.
        Bundle bundle = getArguments();
        if(bundle!=null){
            this.userId = bundle.getString("userId");
            this.focusPersonPosition = bundle.getInt("position", -1);
        }
        focusPersonUtil = new FocusPersonWrap(context, this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and its header must exist before the request, because the success handler fills
        // the header and refreshes the adapter.
        this.initListView();
        this.loadUserDetailInfo();
    }
    
    

    @Override
    public View getUserProfileView() {
        // The back button is optional in the layout; a click is forwarded to the host only when
        // mCallback is set.
        View mainView = inflater.inflate(R.layout.activity_other_user_profile_view, null);
        ImageButton backBtn = (ImageButton) mainView.findViewById(R.id.back_btn);
        if(backBtn != null){
            backBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.activityBack();
                    }
                }
            });
        }
        return mainView;
    }
    
    @Override
    public View getUserProfileHeadView() {
        return inflater.inflate(R.layout.activity_other_user_profile_head_view, null);
    }
    
    @Override
    public View getCustomEmptyFooterView() {
        // The text is chosen by sex: "1" uses the _with_female string and "2" the _with_man
        // string. If userVo is set but sex is neither, the layout's own text stays.
        View emptyView = inflater.inflate(R.layout.common_paging_load_empty_view, null);
        TextView tipText = (TextView)emptyView.findViewById(R.id.empty_tip_text);
        if(this.userVo != null){
            if(("1").equals(userVo.getSex())){
                tipText.setText(R.string.fragment_other_user_profile_no_whispers_with_female);
            }else if(("2").equals(userVo.getSex())){
                tipText.setText(R.string.fragment_other_user_profile_no_whispers_with_man);
            }
        }else{
            tipText.setText(R.string.fragment_other_user_profile_no_whispers);
        }
        LinearLayout headView = (LinearLayout)this.getListHeaderView();
        
        // getResources needs an attached fragment, so when detached the view keeps its default
        // layout size.
        if(isAdded()){
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            int emptyViewWidth = dm.widthPixels;
            // Fallback height is half the screen, used if measuring the header fails.
            int emptyViewHeight = screenHeight / 2;
            try{
                // Both specs are 0 (UNSPECIFIED), so the header reports its natural height.
                headView.measure(0, 0);
                int headViewHeight = headView.getMeasuredHeight();
                // 38 px is used when the reflection below fails.
                int statusBarHeight = 38;
                try{
                    // Reflection reads the platform's internal status_bar_height resource id,
                    // which getDimensionPixelSize then converts to pixels.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object object = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int height = Integer.parseInt(field.get(object).toString());
                    statusBarHeight = resources.getDimensionPixelSize(height);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Fills the rest of the screen below the header, e.g. 1920 - 600 (header) - 63
                // (status bar) = 1257 px.
                emptyViewHeight = screenHeight - headViewHeight - statusBarHeight;
                emptyView.setLayoutParams(new AbsListView.LayoutParams(emptyViewWidth, emptyViewHeight));
            }catch(Exception e){
                // If measuring throws, the half-screen fallback applies, e.g. 960 px on a 1920 px
                // screen.
                emptyView.setLayoutParams(new AbsListView.LayoutParams(emptyViewWidth, emptyViewHeight));
            }
        }
        return emptyView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_SCAN_WHISPER_PHOTO comes from the base fragment; the returned list replaces
        // whisperPhotoArray and the adapter redraws.
        if(requestCode == REQUEST_SCAN_WHISPER_PHOTO){
            if(resultCode!= Activity.RESULT_OK){
                return;
            }
            if(data == null)
                return ;
            ArrayList<WhisperHomePhotoVo> photoList = data.getParcelableArrayListExtra("whisperList");
            if(photoList != null){
                this.whisperPhotoArray.clear();
                this.whisperPhotoArray = null;
            }
            this.whisperPhotoArray = photoList;
            this.getListAdapter().notifyDataSetChanged();
        }else if(requestCode == REQUEST_CHAT_VIEW){
            if(resultCode != Activity.RESULT_OK){
                return;
            }
            if(data == null){
                return;
            }
            // The chat screen returns its friend record, and copying black and report keeps the
            // next startChatView intent current.
            ChatFriendVo chatFriend = (ChatFriendVo) data
                    .getSerializableExtra("chatFriend");
            if(chatFriend != null){
                this.userVo.setBlack(chatFriend.getBlack());
                this.userVo.setReport(chatFriend.getReport());
            }
        }
    }

    /**
     * 获得用户详细信息
     */
    private void loadUserDetailInfo(){
        HashMap<String,String> bodyMap = new HashMap<String,String>();
        // "fuid" carries the user id taken from the arguments.
        bodyMap.put("fuid", this.userId);
        // The result is handled by LoadUserDetailInfoRequestWrapDelegateImpl.
        CommonRequestWrap commonRequestWrap=new CommonRequestWrap(this.context,"F00.00.01.08",bodyMap,new LoadUserDetailInfoRequestWrapDelegateImpl());
        commonRequestWrap.postCommonRequest();
    }
    
    /**
     * 返回
     */
    private void activityCallBack(){
        // Null-checked because onAttach leaves mCallback null when the host lacks the delegate.
        if(mCallback != null){
            mCallback.activityBack();
        }
    }
    
    /**
     * On success it fills the header, refreshes the adapter and loads the list. On a server
     * failure or network error it runs the base handling, then asks the host to go back.
     */
    private class LoadUserDetailInfoRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{

        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            userVo = ((OtherUserBody)resultBody).getBody();
            // A missing photo is treated like a missing user: userVo stays assigned, but the
            // header is not filled and the list is not loaded.
            if(userVo == null || StringUtil.isEmpty(userVo.getPhoto())){
                return;
            }
            LinearLayout headView = (LinearLayout)getListHeaderView();
            if(headView != null){
                initOtherUserProfileHeadView(headView);
            }
            if(getListAdapter()!=null){
                getListAdapter().notifyDataSetChanged();
            }
            loadListData();
            userPhotoUrl = userVo.getPhoto();
            
        }
        
        @Override
        public void requestServerResponseResultFailure(Context cxt, String errorMsg) {
            super.requestServerResponseResultFailure(cxt, errorMsg);
            // In the container activity this ends in finish(), so the screen closes after a failed
            // load.
            activityCallBack();
        }
        
        @Override
        public void requestNetWorkError(Context cxt) {
            super.requestNetWorkError(cxt);
            activityCallBack();
        }
    }
    
    private void initOtherUserProfileHeadView(LinearLayout viewContainer){
        ImageView userPhoto = (ImageView) viewContainer.findViewById(R.id.user_photo);
        TextView userName = (TextView) viewContainer.findViewById(R.id.user_name);
        ImageView userSexIndicator =  (ImageView) viewContainer.findViewById(R.id.user_sex_indicator);
        TextView userLocation = (TextView) viewContainer.findViewById(R.id.user_location);
        LinearLayout sayHello = (LinearLayout) viewContainer.findViewById(R.id.user_say_hello);
        
        // Stores the follow views in fields and draws them from userVo's contact.
        initFocusView(viewContainer);
        TextView userSignature = (TextView) viewContainer.findViewById(R.id.user_signature);
        
        userName.setText(userVo.getNickname());
        if(("1").equals(userVo.getSex())){
            userSexIndicator.setImageResource(R.drawable.user_profile_head_view_woman_indicator);
        }else if(("2").equals(userVo.getSex())){
            userSexIndicator.setImageResource(R.drawable.user_profile_head_view_man_indicator);
        }
        userLocation.setText(UserInfoTrasformUtil.getUserBelongCity(userVo.getCity_1(), userVo.getCity_2() ,this.context));
        
        // Say-hello has four outcomes: a login prompt when logged out, a toast when the other user
        // refuses chat, an open-chat dialog when the local chat status is "0", and otherwise the
        // chat screen.
        boolean isLogin = this.prefUtil.isLogin();
        if(isLogin){
            if(("0").equals(userVo.getRefuse())){   //好友关闭聊天
                sayHello.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context,
                                R.string.fragment_other_user_profile_friend_colsed_chat_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                // The local user's own chat status, read from preferences;
                // setChatResuseStatusCallback writes it.
                String isRefuse = this.prefUtil.getSpUserChatRefuseStatus();
                if(("0").equals(isRefuse)){   //关闭聊天状态
                    sayHello.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOpenChatDialog();
                        }
                    });
                }else{
                    sayHello.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startChatView();
                        }
                    });
                }
            }
        }else{
            sayHello.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_say_hello_msg);
                }
            });
        }
        
        
        
        // An empty remark shows a placeholder chosen by sex in gray. If sex is neither "1" nor
        // "2", only the color changes.
        if(StringUtil.isEmpty(userVo.getRemark())){
            if(("1").equals(userVo.getSex())){
                userSignature.setText(R.string.fragment_other_user_profile_no_signature_with_female);
            }else if(("2").equals(userVo.getSex())){
                userSignature.setText(R.string.fragment_other_user_profile_no_signature_with_man);
            }
            userSignature.setTextColor(Color.GRAY);
        }else{
            userSignature.setText(userVo.getRemark());
            userSignature.setTextColor(Color.parseColor("#999797"));
        }
        
        // The default drawable shows until the image loads.
        if(!StringUtil.isEmpty(userVo.getPhoto())){
            ImageLoadingConfig.displayImage(userVo.getPhoto(), userPhoto, R.drawable.user_default_photo);
        }
    }
    
    /**
     * The views are kept in fields so setFocusBg can redraw them after focusPersonCallback.
     */
    private void initFocusView(LinearLayout viewContainer){
        focusLL = (LinearLayout) viewContainer.findViewById(R.id.focus_ll);
        focusIcon = (ImageView) viewContainer.findViewById(R.id.focus_icon);
        focusTextView = (TextView) viewContainer.findViewById(R.id.focus_text);
        setFocusBg();
        
        focusLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = prefUtil.isLogin();
                if(isLogin){
                    // When contact is "0" the action is sent with flag 1, otherwise with 0. The
                    // row position is -1, and the new state arrives in focusPersonCallback.
                    if(("0").equals(userVo.getContact())){
                        focusPersonUtil.focusAction(new WrapParams(userVo.getUserid(),
                                -1, 1));
                    }else{
                        focusPersonUtil.focusAction(new WrapParams(userVo.getUserid(),
                                -1, 0));
                    }
                }else{
                    getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_focus_msg);
                }
            }
        });
    }
    
    /**
     * Maps contact "0", "1" and "2" to an icon and text; any other value leaves both views
     * unchanged.
     */
    public void setFocusBg(){
        if(("0").equals(userVo.getContact())){
            focusIcon.setImageResource(R.drawable.focus_other_icon);
            focusTextView.setText(R.string.fragment_discover_focus_on);
        }else if(("1").equals(userVo.getContact())){
            focusIcon.setImageResource(R.drawable.focused_other_icon);
            focusTextView.setText(R.string.fragment_discover_focus_already);
        }else if(("2").equals(userVo.getContact())){
            focusIcon.setImageResource(R.drawable.focused_each_icon);
            focusTextView.setText(R.string.fragment_discover_focus_each);
        }
    }

    @Override
    public void focusPersonCallback(int listViewPosition, FocusActionVo focusActionVo) {
        // A null result changes nothing, so userVo and the button keep their previous state.
        if(focusActionVo != null){
            this.userVo.setContact(focusActionVo.getContact());
            if(("0").equals(focusActionVo.getContact())){
                Toast.makeText(this.context, getString(R.string.fragment_discover_unfocus_success), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this.context, getString(R.string.fragment_discover_focus_success), Toast.LENGTH_SHORT).show();
            }
            setFocusBg();
            DataManager dm = DataManager.getInstance(this.context);
            String userId = userVo.getUserid();
            // Only an existing stored friend record is updated. Its level is 0 when the new
            // contact is "0" and 1 otherwise, so "1" and "2" both give 1.
            if(!StringUtil.isEmpty(userId) && dm.isFriendExit(userId)){
                if(dm != null){
                    int level = 1;
                    if(("0").equals(focusActionVo.getContact())){
                        level = 0;
                    }
                    dm.updateFriendFocusIfExist(userId,
                                level);
                }
            } 
        }
    }
    
    /**
     * Assumes the header has been built; it is cast and searched without a null check.
     */
    private LinearLayout findSayHello(){
        LinearLayout headView = (LinearLayout)this.getListHeaderView();
        return (LinearLayout) headView.findViewById(R.id.user_say_hello);
    }
    
    /**
     * Once chat is enabled, the dialog listener is replaced so later taps open the chat directly.
     */
    private void setSayHelloResponseClick(){
        LinearLayout sayHello = findSayHello();
        sayHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChatView();
            }
        });
    }
    
    /**
     * Builds a ChatFriendVo from userVo: level is "0" when contact is "0" and "1" otherwise, and
     * the photo doubles as the avatar URL. It is started for a result so onActivityResult can sync
     * the flags.
     */
    private void startChatView(){
        Intent startChatIntent = new Intent();
        startChatIntent.setClass(context, ChatActivity.class);
        ChatFriendVo cfo = new ChatFriendVo();
        cfo.setUserid(userVo.getUserid());
        cfo.setNickname(userVo.getNickname());
        cfo.setCity_1(userVo.getCity_1());
        cfo.setCity_2(userVo.getCity_2());
        cfo.setPhoto(userVo.getPhoto());
        cfo.setAge(userVo.getAge());
        cfo.setSex(userVo.getSex());
        cfo.setBlack(userVo.getBlack());
        cfo.setReport(userVo.getReport());
        if(("0").equals(userVo.getContact())){
            cfo.setLevel("0");
        }else {
            cfo.setLevel("1");
        }
        cfo.setAvatarUrl(userVo.getPhoto());
        startChatIntent.putExtra("chatFriend", cfo);
        startActivityForResult(startChatIntent, REQUEST_CHAT_VIEW);
    }
    
    /**
     * The positive button requests chat status "1"; the dialog is kept in the dialog field.
     */
    private void showOpenChatDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.activity_chat_friend_focus_open_chat_tip);
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setRefuseChatStatus("1");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }
    
    /**
     * 设置是否使用聊天功能
     */
    private void setRefuseChatStatus(String status){
        if(userChatRefuseUtil == null){
            userChatRefuseUtil = new UserChatRefuseUtil(context, this);
        } 
        // The button is disabled while the request runs, and setChatResuseStatusFinish enables it
        // again.
        findSayHello().setEnabled(false);
        userChatRefuseUtil.setRefuseChatStatus(status);
    }
    
    @Override
    public void setChatResuseStatusCallback(String status) {
        // Saved first, so any later header build reads the new status.
        this.prefUtil.setSpUserChatRefuseStatus(status);
        // Only "1" rewires the button and opens the chat; any other status is just stored.
        if("1".equals(status)){
            Toast.makeText(context, R.string.activity_chat_friend_focus_open_chat_success, Toast.LENGTH_SHORT).show();
            setSayHelloResponseClick();
            startChatView();
        }
    }

    @Override
    public void setChatResuseStatusFinish() {
        findSayHello().setEnabled(true);
    }
}
