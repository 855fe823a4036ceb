/*
 * Supplies a JFace structured viewer with one element per entry of a Properties array input.
 */
package com.fenvavio.quickstart.views.helpers;

import java.util.Properties;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PropertiesArrayContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Properties[]) {
			return (Properties[]) inputElement;
		} else {
			// Any other input, including null, gives an empty element array rather than null, so
			// the viewer shows no rows.
			return new Object[0];
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
