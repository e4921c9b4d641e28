/*
 * Reads socket settings from XML with Android's XmlPullParser into an XMLSocketModel. doParse
 * walks parser events until the document ends: an XMLSocket start tag creates the model, the child
 * tags Host, Port, HeartBeatTime, ReConnectionAble and ReConnectionTime fill it from their text,
 * and the XMLSocket end tag returns it. The String overload wraps the text's bytes in a stream and
 * delegates.
 */
package com.callalor.socket.util;

import android.util.Xml;

import com.callalor.socket.bean.XMLSocketModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PullParse {
	 public XMLSocketModel doParse(InputStream inStream){
		 try {
			XmlPullParser parser = Xml.newPullParser();     
             //获取xml文件解析 
             parser.setInput(inStream, "utf-8");
             //获取事件类型
			int eventType = parser.getEventType();
			XMLSocketModel xmlsocket=null;
            //文档至数据结束跳出循环，  
			while(eventType!=XmlPullParser.END_DOCUMENT){
            	//根据事件类型执行动作，这里主要是为了不漏掉某些类型
            	switch (eventType) {
            	case XmlPullParser.START_DOCUMENT:
				break;
            	case XmlPullParser.START_TAG:
            		//具体到某个节点， 
            		// 获取此标签的名字
            		String name = parser.getName();
            		// 一级标签或独立标签
            		if("XMLSocket".equals(name)){
            			// A second XMLSocket start tag replaces the model and drops the values
            			// already read.
            			xmlsocket=new XMLSocketModel();
            		}else if("Host".equals(name)){
            			// A child tag before any XMLSocket tag finds xmlsocket null; the
            			// NullPointerException is caught below and null is returned.
            			xmlsocket.setHost(parser.nextText());
            		}else if("Port".equals(name)){
            			// Port text such as "8080" parses to 8080; non-numeric text throws and the
            			// whole parse returns null.
            			xmlsocket.setPort(Integer.parseInt(parser.nextText()));
            		}else if("HeartBeatTime".equals(name)){
            			xmlsocket.setHeartBeatTime(Long.parseLong(parser.nextText()));
            		}else if("ReConnectionAble".equals(name)){
            			// Only "true", in any letter case, gives true; other text such as "yes"
            			// gives false without failing.
            			xmlsocket.setReConnectionAble(Boolean.parseBoolean(parser.nextText()));
            		}else if("ReConnectionTime".equals(name)){
            			xmlsocket.setReConnectionTime(Long.parseLong(parser.nextText()));
            		}
            		break;
            	case XmlPullParser.END_TAG: 
            		if("XMLSocket".equals(parser.getName())){
            			return xmlsocket;
            		}
				break;
				default:
					break;
				}
            	//下一个事件
            	eventType=parser.next();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // Reached on any exception or when the document ends without an XMLSocket end tag.
		 return null;
		 
		 
	 }  
	 public XMLSocketModel doParse(String s){
		 // The bytes come from the platform default charset while the parser reads them as UTF-8.
		 return doParse(new ByteArrayInputStream(s.getBytes()));
	 }
}
