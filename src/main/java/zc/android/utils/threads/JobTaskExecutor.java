/*
 * Starts a repeating job on a shared two-thread scheduled pool that prints the running thread's
 * name and current time. run prints a banner, then schedules the job with no initial delay and
 * period in seconds.
 */
package zc.android.utils.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import zc.android.utils.DateUtil;

public class JobTaskExecutor {

	private static final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2);
	
	public static final int TIMER_RUN = 60;
	
	public static void run(int period) {
		System.out.println("***************************************");
		System.out.println("**************定时任务启动*************");
		System.out.println("***************************************");
		// Each call adds another repeating schedule to the same pool; for example, period 60 gives
		// starts at 0, 60 and 120 seconds.
		pool.scheduleAtFixedRate(new Runnable() {

			public void run() {
				System.out.println("定时任务执行："+Thread.currentThread().getName() + " : " +DateUtil.getNow());
			}
		}, 0, period, TimeUnit.SECONDS);
	}
}
