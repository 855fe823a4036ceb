/* Part of the stand-in for Eclipse CDT's indexer: indexes a project in a job by collecting the functions that its C/C++
 * sources define (an identifier followed by its parameter list and a body) into its index file, <project>.pdom in the
 * workspace's metadata; while paused it keeps the requests. */
package com.fenvavio.quickstart.stubs.cdt;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.FrameworkUtil;

public class Indexer implements IIndexManager {
	private static final Pattern FUNCTION = Pattern.compile("\\b(?!(?:if|for|while|switch)\\b)(\\w+)\\s*\\([^;{)]*\\)\\s*\\{"); //$NON-NLS-1$
	private final Set<IProject> waiting = new LinkedHashSet<>();
	private boolean paused;

	@Override
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			waiting.forEach(this::schedule);
			waiting.clear();
		}
	}

	@Override
	public synchronized void reindex(IProject project) {
		if (paused) {
			waiting.add(project);
		} else {
			schedule(project);
		}
	}

	private void schedule(IProject project) {
		Job.create("Indexing " + project.getName(), monitor -> { //$NON-NLS-1$
			List<String> functions = new ArrayList<>();
			project.accept(proxy -> {
				if (proxy.getType() == IResource.FILE && proxy.getName().matches(".*\\.(c|cpp|cc|cxx)")) { //$NON-NLS-1$
					IFile file = (IFile) proxy.requestResource();
					try {
						Matcher m = FUNCTION.matcher(Files.readString(file.getLocation().toFile().toPath()));
						while (m.find()) {
							functions.add(m.group(1));
						}
					} catch (IOException e) {
						// an unreadable source adds nothing
					}
				}
				return true;
			}, IResource.NONE);
			try {
				Files.write(Platform.getStateLocation(FrameworkUtil.getBundle(Indexer.class)).append(project.getName() + ".pdom").toFile().toPath(), //$NON-NLS-1$
						functions);
			} catch (IOException e) {
				throw new CoreException(Status.error("Cannot write the index of " + project.getName(), e)); //$NON-NLS-1$
			}
		}).schedule();
	}
}
