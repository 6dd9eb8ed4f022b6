/*
 * Runs a background task on a shared cached thread pool, then posts its result or exception to a
 * foreground task through a Handler.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单任务工具类
 */
public class SimpleTaskUtil {	
	private static final ExecutorService executor = Executors.newCachedThreadPool();  
	/**
	 * Bound to the looper of the thread that first loads this class, so that thread must be the
	 * main thread for foreTask to run there.
	 */
	final static Handler handler=new Handler();
	
	/**
	 * 执行任务
	 * @param backTask backTask
	 * @param foreTask foreTask
	 */
	public static <T> void postTask(final BackTask<T> backTask,final ForeTask<T> foreTask){
		executor.execute(new Runnable() {
			T result=null;
			Exception e=null;
			public void run() {
				try{
					result=backTask.run();
				}catch(Exception e){this.e=e;}
				if(foreTask!=null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							foreTask.run(result, e);
						}
					});
				}
			}  
	     }); 
	}

	/** 前台任务 */
	public static interface ForeTask<R>{
		/**
		 * backTask执行完成后执行
		 * @param result
		 * @param e
		 */
		void run(R result,Exception e);
	}
	/** 后台任务 */
	public static interface BackTask<R>{
		/**
		 * 执行后台任务
		 */
		R run();
	}
}
