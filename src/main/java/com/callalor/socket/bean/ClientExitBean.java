/*
 * Holds the fields of a client-exit message (client type, item id, message text and login status)
 * as a mutable serializable bean. Its toString renders the bean as JSON through
 * JsonUtil.beanToJson, which reads each field through the getter whose name matches it.
 */
package com.callalor.socket.bean;

import com.callalor.socket.util.JsonUtil;

import java.io.Serializable;

public class ClientExitBean implements Serializable {
	private String ClientType;
	private long ItemId;
	private String Message;
	private String LoginStatus;

	public ClientExitBean() {
		super();
	}

	public ClientExitBean(String clientType, long itemId, String message,
			String loginStatus) {
		super();
		ClientType = clientType;
		ItemId = itemId;
		Message = message;
		LoginStatus = loginStatus;
	}

	public String getClientType() {
		return ClientType;
	}

	public long getItemId() {
		return ItemId;
	}

	public String getLoginStatus() {
		return LoginStatus;
	}

	public String getMessage() {
		return Message;
	}

	public void setClientType(String clientType) {
		ClientType = clientType;
	}

	public void setItemId(long itemId) {
		ItemId = itemId;
	}

	public void setLoginStatus(String loginStatus) {
		LoginStatus = loginStatus;
	}

	public void setMessage(String message) {
		Message = message;
	}


	/**
	 * JSON keys are the field names as declared, so renaming a field or its getter changes the
	 * output, and a field without a matching getter is left out.
	 */
	@Override
	public String toString() {
		return JsonUtil.beanToJson(this);
		
	}
	
	

}
