/*
 * Quick-start bar link that opens the welcome view when selected, reports itself enabled in every
 * case, and registers with the bar using the no-refresh flag.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.gui.WelcomeView;

import org.eclipse.swt.graphics.Image;

public class QSWelcome extends AbstractQSLink {
	
	@Override
	public void init(IQSBar bar, QSEntry entry) {
		Image image = entry.getImage();
		if (image == null) {
			// Entries that supply no image fall back to the shared "help" icon.
			image = getImage("help");
		}
		
		super.init(bar, entry, image, FLAG_NO_REFRESH);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void linkSelected() {
		new WelcomeView().show(true);
	}
}
