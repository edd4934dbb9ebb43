/*
 * Abstract unit of work whose runs() TaskExecutor calls on pool threads.
 */
package zc.android.utils.threads;

public abstract class AbsEngine {
	public abstract void runs(); 
}
