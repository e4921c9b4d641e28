/*
 * Message with no fields, whose toString always yields the JSON text {} through JsonUtil.
 */
package com.callalor.socket.bean;

import com.callalor.socket.util.JsonUtil;

public class HearBeatBean {
	
	@Override
	public String toString(){
		return JsonUtil.beanToJson(this);
	}

}
