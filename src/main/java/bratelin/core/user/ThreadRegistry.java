/*
 * Singleton that keeps threads in a map keyed by long id and can stop them all. stopAllThreads
 * walks the keys, waits one second on the calling thread before interrupting each thread, prints
 * its interrupted flag and removes the entry.
 */
package bratelin.core.user;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 线程注册中心
 */
public class ThreadRegistry {
	private static Map<Long,Thread> threadMap;//存放线程
	
	private static ThreadRegistry instance;
	private ThreadRegistry(){
		threadMap=new HashMap<Long, Thread>();
	}
	
	public static ThreadRegistry getInstance(){
		if(instance==null){
			instance=new ThreadRegistry();
		}
		return instance;
	}

	/*
	 * 停止所有线程
	 */
	public synchronized void stopAllThreads() {
		
		System.out.println("threadMap=>"+threadMap.size());
		Iterator<Long> it=threadMap.keySet().iterator();
		while (it.hasNext()) {
			long key = it.next();
			try{
			threadMap.get(key);
			Thread.sleep(1000);// 使当前线程休眠1000毫秒
			threadMap.get(key).interrupt();//表示中断线程Interrupts this thread
			//测试中断状态
			System.out.println("是否中断"+threadMap.get(key).isInterrupted());
			}catch(IllegalMonitorStateException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			// The entry is removed through the iterator even when sleeping or interrupting threw.
			it.remove();//移除当前对象
		}

	}
}
