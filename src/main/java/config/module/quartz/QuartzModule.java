/*
 * Guice module that binds a Quartz scheduler and a singleton QuartzJobManager, and hands that
 * manager a Set<Job> built from scanned job classes. Subclasses override configureQuartz and call
 * scan once per package. Configure then adds every collected class to a Multibinder, which
 * supplies the set injected into the manager's constructor. The scan uses a Reflections scanner
 * that records concrete Job subtypes by name and loads them back as classes.
 */
package config.module.quartz;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.inject.Singleton;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.reflections.Reflections;
import org.reflections.scanners.AbstractScanner;

public class QuartzModule extends AbstractModule {
    Set<Class<? extends Job>> jobClasses = new HashSet<Class<? extends Job>>();

    @Override
    protected final void configure() {
        try {
            bind(Scheduler.class).toInstance(StdSchedulerFactory.getDefaultScheduler());
            bind(QuartzJobManager.class).in(Singleton.class);
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
        // configureQuartz must run before bindJobClasses, or the scanned classes would not yet be
        // in jobClasses and nothing would be bound.
        configureQuartz();
        bindJobClasses();
    }

    private void bindJobClasses() {
        Multibinder<Job> binder = Multibinder.newSetBinder(binder(), Job.class);
        for (Class<? extends Job> jobClass : jobClasses) {
            // Guice builds each job class itself, so every class needs a constructor that Guice
            // can inject.
            binder.addBinding().to(jobClass);
        }
    }

    protected void configureQuartz() {
    }

    /**
     * Only calls made from configureQuartz take effect, since bindJobClasses reads jobClasses
     * right after it returns.
     */
    protected final void scan(String pkg){
        if(pkg == null) throw new NullPointerException("package is null");
        jobClasses.addAll(getJobClasses(pkg));
    }

    private Set<Class<? extends Job>> getJobClasses(String pkg) {
        AllSubTypeOf<Job> scanner = new AllSubTypeOf<Job>(Job.class);
        new Reflections(pkg, scanner);
        // The scan has ended, also for a package without classes, where scan(Object) never runs.
        scanner.latch.countDown();
        return scanner.getSubTypes();
    }

    private static class AllSubTypeOf<T> extends AbstractScanner {
        private final Class<T> superType;

        public AllSubTypeOf(Class<T> superType) {
            this.superType = superType;
        }

        /**
         * With a count of one, getSubTypes waits only until the first class has been scanned, or
         * the scan has ended.
         */
        private CountDownLatch latch = new CountDownLatch(1);

        public void scan(Object cls) {
            try {
                // Class.forName loads and initializes each scanned class, so static initializers
                // in the package run during the scan.
                Class<?> clazz = Class.forName(getMetadataAdapter().getClassName(cls));
                // Interfaces count as abstract, so Job itself and abstract classes such as
                // SimpleJob are skipped, and only concrete implementations are stored.
                if (superType.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
                    getStore().put(superType.getName(), clazz.getName());
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            // Counting down a latch already at zero has no effect, so the countDowns for later
            // classes and the final one are harmless.
            latch.countDown();
        }

        @SuppressWarnings("unchecked")
        public Set<Class<? extends T>> getSubTypes() {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Collection<String> classNames = getStore().get(superType.getName());
            Set<Class<? extends T>> res = new HashSet<Class<? extends T>>();
            try {
                for (String className : classNames) {
                    res.add((Class<? extends T>) Class.forName(className));
                }
                return res;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
