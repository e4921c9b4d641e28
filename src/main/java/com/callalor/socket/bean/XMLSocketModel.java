/*
 * Holds socket connection settings that PullParse fills from XML: host, port, heartbeat interval,
 * reconnect interval and a reconnect flag. checkConfig reports whether the required values are
 * present, treating a null or empty host and any zero number as unset.
 */
package com.callalor.socket.bean;

public class XMLSocketModel {
	private String Host;// 主机名
	private int Port;// 端口
	private long HeartBeatTime;// 心跳时间间隔
	private long ReConnectionTime;// 重连间隔
	private boolean ReConnectionAble;// 是否允许重连

	private boolean isStringNull(String s) {
		return s == null || s.isEmpty();
	}
	public boolean checkConfig(){
		// ReConnectionAble is not checked, so false passes, and only zero counts as unset, so
		// negative numbers pass too; for example Port 8080 with HeartBeatTime 0 gives false.
		return !(isStringNull(Host)||Port==0||HeartBeatTime==0||ReConnectionTime==0);
	}

	public long getHeartBeatTime() {
		return HeartBeatTime;
	}

	public String getHost() {
		return Host;
	}

	public int getPort() {
		return Port;
	}

	public long getReConnectionTime() {
		return ReConnectionTime;
	}

	public boolean isReConnectionAble() {
		return ReConnectionAble;
	}

	public void setHeartBeatTime(long heartBeatTime) {
		HeartBeatTime = heartBeatTime;
	}

	public void setHost(String host) {
		Host = host;
	}

	public void setPort(int port) {
		Port = port;
	}

	public void setReConnectionAble(boolean reConnectionAble) {
		ReConnectionAble = reConnectionAble;
	}

	public void setReConnectionTime(long reConnectionTime) {
		ReConnectionTime = reConnectionTime;
	}

	@Override
	public String toString() {
		return "Host=" + Host + "\nPort=" + Port + "\nHeartBeatTime="+ HeartBeatTime + "\nReConnectionAble=" + ReConnectionAble + "\nReConnectionTime="+ ReConnectionTime;
	}

}
