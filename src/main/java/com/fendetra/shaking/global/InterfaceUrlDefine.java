package com.fendetra.shaking.global;

/**
 * 接口定义类，接口名称区分中文含义
 * 
 *
 */
public class InterfaceUrlDefine {

    //服务器端 获取城市code
    public static final String F_SEVER_LOCATION="F00.00.01.01";
    //服务器端 手机号码是否注册状态接口号
    public static final String F_SERVER_PHONENUMBER_TYPE = "F00.00.01.02";
    //服务器端 用户注册状态接口号
    public static final String F_SERVER_REGISTER_TYPE = "F00.00.01.03";
    //服务器端 用户登录状态接口号
    public static final String F_SERVER_LOGIN_TYPE = "F00.00.01.04";
    //服务器端 用户信息更新状态接口号
    public static final String F_SERVER_UPDATE_PROFILE_TYPE = "F00.00.01.05";
    //服务器端 摇一摇状态接口号
    public static final String F_SERVER_SHAKE_TYPE = "F00.00.01.06";
    //服务器端 好友信息状态接口号
    public static final String F_SERVER_FRIEND_INFO_TYPE = "F00.00.01.08";
    //服务器端 图片上传状态接口号
    public static final String F_SERVER_PHOTOUPLOAD_TYPE = "F00.00.01.10";
    //服务器端 好友列表状态接口号
    public static final String F_SERVER_GETALLFRIEND_TYPE = "F00.00.01.11";
    //服务器端 删除消息状态接口号
    public static final String F_SERVER_DEL_MESSAGE_TYPE = "F00.00.01.13";
    //服务器端 发送消息状态接口号
    public static final String F_SERVER_SEND_MESSAGE_TYPE = "F00.00.01.14";
    //服务器端 重置密码状态接口号
    public static final String F_SERVER_MODIFY_PASSWORD_TYPE = "F00.00.01.17";
    //服务器端 找回密码状态接口号
    public static final String F_SERVER_RESETPWD_TYPE = "F00.00.01.19";
    //服务器端 yo-体检状态接口号
    public static final String F_SERVER_CHECKUP = "F00.00.01.26";
    //服务器端 yo-意见反馈状态接口号
    public static final String F_SERVER_FEEDBACK = "F00.00.01.27";
    //服务器端 yo体检-查看访问权限状态接口号
    public static final String F_SERVER_VISITORSLIST_TYPE = "F00.00.01.29";
    //服务器端 yo-举报状态接口号
    public static final String F_SERVER_REPORT_TYPE = "F00.00.01.32";
    //服务器端 yo-获取黑名单状态接口号
    public static final String F_SERVER_GETBLACKLIST_TYPE = "F00.00.01.34";
    //服务器端 yo体检-设置接口状态号
    public static final String F_SERVER_QUERYINFOSETTING = "F00.00.01.36";
    //服务器端 yo体检-设置接口状态号
    public static final String F_SERVER_SAVEINFOSETTING = "F00.00.01.35";
    //服务器端 yo-拒绝访客状态号
    public static final String F_SERVER_REFUSEPERFORM_TYPE = "F00.00.01.33";
    //服务器端 yo-关注用户接口号
    public static final String F_SERVER_FOCUS_USER_TYPE = "F00.00.01.59";
    //服务器端 yo-绑定手机接口号
    public static final String F_SERVER_BIND_PHONE_TPYE = "F00.00.01.53";
    
    //服务器端 yo-绑定手机获取验证码接口号
    public static final String F_SERVER_BIND_PHONE_GET_CODE_TPYE = "F00.00.01.52";

    //服务器端   QQ登录接口号
    public static final String F_SERVER_QQLogin_TPYE = "F00.00.01.51";
    
    //服务器端   查看好友关系状态接口号
    public static final String F_SERVER_FRIENDSTATUS_TYPE = "F00.00.01.62";
    
    //服务器端   查看悄悄话广场接口号
    public static final String F_SERVER_WHISPER_SHARE_COMMAND_TYPE = "F00.00.01.69";
    
    //服务器端   查看我的悄悄号接口号
    public static final String F_SERVER_MY_WHISPER_TYPE = "F00.00.01.71";
    
    //服务器端   查看朋友的悄悄话接口号
    public static final String F_SERVER_FRIEND_WHISPER_TYPE = "F00.00.01.70";
    
    //服务器端+查看悄悄话详情接口
    public static final String F_SERVER_DETAIL_WHISPER_TYPE = "F00.00.01.72";
    
    //服务器端+删除悄悄话接口
    public static final String F_SERVER_DELETE_WHISPER_TYPE = "F00.00.01.73";
  
    //服务器端+我的评论悄悄话接口
    public static final String F_SERVER_MYCOMMENT_WHISPER_TYPE = "F00.00.01.76";
    
    //服务器端+谁可以看到我的悄悄话接口
    public static final String F_SERVER_GET_PRIVACY_TYPE = "F00.00.01.74";
    
    //服务器端+保存查看悄悄话的隐私权设置接口
    public static final String F_SERVER_SAVE_PRIVACY_TYPE = "F00.00.01.75";
    
    //服务器端+删除对悄悄话评论的接口
    public static final String F_SERVER_DELETE_WHISPER_COMMENT__TYPE = "F00.00.01.77";
    
    //服务器端+保存对悄悄话评论或回复的接口
    public static final String F_SERVER_REPLY_WHISPER_COMMENT__TYPE = "F00.00.01.78";

    //服务器端+话题列表
    public static final String F_SERVER_SUBJECT_LIST_TYPE = "F00.00.01.79";
    
    //服务器端+话题详情接口
    public static final String F_SERVER_SUBJECT_DETAIL_TYPE = "F00.00.01.80";
    
    //服务器端+加入话题接口
    public static final String F_SERVER_SUBJECT_JION_TYPE = "F00.00.01.81";
    
    //服务器端+获取参与话题的列表接口
    public static final String F_SERVER_SUBJECT_JION_DETAIL_TYPE = "F00.00.01.82";
    
    //服务器端+获取消息中心的内容
    public static final String F_SERVER_GET_NOTIFICATIONCENTER_TYPE = "F00.00.01.83";
    //服务器端+定时屏蔽接口
    public static final String F_SERVER_HIDDLE_NOTIFICATIONCENTER_TYPE = "F00.00.01.84";
    //服务器端+我的动态取消一条评论接口
    public static final String F_SERVER_DELETE_MYCOMMENTINFO_TYPE = "F00.00.01.85";
    //服务器端+我的动态
    public static final String F_SERVER_DYNAMIC_TYPE = "F00.00.01.87";
    //服务器端+lbs
    public static final String F_SERVER_LBS_TYPE = "F00.00.01.88";
    //服务器端+问答列表评论
    public static final String F_SERVER_WHISPER_REVIEW_LIST_TYPE = "F00.00.01.89";
    //服务器端+问答评论点赞
    public static final String F_SERVER_WHISPER_REVIEW_TYPE = "F00.00.01.90";
    //服务器端+关注-动态
    public static final String F_SERVER_ATTENTION_DYNAMICSTATUS_TYPE = "F00.00.01.91";
    //服务器端+关注-关注
    public static final String F_SERVER_ATTENTION_USER_TYPE = "F00.00.01.92";
    //服务器端+关注赞
    public static final String F_SERVER_PRAISEWHISPER_USER_TYPE = "F00.00.01.93";
    //服务器端+关注-获悉图片列表
    public static final String F_SERVER_GETWHISPER_IMAGE_TYPE = "F00.00.01.94";
    //服务器端+关注-推荐用户
    public static final String F_SERVER_ATTENTION_RECOMMEND_USER_TYPE = "F00.00.01.95";
    //服务器端+搜索接口
    public static final String F_SERVER_SEARCH_TYPE = "F00.00.01.96";
    //服务器端+发现-首页推荐-首页banner图
    public static final String F_SERVER_RECOMMEND_BANNER_TYPE = "F00.00.01.97";
    //服务器端+发现-首页推荐-首页标签页
    public static final String F_SERVER_RECOMMEND_TAG_TYPE = "F00.00.01.98";
    //服务器端+发现-首页推荐-首页标签页-标签详情
    public static final String F_SERVER_RECOMMEND_TAG_DETAIL_TYPE = "F00.00.01.99";
    //服务器端+获取好友的详情接口
    public static final String F_SERVER_GET_FRIENDINFO_TYPE = "F00.00.01.102";
    //服务器端+拒绝陌生人接口
    public static final String F_SERVER_REFUSE_CHAT_TYPE = "F00.00.01.101";
   
    

}
