// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
