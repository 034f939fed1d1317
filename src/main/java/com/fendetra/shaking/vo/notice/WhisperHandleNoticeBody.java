package com.fendetra.shaking.vo.notice;

import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 通知已读/删除返回（F00.00.01.84）：只用到header。
 */
public class WhisperHandleNoticeBody extends CommonResultBody {

}
