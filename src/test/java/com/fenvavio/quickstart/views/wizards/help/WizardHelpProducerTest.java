/*
 * Loads the help content producer that the plug-in registers for Eclipse help and checks that it
 * serves a wizard help page but returns null for a path leaving the help folder and for a missing
 * page.
 */
package com.fenvavio.quickstart.views.wizards.help;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IHelpContentProducer;
import org.junit.jupiter.api.Test;

import com.fenvavio.quickstart.Activator;

public class WizardHelpProducerTest {
	@Test
	public void theRegisteredProducerServesTheHelpOfTheWizardHome() throws Exception {
		String plugin = Activator.getDefault().getPluginID();
		// The extension's id is the plug-in id plus .wizardHelp; its first element names the
		// producer class.
		IConfigurationElement element = Platform.getExtensionRegistry()
				.getExtension("org.eclipse.help.contentProducer", plugin + ".wizardHelp").getConfigurationElements()[0]; //$NON-NLS-1$ //$NON-NLS-2$
		IHelpContentProducer producer = (IHelpContentProducer) element.createExecutableExtension("producer"); //$NON-NLS-1$
		// The href carries a query part, and the page is still expected to be served.
		try (InputStream in = producer.getInputStream(plugin, "c_project.html?anchor=top", Locale.getDefault())) { //$NON-NLS-1$
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>C Project wizard</h1>")); //$NON-NLS-1$
		}
		// documents outside the help folder and missing ones are not served
		assertNull(producer.getInputStream(plugin, "../WizardList.wiz", Locale.getDefault())); //$NON-NLS-1$
		assertNull(producer.getInputStream(plugin, "missing.html", Locale.getDefault())); //$NON-NLS-1$
	}
}
