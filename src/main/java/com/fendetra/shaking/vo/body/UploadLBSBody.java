/*
 * Response wrapper for uploading the location. body holds an UploadLBSVo beside the
 * CommonResultBody fields and is null until set.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.UploadLBSVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 上传位置返回（F00.00.01.88）。
 */
public class UploadLBSBody extends CommonResultBody {

	private UploadLBSVo body;

	public UploadLBSVo getBody() {
		return body;
	}

	public void setBody(UploadLBSVo body) {
		this.body = body;
	}
}
