/*
 * Holds a single long value named realtime, with a getter and a setter.
 */
package bratelin.core.bean;

public class RealTimeBean extends BaseBean {
	private long realtime;

	public long getRealtime() {
		return realtime;
	}

	public void setRealtime(long realtime) {
		this.realtime = realtime;
	}

}
