// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): only the members the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a client command (register, set-alias, subscribe-topic, ...): the command, its
 * result code (0 is success) and its arguments (the reg id for register, the alias or topic
 * otherwise).
 */
public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String command;
	private long resultCode;
	private List<String> commandArguments;

	public MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage[command=" + command + ", resultCode=" + resultCode + ", args=" + commandArguments + "]";
	}
}
