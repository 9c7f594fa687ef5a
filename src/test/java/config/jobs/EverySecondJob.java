/*
 * Test job that fires every second; its first run releases the shared latch, so a test can wait
 * for proof that the scheduler ran it.
 */
package config.jobs;

import config.module.quartz.Cron;
import config.module.quartz.SimpleJob;

import java.util.concurrent.CountDownLatch;

@Cron("* * * * * ?")
public class EverySecondJob extends SimpleJob {
	public static final CountDownLatch fired = new CountDownLatch(1);

	@Override
	public void execute() {
		fired.countDown();
	}
}
