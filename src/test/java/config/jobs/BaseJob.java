package config.jobs;

import config.module.quartz.SimpleJob;

// An abstract job in the scanned package: scan must leave it out of the job set.
public abstract class BaseJob extends SimpleJob {
}
