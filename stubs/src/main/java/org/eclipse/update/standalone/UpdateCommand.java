/* Stands in for org.eclipse.update.standalone.UpdateCommand of the Eclipse Update Manager: updates an installed feature
 * from an update site. The site here is a folder on this machine, named by the system property
 * org.eclipse.update.standalone.site, laid out as an update site: features/<id>_<version>/feature.xml and
 * plugins/<id>_<version>.jar. The newest version of the feature there, when newer than the installed one, is copied
 * with its plug-ins into the site the installed feature lives in; the platform takes it up on its next start. */
package org.eclipse.update.standalone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.configurator.ConfiguratorUtils;
import org.eclipse.update.configurator.IPlatformConfiguration;
import org.eclipse.update.configurator.IPlatformConfiguration.IFeatureEntry;
import org.eclipse.update.configurator.IPlatformConfiguration.ISiteEntry;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateCommand {
	/** The system property naming the update site folder */
	public static final String SITE_PROPERTY = "org.eclipse.update.standalone.site"; //$NON-NLS-1$

	private final String featureId;
	private final boolean verifyOnly;

	/**
	 * @param verifyOnly "true" to only check that an update is there
	 */
	public UpdateCommand(String featureId, String verifyOnly) {
		this.featureId = featureId;
		this.verifyOnly = Boolean.parseBoolean(verifyOnly);
	}

	/**
	 * @return whether a newer version was found (and, unless only verifying, installed)
	 * @throws Exception when the site setting is missing, or the feature is not installed
	 */
	public boolean run(IProgressMonitor monitor) throws Exception {
		String siteSetting = System.getProperty(SITE_PROPERTY);
		if (siteSetting == null) {
			throw new IllegalStateException("No update site: set the system property " + SITE_PROPERTY); //$NON-NLS-1$
		}
		IPlatformConfiguration config = ConfiguratorUtils.getCurrentPlatformConfiguration();
		IFeatureEntry installed = config.findConfiguredFeatureEntry(featureId);
		if (installed == null) {
			throw new IllegalStateException(featureId + " is not installed"); //$NON-NLS-1$
		}
		Version best = Version.parseVersion(installed.getFeatureVersion());
		Element newest = null;
		Path newestDir = null;
		Path siteFeatures = Path.of(siteSetting, "features"); //$NON-NLS-1$
		try (Stream<Path> dirs = Files.exists(siteFeatures) ? Files.list(siteFeatures) : Stream.empty()) {
			for (Path dir : dirs.toList()) {
				File xml = dir.resolve("feature.xml").toFile(); //$NON-NLS-1$
				if (!xml.isFile()) {
					continue;
				}
				Element feature = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
				Version version = Version.parseVersion(feature.getAttribute("version")); //$NON-NLS-1$
				if (featureId.equals(feature.getAttribute("id")) && version.compareTo(best) > 0) { //$NON-NLS-1$
					best = version;
					newest = feature;
					newestDir = dir;
				}
			}
		}
		if (newest == null || verifyOnly || monitor.isCanceled()) {
			return newest != null;
		}
		Path target = getSiteOf(config);
		copyTree(newestDir, target.resolve("features").resolve(featureId + '_' + best)); //$NON-NLS-1$
		NodeList plugins = newest.getElementsByTagName("plugin"); //$NON-NLS-1$
		for (int i = 0; i < plugins.getLength(); i++) {
			Element plugin = (Element) plugins.item(i);
			String jar = plugin.getAttribute("id") + '_' + plugin.getAttribute("version") + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Files.createDirectories(target.resolve("plugins")); //$NON-NLS-1$
			Files.copy(Path.of(siteSetting, "plugins", jar), target.resolve("plugins").resolve(jar), //$NON-NLS-1$ //$NON-NLS-2$
					StandardCopyOption.REPLACE_EXISTING);
		}
		return true;
	}

	/**
	 * @return the folder of the configured site that holds the installed feature
	 */
	private Path getSiteOf(IPlatformConfiguration config) throws Exception {
		for (ISiteEntry site : config.getConfiguredSites()) {
			for (String feature : site.getFeatures()) {
				if (Path.of(feature).getFileName().toString().startsWith(featureId + '_')) {
					return Path.of(FileLocator.toFileURL(site.getURL()).toURI());
				}
			}
		}
		throw new IllegalStateException("No site holds " + featureId); //$NON-NLS-1$
	}

	private static void copyTree(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : files.toList()) {
				Path dest = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(dest);
				} else {
					Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
