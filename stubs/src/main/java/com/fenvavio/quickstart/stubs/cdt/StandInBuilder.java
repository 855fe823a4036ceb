/* Part of the stand-in for Eclipse CDT's managed build: a plain builder that "builds" the active (or the asked-for,
 * argument "config") configuration into its output folder, named like the configuration, by writing there a build log
 * of the sources and the tool options given, plus the artifact; clean removes that folder. It reports on the build console.
 * Like CDT's builder, it leaves the workspace's automatic builds alone. */
package com.fenvavio.quickstart.stubs.cdt;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.internal.ui.buildconsole.BuildConsole;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

public class StandInBuilder extends IncrementalProjectBuilder {
	public static final String ID = "com.fenvavio.quickstart.stubs.cdtbuilder"; //$NON-NLS-1$
	public static final String LOG = "build.log"; //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		BuildModel model = BuildModel.get(getProject());
		Job job = Job.getJobManager().currentJob();
		if (model == null || job != null && job.belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD)) {
			rememberLastBuiltState(); // like CDT's builder, not run by automatic builds: the changes wait for the next build
			return null;
		}
		Configuration cfg = model.find(args == null ? null : args.get("config")); //$NON-NLS-1$
		IFolder out = getProject().getFolder(cfg.getName());
		if (kind != FULL_BUILD && out.getFile(LOG).exists() && !changed(model, getDelta(getProject()))) {
			print(getProject().getName() + ": " + cfg.getName() + " is up to date"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		List<String> log = new ArrayList<>();
		log.add("Build of configuration " + cfg.getName() + " for project " + getProject().getName() + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (kind == FULL_BUILD ? "full" : kind == AUTO_BUILD ? "auto" : "incremental") + " build)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		List<String> objects = new ArrayList<>();
		getProject().accept(proxy -> {
			if (proxy.getType() == IResource.FOLDER && isOutput(model, proxy.requestFullPath())
					|| cfg.isExcluded(proxy.requestFullPath().removeFirstSegments(1))) {
				return false;
			}
			String tool = toolFor(proxy.getName());
			if (proxy.getType() == IResource.FILE && tool != null) {
				String source = proxy.requestFullPath().makeRelative().removeFirstSegments(1).toString();
				String object = cfg.getName() + '/' + source.replaceAll("\\.[^.]*$", ".o"); //$NON-NLS-1$ //$NON-NLS-2$
				log.add(commandLine(cfg, tool) + " -c " + source + " -o " + object); //$NON-NLS-1$ //$NON-NLS-2$
				objects.add(object);
			}
			return true;
		}, IResource.NONE);
		String artifact = cfg.getArtifactName() + '.' + cfg.getArtifactExtension();
		log.add(commandLine(cfg, "Linker") + ' ' + String.join(" ", objects) + " -o " + cfg.getName() + '/' + artifact); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		log.add("Finished building: " + artifact); //$NON-NLS-1$
		if (!out.exists()) {
			out.create(true, true, monitor);
			out.setDerived(true, monitor);
		}
		write(out.getFile(LOG), String.join("\n", log) + '\n', monitor); //$NON-NLS-1$
		write(out.getFile(artifact), String.join("\n", objects) + '\n', monitor); //$NON-NLS-1$
		print(String.join("\n", log)); //$NON-NLS-1$
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		BuildModel model = BuildModel.get(getProject());
		if (model != null) {
			IFolder out = getProject().getFolder(model.getConfigurationName());
			out.delete(true, monitor);
			print("Clean of configuration " + model.getConfigurationName() + " for project " + getProject().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static boolean isOutput(BuildModel model, IPath path) {
		return path.segmentCount() == 2 && model.configurations().stream().anyMatch(c -> c.getName().equals(path.lastSegment()));
	}

	/** True when something outside the output folders changed (the build model file included). */
	private static boolean changed(BuildModel model, IResourceDelta delta) throws CoreException {
		if (delta == null) {
			return true;
		}
		boolean[] found = { false };
		delta.accept(d -> {
			if (isOutput(model, d.getFullPath())) {
				return false;
			}
			found[0] |= d.getResource().getType() == IResource.FILE;
			return !found[0];
		});
		return found[0];
	}

	private static String toolFor(String file) {
		String ext = file.substring(file.lastIndexOf('.') + 1);
		return switch (ext) {
			case "c" -> "C Compiler"; //$NON-NLS-1$ //$NON-NLS-2$
			case "cpp", "cc", "cxx" -> "C++ Compiler"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			case "s", "S" -> "Assembler"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			default -> null;
		};
	}

	private static String commandLine(Configuration cfg, String toolName) {
		for (Tool tool : cfg.tools()) {
			if (tool.getName().equals(toolName)) {
				return tool.toCommandLine();
			}
		}
		return toolName + " (missing from the tool chain)"; //$NON-NLS-1$
	}

	private static void write(IFile file, String text, IProgressMonitor monitor) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, monitor);
		} else {
			file.create(in, true, monitor);
		}
	}

	/** Prints the project's build output on the build console when a workbench runs. */
	private void print(String text) {
		if (PlatformUI.isWorkbenchRunning()) {
			BuildConsole.print(getProject(), text);
		}
	}
}
