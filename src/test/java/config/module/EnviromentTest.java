/*
 * Checks that an Enviroment exposes its properties both through get and as Guice @Named bindings,
 * and that the auto instance picks its file from the os.name and user.name system properties.
 */
package config.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.inject.Guice;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class EnviromentTest {

	@Test
	public void testInstanceReadsTestPropertiesAndBindsThemAsNamed() {
		assertEquals("test", Enviroment.test.get("env"));
		assertEquals("test", Guice.createInjector(Enviroment.test).getInstance(Key.get(String.class, Names.named("env"))));
	}

	@Test
	public void autoInstanceChoosesFileByHostAndUser() throws Exception {
		assertEquals("prod", autoFor("Linux", "root").get("env"));
		// both read dev.properties, which the test resources lack: an empty map
		assertNull(autoFor("Linux", "someone").get("env"));
		assertNull(autoFor("Windows 10", "admin").get("env"));
	}

	private static Enviroment autoFor(String os, String user) throws Exception {
		String oldOs = System.getProperty("os.name");
		String oldUser = System.getProperty("user.name");
		System.setProperty("os.name", os);
		System.setProperty("user.name", user);
		try {
			// A fresh instance built by reflection through the boolean constructor keeps the test
			// from reusing the shared static auto instance.
			Constructor<Enviroment> c = Enviroment.class.getDeclaredConstructor(boolean.class);
			c.setAccessible(true);
			Enviroment e = c.newInstance(false);
			// get runs before finally restores the properties, so any file choice made on first
			// access sees the faked host and user.
			e.get("env");
			return e;
		} finally {
			System.setProperty("os.name", oldOs);
			System.setProperty("user.name", oldUser);
		}
	}
}
