/*
 * Registers each injected Quartz job with the scheduler on a cron trigger read from its class's
 * @Cron annotation, then starts the scheduler, all within the constructor. Job and trigger names
 * derive from the class name.
 */
package config.module.quartz;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

public class QuartzJobManager {
    private final Scheduler scheduler;
    private final Set<Job> jobs;

    @Inject
    public QuartzJobManager(Scheduler scheduler, Set<Job> jobs) throws SchedulerException, ParseException {
        this.scheduler = scheduler;
        this.jobs = ImmutableSet.copyOf(jobs);
        scheduleJobs();
        // Starting only after scheduling means no trigger fires before every job is registered.
        this.scheduler.start();
    }

    private void scheduleJobs() throws SchedulerException, ParseException {
        for (Job job : jobs) {
            JobDetail detail = newJobDetail(job);
            scheduler.scheduleJob(detail, newTrigger(job));
        }
    }

    private Trigger newTrigger(Job job) throws ParseException {
        Cron cron = job.getClass().getAnnotation(Cron.class);
        CronTrigger t = new CronTrigger(job.getClass().getName() + "-trigger", "DEFAULT");
        // A job class without @Cron leaves cron null, so this call throws a NullPointerException.
        t.setCronExpression(cron.value());
        return t;
    }

    private JobDetail newJobDetail(Job job) {
        // Quartz receives only the job class here, not the injected instance.
        JobDetail detail = new JobDetail(job.getClass().getName(), "DEFAULT", job.getClass());
        detail.setVolatility(true);
        detail.setDurability(true);
        return detail;
    }

    public Set<Job> getJobs() {
        // Returns a fresh mutable copy, so changes to it leave the scheduled set untouched.
        return new HashSet<Job>(jobs);
    }
}
