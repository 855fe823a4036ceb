/* Stand-in for Eclipse CDT's internal CProjectDescriptionManager: the singleton that hands out project descriptions,
 * applies them (saving the project's build model) and tells its listeners with an event of kind APPLIED (16). */
package org.eclipse.cdt.internal.core.settings.model;

import com.fenvavio.quickstart.stubs.cdt.BuildModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICDescriptionDelta;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionWorkspacePreferences;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * One shared instance keeps listeners with their event masks and the workspace
 * configuration-relations value; setProjectDescription accepts only the BuildModel of that same
 * project.
 */
public class CProjectDescriptionManager implements ICProjectDescriptionManager {
	private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();

	private final Map<ICProjectDescriptionListener, Integer> listeners = new ConcurrentHashMap<>();
	private volatile int configurationRelations;

	public static CProjectDescriptionManager getInstance() {
		return INSTANCE;
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project) {
		return BuildModel.get(project);
	}

	/** Saves the description's model in the project and tells the listeners. */
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		if (!(description instanceof BuildModel model) || model.getProject() != project) {
			throw new CoreException(Status.error("No C/C++ project description for " + project)); //$NON-NLS-1$
		}
		model.save();
	}

	/** Called by the model once it has been saved. */
	public void fireApplied(IProject project, boolean activeChanged) {
		ICDescriptionDelta delta = () -> 1;
		CProjectDescriptionEvent event = new CProjectDescriptionEvent(CProjectDescriptionEvent.APPLIED, project, delta,
				activeChanged ? delta : null);
		listeners.forEach((listener, mask) -> {
			if ((mask & event.getEventType()) != 0) {
				try {
					listener.handleEvent(event);
				} catch (RuntimeException e) {
					Platform.getLog(getClass()).error(e.toString(), e);
				}
			}
		});
	}

	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventMask) {
		listeners.put(listener, eventMask);
	}

	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ICProjectDescriptionWorkspacePreferences getProjectDescriptionWorkspacePreferences(boolean write) {
		return new Preferences(configurationRelations);
	}

	@Override
	public void setProjectDescriptionWorkspacePreferences(ICProjectDescriptionWorkspacePreferences prefs,
			boolean updateProjects, IProgressMonitor monitor) {
		if (prefs instanceof Preferences p) {
			configurationRelations = p.relations;
		}
	}

	private static final class Preferences implements ICProjectDescriptionWorkspacePreferences {
		int relations;

		Preferences(int relations) {
			this.relations = relations;
		}

		@Override
		public void setConfigurationRelations(int configurationRelations) {
			relations = configurationRelations;
		}
	}
}
