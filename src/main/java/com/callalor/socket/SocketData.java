package com.callalor.socket;

/**
 * <h3>业务含义：</h3>
 * <p>Socket数据包：数据类型与数据内容</p>
 *
 */
public class SocketData {
	/**
	 * This value marks the header start, the header end and the packet tail.
	 */
	public static final byte CHECK = (byte)0xff;
	
	private byte socketDataType;
	private byte[] data;
    
	public SocketData(){
		
	}
	
	public SocketData(byte socketDataType ,Object data) {
		this.socketDataType = socketDataType;
		// This uses the platform default charset, as does the receiver's new String(body). data
		// must not be null.
		this.data = data.toString().getBytes();
	}
	
	private static void copyBytes (byte[] src, byte[] dest, int dest_pos) throws Exception {
		if (src != null && dest != null) {
			if ((src.length + dest_pos) > dest.length) {
				throw new Exception("Subscript out of range");
			}
			for (int i=0; i<src.length; i++) {
				dest[dest_pos+i] = src[i];
			}
		}
	}
	
	
	/**
	 * <h3>获取发送数据包</h3>
	 * <p>
	 * 数据包头包含信息为帮助判断数据是否出现位移
	 * </p>
	 * @return byte[0] = 0xff ; byte[1] = length >> 8 ; byte[2] = length ; byte[3] = 数据类型 ; byte[4] = 0xff ; 内容 ; 末尾 = 0xff
	 */
	public byte[] asByteArray() throws Exception{
		int	len = getLength();
		// The packet is 5 header bytes, the body and 1 tail byte, so a 300-byte body gives 306
		// bytes with bytes[1]=0x01 and bytes[2]=0x2c. The header holds 16 bits, so bodies must
		// stay within 65535 bytes.
		byte[] bytes = new byte[len + 6];
		
		//1byte-0xff
		bytes[0] = CHECK;
		//数据内容长度（高8位、低8位）
		bytes[1] = (byte)(len >> 8);
		bytes[2] = (byte)len;
		//数据类型
		bytes[3] = getSocketDataType();
		//1byte_0xff
		bytes[4] = CHECK;
		//结束标志
		bytes[len+5] = CHECK;
		
		try {
			//内容
			copyBytes(data, bytes, 5);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return bytes;
	}
	
	/**
	 * <h3>返回数据</h3>
	 * @return
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * <h3>返回数据长度</h3>
	 * @return
	 */
	public int getLength() {
		// A null body is sent with length 0.
		return data == null ? 0 : data.length;
	}
	
	/**
	 * <h3>返回数据类型</h3>
	 * @return
	 */
	public byte getSocketDataType() {
		return socketDataType;
	}
	
	/**
	 * <h3>初始化数据内容</h3>
	 * @param data
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * <h3>设置数据类型</h3>
	 * @param socketDataType
	 */
	public void setSocketDataType(byte socketDataType) {
		this.socketDataType = socketDataType;
	}
}
