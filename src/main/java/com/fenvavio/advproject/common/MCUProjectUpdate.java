package com.fenvavio.advproject.common;

import com.fenvavio.advproject.ChipVendorDatabase;
import com.fenvavio.config.database.ChipVendor;
import com.fenvavio.config.database.TargetConfig;
import com.fenvavio.config.database.partssupport.PartSupportConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Updates the settings of MCU projects from XML settings files.
 */
public class MCUProjectUpdate {
	/** The extension point where the {@link IImportXML} implementation is contributed (element importer, attribute class) */
	public static final String IMPORTER_EXTENSION = "com.fenvavio.quickstart.importxml"; //$NON-NLS-1$
	/** The setting that holds the preprocessor symbols */
	private static final String DEFINES_SETTING = "compiler.def"; //$NON-NLS-1$
	private static final String MCU_SETTINGS = "<project>\n<setting id=\"%s\" mode=\"append\">\n<value>CPU_%s</value>\n<value>__%s__</value>\n</setting>\n</project>\n"; //$NON-NLS-1$

	/**
	 * Applies the &lt;setting&gt;s of an XML settings file to the project.
	 */
	public void updateProjectFromXML(IProject project, File settingsXml) throws Exception {
		IImportXML importer = createImporter();
		importer.init(project.getName());
		try {
			importer.configureProjectSettings(settingsXml, null, new NullProgressMonitor());
		} finally {
			importer.dispose();
		}
	}

	/**
	 * The settings that a newly imported project gets for its MCU: the symbols CPU_&lt;chip&gt; and
	 * __&lt;core&gt;__ of the project's part, or of the part that new projects are made for.
	 * 
	 * @return a temporary settings file, null if there is no known part
	 */
	public File getUpdate4ImportSettings(IProject project, IProgressMonitor monitor) {
		TargetConfig tc = TargetConfig.findTargetConfig(project.getName());
		ChipVendor cv = tc != null ? tc.getVendorPackage() : null;
		if (cv == null) {
			cv = PartSupportConfiguration.getInstance().findChipVendor(TargetConfig.getVendorPref(), TargetConfig.getPackagePref(),
					ChipVendorDatabase.class);
		}
		if (cv == null) {
			return null;
		}
		try {
			File file = File.createTempFile("mcu", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			file.deleteOnExit();
			Files.writeString(file.toPath(), String.format(MCU_SETTINGS, DEFINES_SETTING, cv.getChip().toUpperCase(Locale.ROOT),
					cv.getCore().toUpperCase(Locale.ROOT)), StandardCharsets.UTF_8);
			return file;
		} catch (IOException e) {
			ILog.of(getClass()).error("Cannot write the MCU settings", e); //$NON-NLS-1$
			return null;
		}
	}

	private static IImportXML createImporter() throws CoreException {
		for (var element : Platform.getExtensionRegistry().getConfigurationElementsFor(IMPORTER_EXTENSION)) {
			return (IImportXML) element.createExecutableExtension("class"); //$NON-NLS-1$
		}
		throw new IllegalStateException("No XML importer is installed at " + IMPORTER_EXTENSION); //$NON-NLS-1$
	}
}
