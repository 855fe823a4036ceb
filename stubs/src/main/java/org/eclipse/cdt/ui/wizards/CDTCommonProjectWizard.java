/* Stand-in for Eclipse CDT's CDTCommonProjectWizard: the new C/C++ project wizard. Finish creates the project named on
 * the main page, at its location, with the C (and C++) nature, the build model (Debug and Release) of the chosen
 * project type and, for a "Hello World" type, its source file src/<project>.c or .cpp. */
package org.eclipse.cdt.ui.wizards;

import com.fenvavio.quickstart.stubs.cdt.BuildModel;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class CDTCommonProjectWizard extends Wizard implements INewWizard {
	private static final String HELLO_C = "#include <stdio.h>\n\nint main(void) {\n\tprintf(\"Hello World\\n\");\n\treturn 0;\n}\n"; //$NON-NLS-1$
	private static final String HELLO_CPP = "#include <iostream>\n\nint main() {\n\tstd::cout << \"Hello World\" << std::endl;\n\treturn 0;\n}\n"; //$NON-NLS-1$

	protected CDTMainWizardPage fMainPage;
	private final boolean cpp;
	private IProject lastProject;

	protected CDTCommonProjectWizard(boolean cpp) {
		this.cpp = cpp;
		setWindowTitle(cpp ? "C++ Project" : "C Project"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	boolean isCpp() {
		return cpp;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// the project does not depend on the selection
	}

	@Override
	public void addPages() {
		fMainPage = new CDTMainWizardPage(CUIPlugin.getResourceString("CProjectWizard")); //$NON-NLS-1$
		addPage(fMainPage);
	}

	@Override
	public boolean performFinish() {
		String name = fMainPage.getProjectName();
		URI location = fMainPage.getLocationURI();
		String[] type = fMainPage.getProjectType();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		try {
			workspace.run(monitor -> {
				IProjectDescription desc = workspace.newProjectDescription(name);
				desc.setLocationURI(location);
				project.create(desc, monitor);
				project.open(monitor);
				desc = project.getDescription();
				desc.setNatureIds(cpp ? new String[] { BuildModel.C_NATURE, BuildModel.CC_NATURE } : new String[] { BuildModel.C_NATURE });
				project.setDescription(desc, monitor);
				BuildModel.create(project, cpp, type[0].contains("Library")).save(); //$NON-NLS-1$
				if (type[1].startsWith("Hello World")) { //$NON-NLS-1$
					IFolder src = project.getFolder("src"); //$NON-NLS-1$
					src.create(true, true, monitor);
					String text = cpp ? HELLO_CPP : HELLO_C;
					src.getFile(name + (cpp ? ".cpp" : ".c")).create( //$NON-NLS-1$ //$NON-NLS-2$
							new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, monitor);
				}
			}, null);
		} catch (CoreException e) {
			fMainPage.setErrorMessage(e.getMessage());
			return false;
		}
		lastProject = project;
		return true;
	}

	/** The project that the wizard created last, or null. */
	public IProject getLastProject() {
		return lastProject;
	}
}
