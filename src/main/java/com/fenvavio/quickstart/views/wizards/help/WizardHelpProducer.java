/*
 * Points the shared help machinery at wizard documentation, kept in a help folder beneath the
 * wizard home directory.
 */
package com.fenvavio.quickstart.views.wizards.help;

import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.help.AbstractCommonHelpProducer;

import org.eclipse.core.runtime.IPath;

public class WizardHelpProducer extends AbstractCommonHelpProducer
{
	public static final String WIZARDS_DOC_ROOT = "help";     //$NON-NLS-1$

	@Override
	public IPath getDocRoot()
	{
		return Utils.getWizardHome().append(WIZARDS_DOC_ROOT);
	}		
}
