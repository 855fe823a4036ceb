package com.fenvavio.quickstart;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;
import org.osgi.framework.Bundle;

/**
 * Starts the Eclipse IDE on Equinox (the workbench on DISPLAY) with the bundles of target/runtime/plugins,
 * the plug-in's classes and the test classes as a fragment of the plug-in, then runs the test methods of
 * every *Test class inside it (with their @AfterEach and @AfterAll methods).
 */
public class QuickstartTestSuite {
	private static final Map<String, String> START = Map.of("org.eclipse.equinox.common", "@2:start", //$NON-NLS-1$ //$NON-NLS-2$
			"org.apache.felix.scr", "@2:start", "org.eclipse.equinox.event", "@2:start", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"org.apache.aries.spifly.dynamic.bundle", "@2:start", "org.eclipse.core.runtime", "@start"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	@TestFactory
	Stream<DynamicTest> insideTheIDE() throws Exception {
		Path target = Path.of("target").toAbsolutePath(); //$NON-NLS-1$
		Bundle plugin = startIDE(target);
		// Called through the plug-in's class loader so that TestUtil and the tests use the classes
		// of the running IDE, not those of this class loader.
		plugin.loadClass("com.fenvavio.quickstart.TestUtil").getMethod("awaitWorkbench").invoke(null); //$NON-NLS-1$ //$NON-NLS-2$
		Path classes = target.resolve("test-classes"); //$NON-NLS-1$
		List<DynamicTest> tests = new ArrayList<>();
		try (Stream<Path> files = Files.walk(classes)) {
			// Sorted paths keep the order of the test classes the same on every run. The methods
			// are sorted by name as well.
			for (Path file : files.filter(f -> f.toString().endsWith("Test.class")).sorted().toList()) { //$NON-NLS-1$
				// Example: test-classes/com/x/FooTest.class gives the class name com.x.FooTest.
				String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				Class<?> c = plugin.loadClass(name);
				List<Method> methods = Arrays.stream(c.getMethods()).filter(m -> m.isAnnotationPresent(Test.class))
						.sorted(Comparator.comparing(Method::getName)).toList();
				for (Method m : methods) {
					// Being the last method of the sorted list tells run when to call @AfterAll.
					boolean last = m == methods.get(methods.size() - 1);
					tests.add(DynamicTest.dynamicTest(c.getSimpleName() + '.' + m.getName(), () -> run(c, m, last)));
				}
			}
		}
		return tests.stream();
	}

	/**
	 * Run the test method, then the class's @AfterEach methods, and after its last test its @AfterAll ones
	 */
	private static void run(Class<?> c, Method m, boolean last) throws Throwable {
		// A new instance for each test method. Static @AfterAll methods ignore the instance they
		// are given.
		Object test = c.getDeclaredConstructor().newInstance();
		try {
			m.invoke(test);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the test reports its own failure.
			throw e.getCause();
		} finally {
			// getMethods lists only public methods, in no defined order. Non-public @AfterEach or
			// @AfterAll methods are not run.
			for (Method after : c.getMethods()) {
				if (after.isAnnotationPresent(AfterEach.class) || last && after.isAnnotationPresent(AfterAll.class)) {
					after.invoke(test);
				}
			}
		}
	}

	private static Bundle startIDE(Path target) throws Exception {
		List<String> bundles = new ArrayList<>();
		File[] jars = target.resolve("runtime/plugins").toFile().listFiles((d, n) -> n.endsWith(".jar")); //$NON-NLS-1$ //$NON-NLS-2$
		// Sorted so the bundle list is the same on every run.
		Arrays.sort(jars);
		for (File jar : jars) {
			try (JarFile j = new JarFile(jar)) {
				String bsn = j.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
				// The header may carry directives after a semicolon. Example: "a.b;
				// singleton:=true" gives a.b.
				bsn = bsn == null ? null : bsn.split(";")[0].trim(); //$NON-NLS-1$
				// the plug-in runs from its classes, not from a jar that the start script left
				if (bsn != null && !List.of("org.eclipse.osgi", "org.eclipse.equinox.launcher", "com.fenvavio.quickstart").contains(bsn)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// Fragments get no start instruction because they cannot be started.
					boolean fragment = j.getManifest().getMainAttributes().getValue("Fragment-Host") != null; //$NON-NLS-1$
					bundles.add("reference:" + jar.toURI() + (fragment ? "" : START.getOrDefault(bsn, ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		bundles.add("reference:" + target.resolve("classes").toUri()); //$NON-NLS-1$ //$NON-NLS-2$
		bundles.add("reference:" + target.resolve("test-classes").toUri()); //$NON-NLS-1$ //$NON-NLS-2$
		Path ide = target.resolve("ide"); //$NON-NLS-1$
		// Removes the configuration and workspace of the previous run. Reverse order deletes the
		// deepest paths first, so each folder is empty when it is deleted.
		if (Files.exists(ide)) {
			try (Stream<Path> old = Files.walk(ide)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", String.join(",", bundles)); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.bundles.defaultStartLevel", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.install.area", target.resolve("runtime").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.configuration.area", ide.resolve("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.instance.area", ide.resolve("workspace").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("eclipse.application", "org.eclipse.ui.ide.workbench"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// registry contributions of the tests' own
		props.put("eclipse.registry.nulltoken", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// the test classes inside the IDE see the JUnit of this class loader
		props.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
		// These packages come from the parent loader in every bundle, so Test.class here and in
		// the IDE is the same class. Otherwise isAnnotationPresent would find no tests.
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(props);
		Thread thread = new Thread(() -> {
			try {
				EclipseStarter.run(new String[0], null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "IDE"); //$NON-NLS-1$
		// A daemon thread, so the IDE does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		// Up to 1200 rounds of 100 ms, about 2 minutes, for the framework to run and the plug-in
		// to be at least resolved, which is enough for loadClass.
		for (int i = 0; i < 1200; i++) {
			if (EclipseStarter.isRunning()) {
				for (Bundle b : EclipseStarter.getSystemBundleContext().getBundles()) {
					if ("com.fenvavio.quickstart".equals(b.getSymbolicName()) && b.getState() >= Bundle.RESOLVED) { //$NON-NLS-1$
						return b;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("The IDE did not start"); //$NON-NLS-1$
	}
}
