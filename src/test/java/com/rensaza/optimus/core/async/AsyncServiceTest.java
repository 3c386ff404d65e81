/*
 * Builds a small Spring context so SpringContextHolder can find echoService and the recording
 * interceptor, switches Constants.ASYNC_TASK on and starts AsyncTaskManager. It then checks that
 * callAsync, submit and execute each run on the pool. Finally it switches the flag off and expects
 * OptimusException from callAsync and from submit.
 */
package com.rensaza.optimus.core.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.context.SpringContextHolder;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.service.BaseService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/** BaseService.callAsync and AsyncTaskManager on the pool, with an ExecutorInterceptor bean. */
public class AsyncServiceTest {

	/**
	 * Static and copy-on-write, because pool threads add to it while the test thread reads it.
	 */
	static final List<String> seen = new CopyOnWriteArrayList<String>();

	public static class EchoService {
		public String upper(String text) {
			return text.toUpperCase();
		}
	}

	public static class RecordingInterceptor implements ExecutorInterceptor {
		@Override
		public void beforeExecute(Thread t, Runnable r) {
			seen.add("before");
		}

		@Override
		public void afterExecute(Runnable r, Throwable t) {
			seen.add("after");
		}
	}

	@Test
	public void callAsyncRunsTheBeanMethodOnThePool() throws Exception {
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBean(SpringContextHolder.class);
		ctx.registerBean("echoService", EchoService.class);
		ctx.registerBean(RecordingInterceptor.class);
		ctx.refresh();
		Constants.ASYNC_TASK = true;
		AsyncTaskManager.init();

		final CountDownLatch done = new CountDownLatch(1);
		// A one-slot array lets the anonymous callback hand its result back to the test thread.
		final Object[] result = new Object[1];
		new BaseService().callAsync("echoService", "upper", new AsyncCallBack() {
			@Override
			public void afterTaskDone(Object r) {
				result[0] = r;
				done.countDown();
			}
		}, "abc");
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("ABC", result[0]);
		assertEquals("7", AsyncTaskManager.submit(() -> "7").get(5, TimeUnit.SECONDS));
		final CountDownLatch ran = new CountDownLatch(1);
		AsyncTaskManager.execute(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// afterExecute runs after the task body has counted down the latch, so this pause gives
		// the last after entry time to land.
		Thread.sleep(200);
		// Three tasks ran and each added before and after: 3 x 2 = 6.
		assertEquals(6, seen.size());
		assertEquals("before", seen.get(0));

		Constants.ASYNC_TASK = false;
		try {
			new BaseService().callAsync("echoService", "upper", null, "abc");
			fail("pool off");
		} catch (OptimusException expected) {
			// refused
		}
		try {
			AsyncTaskManager.submit(() -> "7");
			fail("pool off");
		} catch (OptimusException expected) {
			// refused
		}
	}
}
