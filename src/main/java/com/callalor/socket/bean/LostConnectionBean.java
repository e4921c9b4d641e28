package com.callalor.socket.bean;

import com.callalor.socket.util.JsonUtil;

/**
 * Payload of the notice that the connection was lost; it has no fields, so toString always yields "{}".
 */
public class LostConnectionBean {
	
	/**
	 * Goes through JsonUtil, so any field added here appears in the JSON.
	 */
	@Override
	public String toString(){
		return JsonUtil.beanToJson(this);
	}

}
