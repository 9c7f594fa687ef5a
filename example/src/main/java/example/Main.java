/*
 * Boots the example by building a Guice injector from the environment module chosen by host and
 * user, plus a Quartz module that scans the example.jobs package. It prints the bound env name,
 * then obtains the job manager and prints its jobs.
 */
package example;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import config.module.Enviroment;
import config.module.quartz.QuartzJobManager;
import config.module.quartz.QuartzModule;

public class Main {

	public static void main(String[] args) {
		Injector injector = Guice.createInjector(Enviroment.auto, new QuartzModule() {
			@Override
			protected void configureQuartz() {
				scan("example.jobs");
			}
		});
		// Keys from the environment's properties file can be injected as @Named Strings, so env
		// comes back here as a plain String.
		System.out.println("env: " + injector.getInstance(Key.get(String.class, Names.named("env"))));
		// creating the manager schedules the jobs and starts the scheduler, which runs until Ctrl-C
		QuartzJobManager manager = injector.getInstance(QuartzJobManager.class);
		System.out.println("scheduled jobs: " + manager.getJobs());
	}
}
