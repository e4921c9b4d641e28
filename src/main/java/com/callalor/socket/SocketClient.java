/*
 * Keeps one TCP connection to a message server, exchanging frames made of a five-byte head, a body
 * and a closing 0xff byte. openSocketConnect stores the handshake parameters and opens the socket
 * and streams through start. It then sends the handshake, starts the receive loop and starts the
 * heartbeat loop, all on a fixed pool of five threads that also runs every listener callback. Each
 * loop remembers the socket it began with and stops once the shared socket field changes or its
 * stop flag is set. On failure, stopLostConnection lets only the first thread for that socket
 * report the loss, and that thread reconnects after waiting out the interval.
 */
package com.callalor.socket;

import com.callalor.socket.bean.ClientExitBean;
import com.callalor.socket.bean.HearBeatBean;
import com.callalor.socket.bean.LostConnectionBean;
import com.callalor.socket.bean.RecoverConnectionBean;
import com.callalor.socket.bean.ShakeHandErrorBean;
import com.callalor.socket.bean.ShakeHandsBean;
import com.callalor.socket.bean.XMLSocketModel;
import com.callalor.socket.util.JsonUtil;
import com.callalor.socket.util.PullParse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <h3>业务含义：</h3>
 * <p>连接服务器、负责接收和发送消息（详见各控制方法）</p>
 * @see PullParse
 * @see XMLSocketModel
 */
public class SocketClient {
	
	private OutputStream outputStream;				//服务器输出流，通过该输出流向服务器发送数据
	InputStream inputStream;						//服务器输入流，通过该输入流可以获取服务器响应的信息  
	
	volatile Socket socket;							//声明一个socket变量  
	XMLSocketModel socketConfig;					//Socket服务端的配置信息，包括IP地址、端口号
	SocketReceiveListener listener;					//消息监听
	String clientType,token;						//握手包参数
	long ItemId;									//握手包参数
	
	volatile boolean isAutoReconnectOnLoss = true;	//在连接丢失后是否自动重连
	boolean IsMultiClient = false;					//是否允许多客户端同时登录
	volatile boolean isConnection = false;			//是否已与消息服务器建立连接
	volatile boolean isInitiativeDisconnect = false;	//是否已客户端主动断开连接
	volatile boolean isStopReceiveData = false;		//中断接收数据
	volatile boolean isStopSendData = false;		//中断发送数据
	
	volatile long startReConnectionTime;			//启动重新连接时间
	/**
	 * Each receive or heartbeat loop holds one pool thread for as long as it runs, so a slow
	 * listener or a waiting reconnect leaves fewer threads for callbacks.
	 */
	ExecutorService threadPool = Executors.newFixedThreadPool(5);
	boolean isOpenDebugMessage = true;				//是否打开调试信息
	/**
	 * Starts at construction time, is refreshed by the receive loop on every heartbeat frame, and
	 * is compared by the heartbeat loop against ten heartbeat intervals.
	 */
	volatile long heartBeatEndTime = System.currentTimeMillis();	//上次心跳包返回时间
	
	/**
	 * 连接丢失时停止数据发送与数据接收；同一连接只由最先发现的线程处理
	 * @param current 发现丢失的线程所属的连接
	 * @return 由本线程处理时为true
	 */
	private synchronized boolean stopLostConnection(Socket current) {
		// Synchronized so the check and the flag changes happen together; a second thread that
		// sees the same loss, or a thread whose socket was already replaced, gets false and exits
		// without reporting again.
		if (current != socket || !isConnection) {
			return false;
		}
		isStopSendData = true;
		isStopReceiveData = true;
		isConnection = false;
		return true;
	}

	/**
	 * <h3>控制台打印</h3>
	 * @param msg
	 */
	final void log(String msg){
		if (isOpenDebugMessage) {
			System.out.println("[TYM]"+msg);
		}
	}
	
	/**
	 * <h3>发送数据</h3>
	 * <p>
	 * 服务器发送的数据请从回调方法receiveData中获取
	 * </p>
	 * @param type
	 * @param object
	 * @throws Exception
	 */
	public void send(byte type,Object object) throws Exception{
		send(new SocketData(type, object));
	}
	
	/**
	 * <h3>发送数据</h3>
	 * <p>
	 * 服务器发送的数据请从回调方法receiveData中获取
	 * </p>
	 * @param socketData
	 * @throws Exception
	 */
	public void send(SocketData socketData) throws Exception{
		// The body is built from object.toString() and logged as text, which is why the handshake
		// skips this method.
		log("发送数据："+new String(socketData.getData()));
		send(socketData.asByteArray());
	}
	
	/**
	 * <h3>发送数据</h3>
	 * @param bytes
	 * @throws IOException
	 * @see SocketClient#dataHeadCheck(byte[])
	 * @see SocketClient#getDataLength(byte[])
	 */
	private void send(byte[] bytes)throws IOException{
		// Before start has run, outputStream is null and write throws NullPointerException;
		// neither stop flag is checked here.
		outputStream.write(bytes);
		outputStream.flush();
	}
	
	/**
	 * <h3>是否允许客户端连接丢失后自动重连</h3>
	 * @param isAutoReconnectOnLoss
	 */
	public void setAutoReconnectOnLoss(boolean isAutoReconnectOnLoss){
		this.isAutoReconnectOnLoss = isAutoReconnectOnLoss;
	}
	
	/**
	 * <h3>是否打开调试信息</h3>
	 * @param isOpenDebugMessage
	 */
	public void setOpenDebugMessage(boolean isOpenDebugMessage){
		this.isOpenDebugMessage = isOpenDebugMessage;
	}
	
	/**
	 * <h3>设置接收数据监听</h3>
	 * <p>消息接受方法回调</p>
	 * @param listener
	 */
	public void setSocketReceiveListener(SocketReceiveListener listener){
		this.listener = listener;
	}

	/**
	 * <h3>初始化SOCKET信息</h3>
	 * @param socketConfig
	 */
	public void initSocketConfig(XMLSocketModel socketConfig) {
		this.socketConfig = socketConfig;
	}

	/**
	 * <h3>初始化SOCKET配置信息</h3>
	 * <p>从XML配置文件输入流中解析配置</p>
	 * @param xmlInputStream
	 */
	public void initSocketConfig(InputStream xmlInputStream) {
		PullParse pullParse = new PullParse();
		XMLSocketModel socketConfig =  pullParse.doParse(xmlInputStream);
		this.socketConfig = socketConfig;
	}
	
	
	/**
	 * <h3>接收数据方法</h3>
	 * <p>持续接收服务传输数据</p>
	 * @see SocketClient#dataHeadCheck(byte[])
	 * @see SocketClient#getDataLength(byte[])
	 */
	private void startReceiveData(){
		threadPool.execute(new Thread(){
			// Captured when startReceiveData creates the task, so after a reconnect assigns a new
			// socket this loop ends at its next check.
			Socket current = socket;					//本循环所属的连接
			public void run() {
				try {
				while (!isStopReceiveData && current == socket) {
					// Polls rather than blocking, and sleeps 200 ms between polls, so a frame is
					// read only once at least one of its bytes has arrived.
					if (inputStream.available() > 0) {
						log("服务器返回数据，开始接收。。");
						//获取socket数据的头文件
						byte[] head = new byte[5];
						// Blocks until all five head bytes arrive; end of stream throws
						// EOFException, which leads to the lost-connection handling below.
						new DataInputStream(inputStream).readFully(head);
						boolean isDataValide = dataHeadCheck(head);
						
						//检查接收数据的头文件
						if (isDataValide) {
							byte[] body = null;
							// Big-endian two-byte length, 0 to 65535; for example head[1]=0x01 and
							// head[2]=0x2C give 256+44=300.
							int dataLength = getDataLength(head);
							// A zero length leaves body null, so the listener receives a
							// SocketData whose data is null.
							if (dataLength > 0) {
								body = new byte[dataLength];
								
								//获取内容体（可能分多次到达，读满为止）
								new DataInputStream(inputStream).readFully(body);
								log("接收到的body："+new String(body));
							}
							// The byte after the body must be the closing marker; otherwise
							// buffered input is dropped and the exception is handled as a lost
							// connection.
							byte end = (byte) inputStream.read();
							if (end != SocketData.CHECK) {
								clearInputStream();
								throw new IOException("数据尾校验失败");
							}
							final SocketData data = new SocketData();
							data.setData(body);
							data.setSocketDataType(head[3]);
							//心跳包校验消息
							if (data.getSocketDataType() == SocketDataType.HEART_BEAT) {
								// Only heartbeat frames move the timer the heartbeat loop checks;
								// other traffic does not count as a reply.
								heartBeatEndTime = System.currentTimeMillis();
							}
							// Handing the callback to the pool lets the loop keep reading; with
							// several pool threads, callbacks for consecutive frames may run out
							// of order.
							threadPool.execute(new Thread(){
								public void run() {
									super.run();
									if (listener!=null) {
										listener.receiveData(socket,data);
									}
								};
							});
							
						}else {
							//清空输入流
							clearInputStream();
							throw new IOException("数据头校验失败");
						}
					}
					Thread.sleep(200);
				}
			} catch (Exception e) {
				if (isOpenDebugMessage) {
					e.printStackTrace();
				}
				//停止数据发送与数据接收（同一连接的丢失只由最先发现的线程处理）
				if (!stopLostConnection(current)) {
					return;
				}
				
				//客户端接收服务器连接丢失
				receiverConnectionLost();
				//客户端发起重新连接
				if (!isInitiativeDisconnect && isAutoReconnectOnLoss) {
					//非倒计时后重新连接服务器
					if (startReConnectionTime != 0) {
						// The reconnect time is in seconds; with 120 this logs 2 minutes and spins
						// re-reading the clock until 120000 ms have passed since the last
						// reconnect began. startReConnectionTime is 0 until reConnect first runs,
						// so the first loss reconnects at once.
						log((socketConfig.getReConnectionTime()/60)+"分钟以后尝试重新建立连接");
						long today = System.currentTimeMillis();
						while ((today - startReConnectionTime) < (socketConfig.getReConnectionTime()*1000)) {
							today = System.currentTimeMillis();
						}
					}
					reConnect();
				}
			}
		}
		});
	}
	
	/**
	 * <h3>清空输入流</h3>
	 * @throws IOException
	 */
	final void clearInputStream() throws IOException {
		byte[] bytes = new byte[1024];
		// Discards only the bytes already buffered; bytes arriving later are read as the start of
		// the next head.
		while (inputStream.available() > 0) {
			inputStream.read(bytes);
		}
	}

	/**
	 * <h3>检查数据头部数据正确性</h3>
	 * @param head
	 * @return
	 */
	final boolean dataHeadCheck (byte[] head) {
		//解析数据头部数据
		log("接收数据头:"+head[0]+":"+head[1]+":"+head[2]+":"+head[3]+":"+head[4]);
		// Only the two markers are checked; type and length are taken as sent.
		if (head[0] == SocketData.CHECK 
				&& head[4] == SocketData.CHECK) {
			return true;
		}
		return false;
	}
	
	/**
	 * <h3>获取接收数据的数据长度</h3>
	 * @param head
	 * @return
	 */
	final int getDataLength (byte[] head) {
		int length = (head[1] & 0xff)<<8;
		int len = length + (head[2] & 0xff);
		log("接收的数据长度："+len);
		return len;
	}
	
	/**
	 * <h3>连接服务器</h3>
	 * @throws IOException
	 */
	private void start() throws IOException{
		log("尝试与消息服务器连接:"+"\nip:"+socketConfig.getHost()+"\n端口号:"+socketConfig.getPort());
		// Connecting blocks and throws IOException on failure; assigning a new socket is what
		// makes loops bound to the old one end.
		socket = new Socket(socketConfig.getHost(), socketConfig.getPort());
		socket.setKeepAlive(true);
		//获取输入流
		inputStream = socket.getInputStream();
		//获取输出流
		outputStream = socket.getOutputStream();
		//是否连接状态
		isConnection = true;
		// Cleared so the new receive and heartbeat loops, started after this returns, can run.
		isStopReceiveData = false;
		isStopSendData = false;
		
		// Fired on every successful start, the first connection included.
		receiverClientRecoverConnection();
	}
	
	/**
	 * <h3>重新连接</h3>
	 */
	public void reConnect(){
		try {
			if (socket!=null&& !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			if (isOpenDebugMessage) {
				e.printStackTrace();
			}
		}finally{
			// Skipped once clientExit has marked a deliberate disconnect, so close does not lead
			// to a new connection.
			if (!isInitiativeDisconnect) {
			// Anchors the wait that the failure handlers measure before the next reConnect.
			startReConnectionTime = System.currentTimeMillis();
			log("尝试重新建立连接");
			threadPool.execute(new Thread(){
				public void run() {
					// Reuses the parameters stored by the last openSocketConnect call, which opens
					// nothing while isConnection is still true.
					openSocketConnect(clientType,token, ItemId, IsMultiClient);
				}
			});
			}
		}
	}
	
	/**
	 * <h3>关闭连接</h3>
	 */
	public void close(long ItemId){
		try {
			// Stop flags and isConnection are set first, so loops ending on the closed socket see
			// stopLostConnection return false and do not reconnect.
			stopReceiveData();
			stopSendData();
			isConnection = false;
			// The exit packet is sent while the socket is still open, and this call sets the
			// deliberate-disconnect flag before the socket closes.
			clientExit(ItemId);
			if ((socket!=null)&&(!socket.isClosed())) {
				socket.close();
			}
		} catch (Exception e) {
			if (isOpenDebugMessage) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 客户端退出<br/>
	 * 主动关闭时调用
	 */
	public void clientExit(long ItemId){
		// Uses the given ItemId rather than the stored one, with the client type fixed.
		SocketData socketData = new SocketData(SocketDataType.CLIENT_EXIT,new ClientExitBean("MobileClient", ItemId, "","LoginOut"));
		try {
			send(socketData);
		} catch (Exception e) {
			log("客户端主动退出！");
			if (isOpenDebugMessage) {
				e.printStackTrace();
			}
		}
		// Set even when sending failed, so no reconnect follows.
		isInitiativeDisconnect = true;
	}
	
	/**
	 * <h3>停止接收服务器的推送数据</h3>
	 */
	public void stopReceiveData(){
		isStopReceiveData = true;
	}
	
	/**
	 * <h3>停止发送心跳（停止与服务器主动保持联系请求）</h3>
	 */
	public void stopSendData(){
		isStopSendData = true;
	}
	
	/**
	 * <h3>启动发送心跳（启动与服务器主动保持联系请求）</h3>
	 */
	public void startSendData(){
		isStopSendData = false;
		// Starts a fresh heartbeat loop bound to the current socket.
		sendHeartBeat();
	}
	
	/**
	 * <h3>返回当前是否已停止发送心跳</h3>
	 * @return
	 */
	public boolean isStopSendData() {
		return isStopSendData;
	}
	
	/**
	 * <h3>打开服务器连接（登录时调用）</h3>
	 * <p>
	 * <h4>连接方式：配置文件连接SOCKET服务器</h4>
	 * 1.调用本方需执行 initSocketConfig 方法，初始化Socket配置信息。<br/>
	 * 2.调用本方法连接SOCKET服务器。
	 * </p>
	 * @param userHashKey
	 * @param ItemId
	 * @param IsMultiClient
	 * @see SocketClient#initSocketConfig(XMLSocketModel)
	 */
	public void openSocketConnect(String userHashKey , long ItemId , boolean IsMultiClient){
		// An invalid configuration returns without connecting or notifying the listener.
		if (!socketConfig.checkConfig()) {
			log("Socket配置未验证通过，Socket未配置或配置错误！");
			return;
		}
		openSocketConnect("MobileClient", userHashKey, ItemId, IsMultiClient);
	}
	
	public void openSocketConnect(String clientType ,String userHashKey , long ItemId , boolean IsMultiClient){
		// Null or empty client types fall back to the default.
		if ((clientType==null)||("".equals(clientType))) {
			clientType = "MobileClient";
		}
		this.clientType = clientType;
		this.token = userHashKey;
		this.ItemId = ItemId;
		this.IsMultiClient = IsMultiClient;
		
		log("连接参数clientType=>"+clientType);
		log("连接参数token=>"+(userHashKey == null ? null : "******"));
		log("连接参数ItemId=>"+ItemId);
		log("连接参数IsMultiClient=>"+IsMultiClient);
		// When already connected only the stored parameters change; the handshake is not resent.
		if (!isConnection) {
			// Reset so a client closed earlier can reconnect automatically again.
			isInitiativeDisconnect = false;
			try {
				start();
			} catch (Exception e) {
				log("与消息服务器连接出现异常！");
				e.printStackTrace();
				isConnection = false;
				// No loops exist for the failed socket, so the flags are set directly instead of
				// through stopLostConnection.
				isStopReceiveData = true;
				isStopSendData = true;
				//客户端接收服务器连接丢失
				receiverConnectionLost();
				//客户端发起重新连接
				if (!isInitiativeDisconnect && isAutoReconnectOnLoss) {
					//非倒计时后重新连接服务器
					if (startReConnectionTime != 0) {
						log((socketConfig.getReConnectionTime()/60)+"分钟以后尝试重新建立连接");
						long today = System.currentTimeMillis();
						while ((today - startReConnectionTime) < (socketConfig.getReConnectionTime()*1000)) {
							today = System.currentTimeMillis();
						}
					}
					// reConnect schedules another attempt on the pool, so repeated failures keep
					// retrying, each after the configured wait.
					reConnect();
				}
				return;
			}
			//发送握手包
			sendShakeHands();
			//从服务器接收数据
			startReceiveData();
			//发送心跳包以与服务器保持联系
			sendHeartBeat();
		}
	}
	
	/**
	 * <h3>启动心跳</h3>
	 */
	private void sendHeartBeat(){
		threadPool.execute(new Thread(){
			Socket current = socket;					//本循环所属的连接
			public void run() {
				while (!isStopSendData && current == socket) {
					try {
						HearBeatBean heartBeat = new HearBeatBean();
						log("心跳包："+heartBeat.toString());
						SocketData socketData = new SocketData(SocketDataType.HEART_BEAT,heartBeat);
						send(socketData);
						// The heartbeat time is in seconds; the loop sends, sleeps one interval,
						// then checks how long ago the last heartbeat reply arrived.
						Thread.sleep((long)(socketConfig.getHeartBeatTime()*1000));
						long heartBeatStartTime = System.currentTimeMillis();
						long heartBeatTime = heartBeatStartTime - heartBeatEndTime;
						log("心跳包返回超时=>"+heartBeatTime);
						// With a heartbeat time of 30, loss is declared once no reply has come for
						// more than 300000 ms; the timer is reset so the next connection starts
						// fresh.
						if (heartBeatTime > socketConfig.getHeartBeatTime()*1000*10) {
							heartBeatEndTime = System.currentTimeMillis();
							throw new Exception();
						}
					} catch (Exception e) {
						if (isOpenDebugMessage) {
							e.printStackTrace();
						}
						//停止数据发送与数据接收（同一连接的丢失只由最先发现的线程处理）
						if (!stopLostConnection(current)) {
							return;
						}
						
						//客户端接收服务器连接丢失
						receiverConnectionLost();
						//客户端发起重新连接
						if (!isInitiativeDisconnect && isAutoReconnectOnLoss) {
							//非倒计时后重新连接服务器
							if (startReConnectionTime != 0) {
								log((socketConfig.getReConnectionTime()/60)+"分钟以后尝试重新建立连接");
								long today = System.currentTimeMillis();
								while ((today - startReConnectionTime) < (socketConfig.getReConnectionTime()*1000)) {
									today = System.currentTimeMillis();
								}
							}
							reConnect();
						}
					}
				}
			}
		});
	}
	
	/**
	 * <h3>发送握手包</h3>
	 */
	private void sendShakeHands(){
		ShakeHandsBean shakeHandsBean = new ShakeHandsBean(clientType, token, ItemId, IsMultiClient);
		SocketData socketData = new SocketData(SocketDataType.SHAKE_HANDS, shakeHandsBean);
		// A second bean with the token masked is serialized only for the log.
		log("clientType:"+clientType+"\ntoken:"+(token == null ? null : "******")+"\nSocketDataType:"+SocketDataType.SHAKE_HANDS+"\n握手包:"+JsonUtil.beanToJson(new ShakeHandsBean(clientType, token == null ? null : "******", ItemId, IsMultiClient)));
		try {
			//不经send(SocketData)发送，以免其调试信息打印出令牌
			send(socketData.asByteArray());
		} catch (Exception e) {
			log("握手包发送失败！请检查握手包数据！");
			if (isOpenDebugMessage) {
				e.printStackTrace();
			}
			// Only the listener is told; the receive and heartbeat loops still start after this
			// returns.
			receiverShakeHandError();
		}
	}
	
	/**
	 * <h3>客户端连接丢失</h3>
	 */
	final void receiverConnectionLost(){
		threadPool.execute(new Thread(){
			SocketData socketData = new SocketData(SocketDataType.CLIENT_LOST_CONNECTION,new LostConnectionBean());
			public void run() {
				super.run();
				if (listener!=null) {
					// Reads the socket field when the task runs, which may already hold a newer
					// connection.
					listener.receiveData(socket,socketData);
				}
			}
		});
	}
	
	/**
	 * <h3>客户端重新连接</h3>
	 */
	private void receiverClientRecoverConnection(){
		threadPool.execute(new Thread(){
			SocketData socketData = new SocketData(SocketDataType.CLIENT_RECOVER_CONNECTION,new RecoverConnectionBean());
			public void run() {
				super.run();
				if (listener!=null) {
					listener.receiveData(socket,socketData);
				}
			}
		});
	}
	
	/**
	 * <h3>握手失败</h3>
	 */
	private void receiverShakeHandError(){
		threadPool.execute(new Thread(){
			SocketData socketData = new SocketData(SocketDataType.SHAKE_HAND_ERROR,new ShakeHandErrorBean());
			public void run() {
				super.run();
				if (listener!=null) {
					listener.receiveData(socket,socketData);
				}
			}
		});
	}
}
