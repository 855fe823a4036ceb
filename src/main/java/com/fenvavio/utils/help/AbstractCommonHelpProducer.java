package com.fenvavio.utils.help;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.help.IHelpContentProducer;

/**
 * Serves the help documents of a folder outside the plug-ins: the href of a document is its path in that folder.
 */
public abstract class AbstractCommonHelpProducer implements IHelpContentProducer {
	/**
	 * @return the folder of the documents
	 */
	public abstract IPath getDocRoot();

	@Override
	public InputStream getInputStream(String pluginID, String href, Locale locale) {
		IPath root = getDocRoot();
		int query = href.indexOf('?');
		IPath doc = root == null ? null : root.append(query < 0 ? href : href.substring(0, query));
		if (doc == null || !root.isPrefixOf(doc) || !doc.toFile().isFile()) {
			return null;
		}
		try {
			return new FileInputStream(doc.toFile());
		} catch (IOException e) {
			return null;
		}
	}
}
