package com.fenvavio.quickstart.views.wizards.advimport;

import com.fenvavio.utils.dialogs.GadgetCheckbox;
import com.fenvavio.utils.dialogs.GadgetCombo;
import com.fenvavio.utils.dialogs.GadgetData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;

public class ValidateGadget {
	public final static String GADGET_VALIDATOR = "gadgetValidator"; //$NON-NLS-1$
	private String validate;
	private String failMsg;
	private GadgetData gadget;
	
	/*
	 * The order of these patterns must match the case indices used in validate().
	 */
	private final static Pattern [] validations = {
			Pattern.compile("(?i)project.exists"),  // 0 //$NON-NLS-1$
			Pattern.compile("(?i)project.exists==(.*)"),  // 1 //$NON-NLS-1$
			Pattern.compile("(?i)project.exists&&project.exists==(.*)"),  // 2 //$NON-NLS-1$
	};
	
	/*
	 * Constructor requires the gadget and its validator to operate
	 * Additional data can be provided in the validate string and in the fail message to provide specific details
	 */
	ValidateGadget (GadgetData gadget, String validator, String failMsg) {
		this.validate = validator;
		this.failMsg = failMsg;
		this.gadget = gadget;
		gadget.setData(GADGET_VALIDATOR, this);
	}
	
	/*
	 * Returns null for a null or empty value, an empty string for "None", and the formatted
	 * fail message if the named project does not exist.
	 */
	private String projectExistsOrNone (String value) {
		if (value == null || value.isEmpty()) {
			return null;
		} else if (!value.equalsIgnoreCase("None")) { //$NON-NLS-1$
			// A missing project is reported only when a fail message exists; the name fills its
			// format, e.g. "%s missing" gives "Foo missing".
			if (!ResourcesPlugin.getWorkspace().getRoot().getProject(value).exists() && failMsg != null) {
				return String.format(failMsg, value);
			}
		} else {
			// An empty string marks a "None" value, distinct from success (null) and from failure
			// (the message).
			return new String();
		}
		return null;
	}

	/*
	 * Handles project.exists and project.exists == None for checkbox and combo gadgets.
	 * A combo gadget supplies its own value when none is given.
	 */
	private String projectExistsOrNone (GadgetData gadget, String value) {
		if (gadget.isCreated()) {
			if (gadget instanceof GadgetCheckbox) {
				// An unchecked checkbox, or a gadget not yet created, always passes.
				if ((Boolean.parseBoolean(gadget.getWidgetValue()))) {
					return projectExistsOrNone(value);
				}
			} else if (gadget instanceof GadgetCombo) {
				if (value == null) {
					// With no name in the validator, the combo's current selection is checked.
					value = gadget.getWidgetValue();
				}
				return projectExistsOrNone(value);
			}
		}		
		return null;
	}

	/*
	 * Same as projectExistsOrNone, but a "None" selection counts as success.
	 */
	private String projectExists (GadgetData gadget, String value) {
		String rv = projectExistsOrNone(gadget, value);
		if (rv != null && rv.isEmpty()) {
			return null;
		} else {
			return rv;
		}
	}

	/*
	 * This method will decode the supported validation types.  
	 * -  Not supported validation types will return null
	 */
	public String validate() {
		// Check if a validation is required based on the regEx pattern in the validations array
		for (int x = 0; x < validations.length; ++x) {
			// matches() needs the whole validator string to fit, so the three patterns never
			// overlap.
			Matcher m = validations[x].matcher(validate);
			if (m.matches()) {
				/*
				 * Validation requested - now mixing the values provided needed to calculate
				 * success or failure with the string supplied
				 */
				switch (x) {
				case 0:
					return projectExists(gadget, null);
				case 1:
					return projectExists(gadget, m.group(1));
				case 2:
					/*
					 * Project.exists AND Project.exists==(<EMPTY> | <PROJECT>) - so the first check must be that the 
					 * project exists, if the expects to be <EMPTY> then it's a success.  If the expectation is there is
					 * a project then we don't care about an empty.
					 */
					String rv = projectExistsOrNone(gadget, null);
					// null means the gadget's own value passed, so the named project is checked
					// next; "None" passes outright.
					if (rv == null) {
						return projectExists(gadget, m.group(1));
					} else if (rv.isEmpty()) {
						return null;
					} else {
						return rv;
					}
				default:
					break;
				}
			}
		}
		// Validator strings matching no pattern count as success.
		return null;
	}
}
