/*
 * Callback for each received frame and each connection-state event.
 */
package com.callalor.socket;

import java.net.Socket;

public interface SocketReceiveListener {
	public void receiveData(Socket socket , SocketData socketData);
}
