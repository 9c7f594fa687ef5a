/*
 * Base for jobs that need only a no-argument execute: the final Quartz entry point calls it, logs
 * any exception and rethrows it wrapped in a JobExecutionException.
 */
package config.module.quartz;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(SimpleJob.class);

    abstract public void execute() throws Exception;

    public final void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            execute();
        } catch (Exception e) {
            log.error("execute job error", e);
            throw new JobExecutionException(e);
        }
    }
}
