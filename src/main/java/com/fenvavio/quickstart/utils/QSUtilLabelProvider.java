/*
 * Looks up the active key binding for a quick start entry's command and appends it to the entry's
 * label. getLabel calls getKeyBinding, which asks the workbench binding service about either the
 * plain command id or, when the entry options contain "attach", the command with its parameter set
 * to "attach". A missing command id or binding leaves the label unchanged.
 */
package com.fenvavio.quickstart.utils;

import com.fenvavio.quickstart.extension.QSEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;

/**
 * 
 * Utility labelProvider to get the key shortcut label to append to the Label
 */
@SuppressWarnings("restriction")
public class QSUtilLabelProvider {
	
	private static final String ATTACH = "attach";
	/**
	 * Parameter key that receives the value "attach", so the binding found is the attach variant's
	 * rather than the plain command's.
	 */
	private static final String PARAMETER_ID="com.nxp.mcuxpresso.core.debug.support.shortcut.parameter";

	/**
	 * options must not be null, since containsKey is called on it directly.
	 */
	public static String getKeyBinding(String commandId, Properties options) {

		IBindingService s = PlatformUI.getWorkbench().getService(IBindingService.class);
		TriggerSequence bindings;		
		if(options.containsKey(ATTACH)) {
			ICommandService commandService = PlatformUI.getWorkbench().getService( ICommandService.class ); 
			Command c = commandService.getCommand(commandId);
			Map<String,String> parameters = new HashMap<>();
			parameters.put(PARAMETER_ID, ATTACH);
			ParameterizedCommand parametrizedCommand = ParameterizedCommand.generateCommand(c,parameters);
			bindings = s.getBestActiveBindingFor(parametrizedCommand);
		} else {
			bindings = s.getBestActiveBindingFor(commandId);
		}

		if (bindings == null) {
			return null;
		} else {
			// format() gives the display form of the key sequence.
			return bindings.format();
		}
	}
	
	public static String getLabel(QSEntry qsEntry, String currentLabel) {
		if(qsEntry.getCommandID() != null) {
			String binding = getKeyBinding(qsEntry.getCommandID(), qsEntry.getOptions());
			if (binding != null) {
				// For example, "Debug" with binding "F11" becomes "Debug (F11)".
				return currentLabel + " (" + binding + ")"; 
			}			
		}
		
		return currentLabel;

	}
}
