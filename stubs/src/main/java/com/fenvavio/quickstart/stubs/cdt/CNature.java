/* Part of the stand-in for Eclipse CDT: the runtime of the C and C++ project natures, which puts the stand-in builder
 * into the project's build spec. */
package com.fenvavio.quickstart.stubs.cdt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class CNature implements IProjectNature {
	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		List<ICommand> spec = new ArrayList<>(List.of(desc.getBuildSpec()));
		if (spec.stream().noneMatch(c -> StandInBuilder.ID.equals(c.getBuilderName()))) {
			ICommand command = desc.newCommand();
			command.setBuilderName(StandInBuilder.ID);
			spec.add(command);
			desc.setBuildSpec(spec.toArray(new ICommand[0]));
			project.setDescription(desc, null);
		}
	}

	@Override
	public void deconfigure() {
		// the builder stays while the project keeps a C nature
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
