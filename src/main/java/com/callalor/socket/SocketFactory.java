package com.callalor.socket;

import com.callalor.socket.bean.XMLSocketModel;

import java.io.InputStream;

/**
 * <h3>Socket</h3>
 * @see InputStream
 * @see SocketClient
 * @see SocketData
 * @see SocketReceiveListener
 * @see XMLSocketModel
 */
public class SocketFactory {
	private static SocketFactory socketFactory;

	public static SocketFactory getInstance() {
		// The factory keeps no state; each method only delegates to the given client.
		if (socketFactory == null) {
			socketFactory = new SocketFactory();
		}
		return socketFactory;
	}

	private SocketFactory() {
	}

	/**
	 * <h3>关闭socket客户端连接</h3>
	 * <p>关闭客户端：<br/>
	 * 1.后台发送客户端退出信息<br/>
	 * 2.关闭消息接收、发送监听<br/>
	 * 3.关闭socket连接通道<br/>
	 * @param socketClient
	 * @param ItemId
	 */
	public void close(SocketClient socketClient, long ItemId) {
		socketClient.close(ItemId);
	}

	/**
	 * <h3>交互停止判断</h3>
	 * <p>
	 * 获取是否已停止向服务器发送心跳
	 * </p>
	 * @param socketClient
	 * @return false 仍在发送心跳
	 */
	public boolean isStopSendData(SocketClient socketClient) {
		return socketClient.isStopSendData();
	}

	/**
	 * <h3>打开socket服务监听连接</h3>
	 * <p>持续监听服务器端发送响应与请求</p>
	 * @param socketConfig 消息服务器的配置信息
	 * @param clientType 客户端种类
	 * @param hashKey 登录钥匙
	 * @param ItemId 用户ID
	 * @param IsMultiClient 是否允许多客户端登录
	 * @return
	 */
	public SocketClient openSocketConnect(final XMLSocketModel socketConfig,
			final String clientType, final String hashKey,
			final long ItemId, final boolean IsMultiClient) {
		// This returns at once while config and connect run on a new thread. The client may not be
		// connected yet, and events fired before the listener is set are dropped.
		final SocketClient socketClient = new SocketClient();
		new Thread(){
			public void run() {
				socketClient.initSocketConfig(socketConfig);
				// This overload skips checkConfig, which only the three-argument client method
				// runs.
				socketClient.openSocketConnect(clientType, hashKey, ItemId,
						IsMultiClient);
			};
		}.start();
		return socketClient;
	}

	/**
	 * <h3>打开socket服务监听连接</h3>
	 * <p>持续监听服务器端发送响应与请求</p>
	 * @param assetFile，XML文件输入流
	 * @param hashKey 登录钥匙
	 * @param ItemId 用户ID
	 * @param IsMultiClient 是否启动多客户端登录
	 * @return
	 */
	public SocketClient openSocketConnect(final InputStream assetFile,
			final String hashKey, final long ItemId, final boolean IsMultiClient) {
		return openSocketConnect(assetFile, "MobileClient", hashKey, ItemId, IsMultiClient);
	}

	/**
	 * <h3>打开socket服务监听连接</h3>
	 * <p>持续监听服务器端发送响应与请求</p>
	 * @param assetFile XML文件输入流
	 * @param clientType 客户端种类
	 * @param hashKey 登录钥匙
	 * @param ItemId 用户ID
	 * @param IsMultiClient 是否启动多客户端登录
	 * @return
	 */
	public SocketClient openSocketConnect(final InputStream assetFile,
			final String clientType, final String hashKey,
			final long ItemId, final boolean IsMultiClient) {
		final SocketClient socketClient = new SocketClient();
		new Thread() {
			public void run() {
				socketClient.initSocketConfig(assetFile);
				socketClient.openSocketConnect(clientType, hashKey, ItemId,
						IsMultiClient);
			}
		}.start();
		return socketClient;
	}

	/**
	 * <h3>打开socket服务监听连接</h3>
	 * <p>持续监听服务器端发送响应与请求</p>
	 * @param host SocketIP地址
	 * @param port SocketIP端口号
	 * @param heartBeatTime 心跳间隔时间
	 * @param isReConnectionAble 是否允许重新连接
	 * @param reConnectionTime 重新连接间隔时间
	 * @param hashKey 登录钥匙
	 * @param ItemId 用户ID
	 * @param IsMultiClient 是否允许多客户端登录
	 * @return
	 */
	public SocketClient openSocketConnect(String host, int port,
			long heartBeatTime, boolean isReConnectionAble,
			long reConnectionTime, final String hashKey,
			final long ItemId, final boolean IsMultiClient) {
		XMLSocketModel socketConfig = new XMLSocketModel();
		try {
			// Heartbeat and reconnection times are in seconds. SocketClient multiplies them by
			// 1000 and divides the reconnection time by 60 to log minutes.
			socketConfig.setHeartBeatTime(heartBeatTime);
			socketConfig.setHost(host);
			socketConfig.setPort(port);
			socketConfig.setReConnectionAble(isReConnectionAble);
			socketConfig.setReConnectionTime(reConnectionTime);
			System.out.println("socket连接参数：" + socketConfig);
		} catch (Exception e) {
			System.out.println("socket连接参数异常！");
			e.printStackTrace();
		}
		// isReConnectionAble is only stored in the config. SocketClient's reconnect decision reads
		// isAutoReconnectOnLoss, set through setAutoReconnectOnLoss.
		return openSocketConnect(socketConfig, "MobileClient", hashKey, ItemId, IsMultiClient);
	}

	/**
	 * <h3>断开重新连接</h3>
	 * <p>当连接不稳定时，可调用本方重新建立连接</p>
	 * @param socketClient
	 */
	public void reConnect(SocketClient socketClient) {
		// While the client still counts as connected, the new open is skipped. The reconnect then
		// happens only once its loops fail on the closed socket.
		socketClient.reConnect();
	}

	/**
	 * <h3>向服务器发送数据</h3>
	 * @param socketClient
	 * @param socketDataType 数据类型
	 * @param data 数据内容
	 * @throws Exception
	 */
	public void send(SocketClient socketClient, byte socketDataType, Object data)
			throws Exception {
		socketClient.send(socketDataType, data);
	}
	
	/**
	 * <h3>向服务器发送数据</h3>
	 * @param socketClient
	 * @param data 数据内容
	 * @throws Exception
	 */
	public void send(SocketClient socketClient, SocketData data)
			throws Exception {
		socketClient.send(data);
	}

	/**
	 * <h3>是否允许客户端连接丢失后自动重连</h3>
	 * <p>自动重连由心跳检测函数进行控制，自动重连时间根据配置信息获取</p>
	 * @param socketClient
	 * @param isAutoReconnectOnLoss
	 */
	public void setAutoReconnectOnLoss(SocketClient socketClient,
			boolean isAutoReconnectOnLoss) {
		socketClient.setAutoReconnectOnLoss(isAutoReconnectOnLoss);
	}

	/**
	 * <h3>设置接收数据监听</h3>
	 * <p>消息接受方法回调</p>
	 * @param socketClient
	 * @param listener
	 */
	public void setSocketReceiveListener(SocketClient socketClient,
			SocketReceiveListener listener) {
		socketClient.setSocketReceiveListener(listener);
	}

	/**
	 * <h3>启动发送心跳（启动与服务器主动保持联系请求）</h3>
	 * <p>开启后向服务器发起交互请求</p>
	 * <p>可配合isStopSendData使用，交互关闭循环交互受此控制影响</p>
	 * @param socketClient
	 */
	public void startSendData(SocketClient socketClient) {
		// Each call starts another heartbeat loop on the current socket.
		socketClient.startSendData();
	}

	/**
	 * <h3>停止接收服务器的推送数据</h3>
	 * <p>停止后客户端不再读取服务器发送的信息</p>
	 * @param socketClient
	 */
	public void stopReceiveData(SocketClient socketClient) {
		socketClient.stopReceiveData();
	}

	/**
	 * <h3>停止发送心跳（停止与服务器主动保持联系请求）</h3>
	 * <p>可配合isStopSendData使用，交互关闭循环交互受此控制影响</p>
	 * @param socketClient
	 */
	public void stopSendData(SocketClient socketClient) {
		socketClient.stopSendData();
	}
}
