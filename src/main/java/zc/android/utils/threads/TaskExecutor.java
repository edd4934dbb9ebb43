/*
 * Runs AbsEngine work on one shared fixed-size pool sized by ThreadUtil. taskAsyn and
 * taskAsynParallel submit engines directly and drop any exception they throw. The asynRun methods
 * can first show a dialog on the Activity last passed to getInstance, then close it on the pool
 * thread after the engine finishes. The Activity sits in a static field, so getInstance must be
 * called before a dialog-showing asynRun.
 */
package zc.android.utils.threads;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zc.android.utils.base.BaseDialog;
import zc.android.utils.ui.UIDialog;

public class TaskExecutor {
	
	private static final TaskExecutor instance = new TaskExecutor();

	private static Activity activity;

	/**
	 * fixedThreadPool 执行器控制了并发线程的数量
	 */
	private static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(ThreadUtil.DEFAULT_THREAD_POOL_SIZE);
	
	private TaskExecutor() {
		
	}
	
	public static TaskExecutor getInstance(Activity activity){
		// Every caller shares this singleton, so each call replaces the Activity used by all later
		// dialogs.
		TaskExecutor.activity = activity;		
		return TaskExecutor.instance;
	}

	public static void taskAsyn(final AbsEngine engine) {
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					engine.runs();
				} catch (Exception e) {
					
				}
			}
		});
	}

	public static void taskAsynParallel(AbsEngine... engines) {

		for (AbsEngine engine : engines) {
			TaskExecutor.taskAsyn(engine);
		}
	}
	
	
	@Deprecated
	public void asynRuNoDialog(Handler handler, final AbsEngine engine) {		
		asynRun(handler, engine, null);
	}
	@Deprecated
	public void asynRun(Handler handler, final AbsEngine engine) {		
		asynRun(handler, engine, UIDialog.class); 
	}
	@Deprecated
	public void asynRun(Handler handler, final AbsEngine engine, Class<? extends BaseDialog> clazz) {
		if (engine == null) {
			return;
		}
		try {
			BaseDialog dialog = null;
			if (clazz != null) {
				// This needs an accessible no-argument constructor; if it fails, the empty catch
				// swallows the error and the engine is never submitted.
				dialog = clazz.newInstance();
				if (dialog != null) {
					dialog.showDialog(TaskExecutor.activity);
				}
			}
			final BaseDialog dialog2 = dialog;
			
			fixedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					engine.runs();
					if (dialog2 != null) {
						dialog2.closeDialog();
					}
				}
			});
		} catch (InstantiationException | IllegalAccessException e1) {
			
		}
	}
	
}
