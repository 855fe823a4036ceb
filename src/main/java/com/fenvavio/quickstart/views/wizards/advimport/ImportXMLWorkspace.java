package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.quickstart.views.helpers.ImportDetails;
import com.fenvavio.quickstart.views.helpers.ProjectProperties;
import com.fenvavio.utils.general.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IWorkbench;

/**
 * Imports a &lt;workspace&gt; description: each of its &lt;project file=... name=...&gt; entries in turn, the
 * project description file (relative to the workspace file) with the entry's attributes as its ${NAME} macros.
 */
public class ImportXMLWorkspace extends AbstractImportXML {
	private static final String ATTR_FILE = "file"; //$NON-NLS-1$

	public ImportXMLWorkspace(String title, IWorkbench workbench, boolean silent) {
		super(title, workbench, silent);
	}

	/**
	 * @param batch true when run from the command line (no user interaction)
	 */
	public ImportXMLWorkspace(String title, IWorkbench workbench, boolean silent, boolean batch) {
		super(title, workbench, silent || batch);
	}

	/**
	 * @return the status of each project imported (a project without a file has a status with its message)
	 */
	public ArrayList<ImportStatus> process(ImportDetails settings, IProgressMonitor monitor) {
		ArrayList<ImportStatus> result = new ArrayList<>();
		ProjectProperties[] projects = settings.getProjects();
		SubMonitor sub = SubMonitor.convert(monitor, projects.length);
		for (ProjectProperties project : projects) {
			if (sub.isCanceled()) {
				break;
			}
			String file = project.getProperty(ATTR_FILE);
			if (file == null) {
				result.add(new ImportStatus(settings.getSettingsFile().getAbsolutePath(),
						String.format("Project %s has no description file", project.getName()))); //$NON-NLS-1$
				continue;
			}
			ImportDetails details = new ImportDetails(settings.getSettingsFile(), file, macros(project));
			details.setSilent(silent);
			ImportStatus status = new ImportXMLProject(title, getWorkbench(), silent).process(null, details, sub.split(1));
			if (status != null) {
				result.add(status);
			}
		}
		return result;
	}

	private static KeyValuePair[] macros(ProjectProperties project) {
		List<KeyValuePair> macros = new ArrayList<>();
		project.forEach((k, v) -> macros.add(new KeyValuePair((String) k, (String) v)));
		return macros.toArray(new KeyValuePair[0]);
	}
}
