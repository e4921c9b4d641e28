package bratelin.socket;

/**
 * Holds a socket address with the port kept as text.
 */
public class SocketAddressBean {
	private String address;

	private String port;

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

}
