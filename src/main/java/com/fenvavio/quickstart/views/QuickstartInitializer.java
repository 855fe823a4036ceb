/*
 * At workbench start-up, sets the CDT workspace configuration relation to 2 once, guarded by a
 * flag in the plugin preference store. It then schedules a background job that runs batch import
 * commands. If those commands end cancelled or with an error, the first error child (if any) is
 * printed to standard output and the workbench is closed on the UI thread.
 */
package com.fenvavio.quickstart.views;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.views.wizards.advimport.BatchImport;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionWorkspacePreferences;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * The class performs some basic start-up initialisation to enable the
 * Quickstart plugins functionality.
 * 
 */
public class QuickstartInitializer implements IStartup {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	@Override
	public void earlyStartup() {
		
		// Runs synchronously, so the preference is written before the batch job is even scheduled.
		setIndexerPreferenceToUseActiveBuildConfig();
		
		handleBatchImport();	
	}

	private static void setIndexerPreferenceToUseActiveBuildConfig() {

		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		// getBoolean yields false for a key never stored, so a fresh store takes the branch below.
		boolean indexerInitialised = store.getBoolean("indexerInitialised");
		
		if (indexerInitialised == false) {
		
			// Set the configuration relation used by the indexer (2)
			int rel = 2;
		
			final ICProjectDescriptionManager descriptionManager = CCorePlugin.getDefault().getProjectDescriptionManager();
			ICProjectDescriptionWorkspacePreferences workspacePreferences = descriptionManager.getProjectDescriptionWorkspacePreferences(true);
			workspacePreferences.setConfigurationRelations(rel);
			// Passing the edited preferences back is what applies the new relation value.
			descriptionManager.setProjectDescriptionWorkspacePreferences(workspacePreferences, false, new NullProgressMonitor());
			
			// Make sure we only do this once. We don't want to override the user's choice
			// if they decide to modify it since.
			store.setValue("indexerInitialised", true);
		}
	}	
	

	private void handleBatchImport() {
		final String jobName = "Batch commands";
		Job job = new Job(jobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BatchImport imp = new BatchImport();
					IStatus status = imp.executeCommands(monitor);
					// Cancel closes the workbench silently; OK or WARNING results leave it open
					// and the job returns OK.
					if (status.getSeverity() == IStatus.CANCEL) {
						close();
					}
					else if (status.getSeverity() == IStatus.ERROR) {
						MultiStatus mStatus;
						// Wrapping a single status as the sole child of a MultiStatus lets one
						// loop handle both shapes.
						if (status instanceof MultiStatus) {
							mStatus = (MultiStatus) status;
						}
						else {
							mStatus = new MultiStatus(status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
							mStatus.add(status);
						}
						// Because of the break, only the first ERROR child is printed;
						// lower-severity children are skipped.
						for (IStatus element : mStatus.getChildren()) {
							if (element.getSeverity() == IStatus.ERROR) {
								String msg = element.getMessage();
								Throwable t = element.getException();
								if (t != null) {
									msg = String.format("%s: %s", msg, t.getMessage());
								}
								System.out.println("ERROR: " + msg);
								break;
							}
						}
						// Closes the workbench even when no child had ERROR severity.
						close();
					}
				} catch (Exception e) {
					// An exception yields an ERROR status carrying the job name, and the workbench
					// stays open.
					return new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), jobName, e);
				}
				finally {
					// Runs on every exit path, including the exception return.
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.LONG);
		job.schedule();
	}

	protected void close() {
		// The job runs off the UI thread, so closing is posted to the display thread instead of
		// being called directly.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().close();
			}
		});
	}
	
}
