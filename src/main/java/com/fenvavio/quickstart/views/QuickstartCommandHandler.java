/*
 * Runs the Quickstart link whose id is the command id with its last dotted segment removed, and
 * shows a question dialog when the default Quickstart view finds no matching link.
 */
package com.fenvavio.quickstart.views;

import com.fenvavio.quickstart.views.links.AbstractQSLink;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

/**
 * A simple class that handles commands associated with QSEntries
 * 
 */
public class QuickstartCommandHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String myId = event.getCommand().getId();
		// For example, the command id a.b.link.run gives the link id a.b.link. An id with no dot
		// makes lastIndexOf return -1, and substring then throws.
		String linkId = myId.substring(0, myId.lastIndexOf('.'));
		AbstractQSLink link = QuickstartView.getDefault().find(linkId);
		if (link != null) {
			link.linkSelected();
		}
		else {
			Reporter.showMessageBox(Messages.CommandHandler_0, NLS.bind(Messages.CommandHandler_1, linkId), MessageDialog.QUESTION);
		}
		return null;
	}
}
