/*
 * Guice module that loads one properties file into a string map and binds each entry as a named
 * constant. The file is chosen by the unit-test flag, the OS name and the user name. get and
 * configure share one lazy load held in an atomic reference to a FutureTask, so each instance
 * reads its file at most once.
 */
package config.module;

import com.google.common.collect.Sets;
import com.google.common.io.Closeables;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public class Enviroment extends AbstractModule {

	private final boolean isUnitTest;
	/**
	 * Stays null until the first getOrLoad call installs the load task.
	 */
	private AtomicReference<FutureTask<Map<String, String>>> confLoader = new AtomicReference<FutureTask<Map<String, String>>>();
	public static final Enviroment test = new Enviroment(true);
	public static final Enviroment auto = new Enviroment(false);
	private static final Set<String> users = Sets.newHashSet("root", "admin");

	public String get(String key) {
		return this.getOrLoad().get(key);
	}

	private Map<String, String> getOrLoad() {

		if (confLoader.get() == null) {
			FutureTask<Map<String, String>> t = new FutureTask<Map<String, String>>(new Callable<Map<String, String>>() {
				@Override
				public Map<String, String> call() throws Exception {
					return readConfig(getConfigLocation());
				}
			});
			// Only the thread whose task wins the swap runs it; the others block in get() below
			// until that task finishes.
			if (confLoader.compareAndSet(null, t))
				t.run();
		}
		try {
			return confLoader.get().get();
		} catch (Exception e) {
			// The FutureTask keeps a failed load's exception, so every later call rethrows it
			// wrapped.
			throw new RuntimeException(e);
		}

	}

	private Enviroment(boolean isUnitTest) {
		this.isUnitTest = isUnitTest;
	}

	// non-Windows hosts running as one of the known service users load the production config
	protected InputStream getConfigLocation() {
		String os = System.getProperty("os.name");
		String user = System.getProperty("user.name");
		// The test flag wins over host checks: Linux as root loads prod, while Windows as admin
		// loads dev.
		if (isUnitTest)
			return Enviroment.class.getResourceAsStream("/test.properties");
		else if (!os.toLowerCase().contains("win") && users.contains(user))
			return Enviroment.class.getResourceAsStream("/prod.properties");
		else
			return Enviroment.class.getResourceAsStream("/dev.properties");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Map<String, String> readConfig(InputStream in) {
		try {
			Properties props = new Properties();
			// A missing resource gives an empty map instead of an error.
			if (in != null)
				props.load(in);
			return new HashMap<String, String>((Map) props);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			Closeables.closeQuietly(in);
		}
	}

	@Override
	final protected void configure() {
		// Each key can then be injected with @Named(key).
		Names.bindProperties(binder(), this.getOrLoad());
	}

}
