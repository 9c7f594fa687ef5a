/*
 * A job that prints the env value of the auto-selected environment; its Quartz cron fires it every
 * five seconds, starting at second zero.
 */
package example.jobs;

import config.module.Enviroment;
import config.module.quartz.Cron;
import config.module.quartz.SimpleJob;

@Cron("0/5 * * * * ?")
public class HelloJob extends SimpleJob {

	@Override
	public void execute() {
		System.out.println("hello from the " + Enviroment.auto.get("env") + " environment");
	}
}
