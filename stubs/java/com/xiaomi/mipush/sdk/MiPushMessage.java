// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): only the members the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A pass-through push message; the app reads its content (a JSON text).
 */
public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;

	public MiPushMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "MiPushMessage[content=" + content + "]";
	}
}
