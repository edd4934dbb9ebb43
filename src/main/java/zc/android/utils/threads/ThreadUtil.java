/*
 * Sizes thread pools as twice the processor count plus one, capped at a default of 5.
 */
package zc.android.utils.threads;

/**
 * 线程相关工具类
 *
 */
public class ThreadUtil {
	
	public static final int DEFAULT_THREAD_POOL_SIZE = getDefaultThreadPoolSize();
	
	/** 
	 * 默认获取的可用线程池数量
	 */
	public static int getDefaultThreadPoolSize(){
		return getDefaultThreadPoolSize(5);
	}
	/** 
	 *  默认获取的可用线程池数量最大值
	 */
	public static int getDefaultThreadPoolSize(int defSize){
		// For example, 4 cores give 9, capped to 5; 1 core gives 3.
		int freeThreadSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
		return freeThreadSize <= defSize ? freeThreadSize : defSize;
	}
}
