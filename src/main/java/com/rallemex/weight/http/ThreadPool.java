/*
 * Runs background tasks on one shared pool of three daemon threads, named ThreadPool-1, -2 and -3
 * as they are created. Tasks beyond three wait in the pool's unbounded queue, and because the
 * threads are daemons they never keep the process alive.
 */
package com.rallemex.weight.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求线程池：任务在主线程之外执行
 */
public class ThreadPool {

	private static final int POOL_SIZE = 3;
	private static ThreadPool threadPool = new ThreadPool();

	private final ExecutorService executor;

	private ThreadPool() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadPool-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static ThreadPool getInstance() {
		return threadPool;
	}

	public void addTask(Runnable runnable) {
		executor.execute(runnable);
	}

}
