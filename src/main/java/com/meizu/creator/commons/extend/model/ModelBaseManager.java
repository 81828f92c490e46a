/*
 * Base for managers that run work on a thread pool and report results through a subclass hook. The
 * pool keeps no core threads, has no practical thread limit, and passes each task straight to an
 * idle or new thread through a SynchronousQueue.
 */
package com.meizu.creator.commons.extend.model;

import android.content.Context;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ModelBaseManager implements IModleResult{
	protected ThreadPoolExecutor threadPoolExecutor;
	protected Context mContext;
	/**
	 * Tasks are dropped if there is no executor.
	 */
	protected void execute(Runnable runnable){
		if(threadPoolExecutor != null){
			threadPoolExecutor.execute(runnable);
		}
	}
	
	
	public ModelBaseManager(){
		threadPoolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());  // 60 秒超时
	}
	
	/**
	 * Delivery is left entirely to the subclass's callOnUiThread.
	 */
	protected void call(ModelParams params){
		callOnUiThread(params);
	}
	
	protected abstract void callOnUiThread(ModelParams params);
}
