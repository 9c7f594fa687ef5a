/*
 * Tests QuartzModule through a real Guice injector. Scanning a package binds its concrete jobs
 * into QuartzJobManager and registers each with the scheduler under a cron trigger taken from
 * @Cron. Further cases cover scanning an empty package, scanning null, and a SimpleJob whose body
 * throws.
 */
package config.module.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;

import config.jobs.EverySecondJob;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzModuleTest {

	/**
	 * shutdown(true) waits for running jobs to finish, so no job of one test is still running in
	 * the next.
	 */
	@After
	public void shutdownScheduler() throws Exception {
		StdSchedulerFactory.getDefaultScheduler().shutdown(true);
	}

	@Test
	public void scannedJobIsScheduledByItsCronAndFires() throws Exception {
		Injector injector = Guice.createInjector(new QuartzModule() {
			@Override
			protected void configureQuartz() {
				scan("config.jobs");
			}
		});
		QuartzJobManager manager = injector.getInstance(QuartzJobManager.class);
		// A size of 1 shows that the abstract BaseJob in the same package was left out and only
		// EverySecondJob was bound.
		assertEquals(1, manager.getJobs().size());
		assertSame(EverySecondJob.class, manager.getJobs().iterator().next().getClass());

		Scheduler scheduler = injector.getInstance(Scheduler.class);
		String name = EverySecondJob.class.getName();
		// A job is named by its fully qualified class name in group DEFAULT, and its trigger name
		// appends -trigger.
		assertEquals(EverySecondJob.class, scheduler.getJobDetail(name, "DEFAULT").getJobClass());
		CronTrigger trigger = (CronTrigger) scheduler.getTrigger(name + "-trigger", "DEFAULT");
		assertEquals("* * * * * ?", trigger.getCronExpression());
		// With a per-second cron, five seconds leaves ample margin for the first firing to release
		// the latch.
		assertTrue(EverySecondJob.fired.await(5, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void scanOfPackageWithoutClassesBindsNoJob() {
		Injector injector = Guice.createInjector(new QuartzModule() {
			@Override
			protected void configureQuartz() {
				scan("config.nosuchjobs");
			}
		});
		assertTrue(injector.getInstance(QuartzJobManager.class).getJobs().isEmpty());
	}

	@Test
	public void scanOfNullPackageFailsInjectorCreation() {
		try {
			Guice.createInjector(new QuartzModule() {
				@Override
				protected void configureQuartz() {
					scan(null);
				}
			});
			fail();
		} catch (CreationException e) {
			// Guice wraps the exception thrown while configuring in a CreationException whose
			// cause is the null check inside scan.
			assertTrue(e.getCause() instanceof NullPointerException);
			assertEquals("package is null", e.getCause().getMessage());
		}
	}

	@Test
	public void failingSimpleJobThrowsJobExecutionExceptionWithCause() {
		final Exception cause = new Exception("boom");
		try {
			// Calling the Quartz entry point with a null context proves that SimpleJob runs
			// execute() and wraps the exact exception it throws as the cause.
			new SimpleJob() {
				@Override
				public void execute() throws Exception {
					throw cause;
				}
			}.execute(null);
			fail();
		} catch (JobExecutionException e) {
			assertSame(cause, e.getCause());
		}
	}
}
