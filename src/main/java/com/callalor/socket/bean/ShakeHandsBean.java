/*
 * Carries handshake data (client type, token, item id and multi-client flag) and renders it as
 * JSON through JsonUtil.beanToJson. Its toString also prints a second rendering to standard output
 * in which a non-null token is replaced by asterisks, so the real token appears only in the
 * returned string.
 */
package com.callalor.socket.bean;

import com.callalor.socket.util.JsonUtil;

public class ShakeHandsBean {
	private String ClientType;// 客户端类型(ClientType类)
	private String Token;// 标识符
	private long ItemId;// 用户ID
	private boolean IsMultiClient;// 是否允许登陆多个同一个客户端的实例


	public ShakeHandsBean() {

	}

	public ShakeHandsBean(String clientType, String token, long itemId,
			boolean isMultiClient) {
		ClientType = clientType;
		Token = token;
		ItemId = itemId;
		IsMultiClient = isMultiClient;
	}

	public String getClientType() {
		return ClientType;
	}

	public long getItemId() {
		return ItemId;
	}

	public String getToken() {
		return Token;
	}

	/**
	 * JsonUtil finds this getter because its lowercased name equals "is" plus the lowercased field
	 * name, isismulticlient; renaming it drops IsMultiClient from the JSON.
	 */
	public boolean isIsMultiClient() {
		return IsMultiClient;
	}

	public void setClientType(String clientType) {
		ClientType = clientType;
	}

	public void setIsMultiClient(boolean isMultiClient) {
		IsMultiClient = isMultiClient;
	}

	public void setItemId(long itemId) {
		ItemId = itemId;
	}

	public void setToken(String token) {
		Token = token;
	}

	/**
	 * Prints the JSON each time it is built, with the token masked.
	 */
	@Override
	public String toString() {
		String s = JsonUtil.beanToJson(this);
		// A copy is built for the printed line so this bean's own token is untouched; a null token
		// stays null and renders as the quoted text "null".
		System.out.println("格式化json成功："+JsonUtil.beanToJson(new ShakeHandsBean(ClientType, Token == null ? null : "******", ItemId, IsMultiClient)));
		return s;
	}

}
