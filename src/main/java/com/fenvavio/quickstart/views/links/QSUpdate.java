/*
 * A quick-start link that, when selected, runs platform update checks for product features inside
 * a cancelable progress dialog. doUpdate hands a runnable to a ProgressMonitorDialog, and that
 * runnable calls runUpdate. runUpdate takes feature ids from getBrandingFeature, runs one
 * UpdateCommand per id, and collects the ids that report an update. The number of updated features
 * is formatted into a done message and stored in the static updated flag that doUpdate returns. In
 * batch mode only that message is shown; otherwise restart lists the updated ids and says the
 * product must be restarted.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Reporter;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.update.configurator.ConfiguratorUtils;
import org.eclipse.update.configurator.IPlatformConfiguration;
import org.eclipse.update.standalone.UpdateCommand;

public class QSUpdate extends AbstractQSLink {

	/**
	 * Feature ids starting with this prefix are chosen only when no primary feature id is
	 * configured.
	 */
	private static final String CODE_RED_PREFIX = "com.fenvavio";
	/**
	 * Shared between the runnable and doUpdate's return value; if the runnable fails before
	 * setting it, it keeps the result of an earlier call.
	 */
	static boolean updated = false;
	
	public static boolean doUpdate(final boolean batch)
	{
		final String jobName = QSUpdate.class.getSimpleName();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Reporter.getShell());
		try {
			// The first true runs the work off the UI thread and the second lets the user cancel;
			// run returns only after the runnable finishes.
			dialog.run(true, true, new IRunnableWithProgress() {
				@SuppressWarnings("null")
				public void run(IProgressMonitor monitor) 
				{
					// The task is sized at 100 units, but progress is shown only through sub-task
					// text.
					monitor.beginTask(jobName, 100);
					ArrayList<String> updatedFeatures = runUpdate(monitor);
					String doneMsg = getDoneMsg(updatedFeatures);
					updated = updatedFeatures.size() > 0;
					Activator.getDefault().trace(doneMsg);
					monitor.subTask(doneMsg);
					monitor.done();
					Reporter.statusMessage(doneMsg, false);
			
					// Batch callers get just the done message, while interactive use goes to
					// restart, which warns when any feature changed.
					if(batch)
						Reporter.showMessageBox(jobName, doneMsg, MessageDialog.QUESTION);
					else
						restart(jobName, updatedFeatures);
				}
			});
		}
		catch (Exception e) {
			// Failures raised through dialog.run are reported here, and the current value of
			// updated is still returned.
			Reporter.reportException(jobName, e);
		}
		return updated;
	}


	/**
	 * Function used to get the branding feature that we can check for updates.  For Code Red, we will update every
	 * feature that corresponds to a code red feature (based on the naming convention)
	 */
	private static String[] getBrandingFeature()
	{
	    ArrayList<String> list = new ArrayList<String>();
		String primary = ConfiguratorUtils.getCurrentPlatformConfiguration().getPrimaryFeatureIdentifier();
		
		// With no primary id, every configured feature matching the prefix is used, so the result
		// may be empty.
		if (primary == null) { // Default application does not define a primary feature id.
		    // Get features
		    IPlatformConfiguration.IFeatureEntry[] features = ConfiguratorUtils.getCurrentPlatformConfiguration().getConfiguredFeatureEntries();
		    for(int i= 0; i < features.length; i++) {
		        String id = features[i].getFeatureIdentifier();
		        if (id.startsWith(CODE_RED_PREFIX)) {
		            list.add(id);
		            Activator.getDefault().trace("Found feature: " + id);
		        }
		    }
		} else {
		    list.add(primary);
		}
		
		String[] features = new String[list.size()];
		list.toArray(features);
		return features;
	}	
	
	private static String getDoneMsg(ArrayList<String> updatedFeatures)
	{
		// The chosen text is a format string; the feature count fills its placeholder, so two
		// updated features put 2 into the first message.
		String doneMsg = 
			updatedFeatures.size() > 0 ? Messages.getString("QSUpdate.2") : Messages.getString("QSUpdate.3"); //$NON-NLS-1$ //$NON-NLS-2$
		doneMsg = String.format(doneMsg, updatedFeatures.size());
		
		return doneMsg;
	}
	
	private static void restart(final String jobName, ArrayList<String> updatedfeatures)
	{
		// Ids are joined with ", ", so [a, b] becomes "a, b" in the warning.
		if(updatedfeatures.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < updatedfeatures.size(); i++)
			{
				if(sb.length() > 0)
					sb.append(", ");
				sb.append(updatedfeatures.get(i));
			}
			String message = String.format("The following features were updated:\n    %1$s\n\n%2$s MUST BE RESTARTED FOR THE UPDATE TO TAKE EFFECT.", 
					sb.toString(), ProductConfiguration.getProductName());
			
			Reporter.showMessageBox(jobName, message, MessageDialog.WARNING);
		}
		else
			Reporter.showMessageBox(jobName, getDoneMsg(updatedfeatures), MessageDialog.QUESTION);
	}
	
	/**
	 * Runs the update command for each branding feature and returns the ids of the
	 * features that were updated.  Stops early if the monitor is canceled.
	 */
	private static ArrayList<String> runUpdate(IProgressMonitor monitor)
	{
		String[] features = getBrandingFeature();
		ArrayList<String> updatedFeatures = new ArrayList<String>();
		try
		{	
			for(int i = 0; i < features.length; i++)
			{
				monitor.subTask("Updating:" + features[i]); //$NON-NLS-1$
				boolean featureUpdate = new UpdateCommand(features[i], Boolean.FALSE.toString()).run(monitor);
				Activator.getDefault().trace(features[i] + " " + featureUpdate);
				if(featureUpdate)
					updatedFeatures.add(features[i]);
				// Features updated before a cancel are still returned.
				if(monitor.isCanceled())
					return updatedFeatures;
			}
		}
		catch(Exception e)
		{
			// An exception ends the loop, but the ids collected so far are still returned.
			Activator.getDefault().trace(e);
		}
		return updatedFeatures;
	}
	

	@Override
	public String getFormattedLabel()
	{
		// The raw label is a format string whose placeholder receives the product name.
		return String.format(super.getRawLabel(), ProductConfiguration.getProductName());
	}

	@Override
	public void init(IQSBar view, QSEntry entry)
	{
		Image img = entry.getImage();
		// Falls back to the bundled "update" image when the entry supplies none.
		if(img == null)
			img = getImage("update"); //$NON-NLS-1$
		super.init(view, entry, img, FLAG_NO_REFRESH);
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	@Override
	public void linkSelected()
	{
		QSUpdate.doUpdate(false);
	}

	/**
	 * Joins with a bare comma, so {"a","b"} gives "a,b" and an empty array gives "".
	 */
	public String toString(String[] strings)
	{
		StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < strings.length; i++) {
            if ( sb.length() > 0 ) sb.append( ',' );
            sb.append( strings[i] );
        }
        return sb.toString();
	}

}
