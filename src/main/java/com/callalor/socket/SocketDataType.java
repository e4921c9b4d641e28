package com.callalor.socket;

/**
 * <h3>业务含义：</h3>
 * <p>本地预存的数据类型</p>
 *
 */
public class SocketDataType {
	//客户端握手包
	public static final byte SHAKE_HANDS = 0x01;
	//客户端心跳包
	public static final byte HEART_BEAT = 0x02;
	//客户端退出
	public static final byte CLIENT_EXIT = 0x03;
	//消息发送结果
	public static final byte MESSAGE_RESULT = 0x04;
	//文字信息
	public static final byte TEXT_MESSAGE = 0x05;
	//状态更改
	public static byte STATUS_CHANGE = 0x06;
	//客户端信息更改
	public static byte INFO_CHANGE = 0x07;
	//客户端离线退出
	public static byte TIME_OUT_CLIENT_EXIT = 0x08;
	//站内消息
	public static final byte SITE_MESSAGE = 0x09;
	//公告栏消息
	public static  byte BULLETIN_BOARD = 0x0a;
	//图片附件
	public static final byte ATTACHMENT_PICTURE = 0x11;
	//语音附件
	public static final byte ATTACHMENT_AUDIO = 0x12;
	//评论附件
	public static final byte ATTACHMENT_COMMENT = 0x13;
	//地图位置
	public static final byte MAP_POSITION = 0x1e;
	//客户端连接丢失
	public static final byte CLIENT_LOST_CONNECTION = 0x15;
	//握手失败
	public static final byte SHAKE_HAND_ERROR = 0x16;
	//客户端重新连接
	public static final byte CLIENT_RECOVER_CONNECTION = 0x17;
}
