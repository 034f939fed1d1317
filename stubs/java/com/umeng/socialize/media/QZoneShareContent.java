// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent(UMImage shareImage) {
		super(shareImage);
	}
}
