/*
 * Adapts a paged reply to ResponseBodyBase. A subclass returns its typed body from getBody and the
 * same object as a CommonResultList, and getList reads the page's items through it. getList never
 * returns null, so paging code can iterate it without a check.
 */
package com.fendetra.shaking.vo.base;

import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表接口的返回结构：{"header":{..},"pager":{..},"body":{"<list>":[..]}}。
 * header and pager belong to ResponseBodyBase; each subclass declares its own "body" field
 * (a CommonResultList), so no field here may be named body.
 */
public abstract class CommonResultListBody extends ResponseBodyBase {

	@Override
	public abstract Object getBody();

	/**
	 * The parsed "body", seen as a list holder.
	 */
	public abstract CommonResultList getCommonResultList();

	/**
	 * The items of this page, never null: an absent body or list gives an empty list.
	 */
	@Override
	public List getList() {
		CommonResultList resultList = getCommonResultList();
		// A missing body and a body without a list both give null here, then a fresh empty list; a
		// present list is returned itself, not copied, so changes to it show in the body.
		List dataList = resultList == null ? null : resultList.getDataList();
		if (dataList == null) {
			return new ArrayList();
		}
		return dataList;
	}

}
