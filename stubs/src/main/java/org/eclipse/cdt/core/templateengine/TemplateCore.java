/* Stand-in for Eclipse CDT's org.eclipse.cdt.core.templateengine.TemplateCore: the template a process runs for. */
package org.eclipse.cdt.core.templateengine;

/**
 * Empty here, unlike CDT's TemplateCore, which holds the template's value store.
 */
public class TemplateCore {
}
