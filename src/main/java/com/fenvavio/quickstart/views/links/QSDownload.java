/*
 * A link that copies the resource at the entry's "URL" option into a local file named after the
 * URL's last path segment. It is enabled only when that option is set, and any failure during the
 * download is logged through Activator rather than thrown.
 */
package com.fenvavio.quickstart.views.links;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.quickstart.extension.QSEntry;
import com.fenvavio.quickstart.views.links.ui.IQSBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class QSDownload extends AbstractQSLink {
	
	///
	// Instance Data
	///
	private String downloadURL;
	
	///
	// Core
	///
    public void init(IQSBar bar, QSEntry entry) {
		Image img = entry.getImage();
		if (img == null) img = getImage("import_wiz");
		super.init(bar, entry, img, FLAG_SHOW_HELP);
		downloadURL = entry.getOption("URL");
	}
	
	@Override
	public boolean isEnabled() {
		if (downloadURL != null) return true;
		else return false;
	}

	@Override
	public void linkSelected() {
		try {
			download(downloadURL);
		} catch (Exception e) {
			Activator.getDefault().log(e);
		}
	}

	///
	// Helpers
	///
	
	private static void download(String urlString) throws Exception {
		
		// Create source
		URL url = new URL(urlString);

		// Create the destination
		IPath path = new Path(urlString);
		// A URL ending in "/dir/a.zip" gives the file name "a.zip".
		String filename = path.lastSegment();
		// A bare name is resolved against the process working directory.
		File file = new File(filename);
		
		// Resources close in reverse order, so bout flushes into fos before fos closes.
		try (BufferedInputStream in = new BufferedInputStream(url.openStream());
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);) {
			byte data[] = new byte[1024];
			int count;
			// read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
			// bytes.
			while ((count = in.read(data, 0, 1024)) >= 0) {
				bout.write(data, 0, count);
			}			
		}
		
		// Runs only after the streams have closed without error.
		Activator.getDefault().trace(file.getAbsolutePath());
	}
}
