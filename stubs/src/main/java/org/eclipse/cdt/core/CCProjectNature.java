/* Stand-in for Eclipse CDT's org.eclipse.cdt.core.CCProjectNature: the C++ nature id. */
package org.eclipse.cdt.core;

public class CCProjectNature {
	public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$
}
