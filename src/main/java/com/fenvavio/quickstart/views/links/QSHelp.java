/*
 * Opens help for an entry whose action is either a URI with a scheme, launched externally, or a
 * bare help context ID.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.help.HelpContextHelper;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.graphics.Image;

/**
 * Launch the associated help page
 */
public class QSHelp extends AbstractQSLink {

	private URI uri;
	private String helpContextID;

	@Override
	public void init(IQSBar view, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) {
			img = getImage("help");
		}
		super.init(view, entry, img, FLAG_NO_REFRESH);
		// A plain dotted ID has no scheme, so it parses with a null scheme and its path, the whole
		// text, becomes the context ID. Text that fails to parse is also used whole as the ID.
		try {
			URI helpuri = new URI(entry.getAction());
			String scheme = helpuri.getScheme();
			if (scheme == null) {
				helpContextID = helpuri.getPath();
				uri = null;
			} else {
				uri = helpuri;
				helpContextID = null;
			}
		} catch (URISyntaxException e) {
			Activator.getDefault().log(e);
			helpContextID = entry.getAction();
			uri = null;
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void linkSelected() {
		if (uri == null) {
			HelpContextHelper.displayHelp(helpContextID);
		} else {
			Utils.launch(uri.toASCIIString(), true);
		}
	}
}
