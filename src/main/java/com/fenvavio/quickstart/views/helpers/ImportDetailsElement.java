/*
 * Models one node of an import-settings XML tree and works out which of its values apply. Every
 * element name the parser asks about is added to a shared static list, and getType passes a
 * snapshot of that list to the inherited getType. getValues collects the trimmed text of matching
 * child elements, plus semicolon-separated entries of a same-named property, without duplicates,
 * but only while isEnabled holds. isEnabled walks up through the parents and evaluates the test
 * conditions of any "if" element, so one failing ancestor disables its whole subtree.
 */
package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportDetailsElement extends AbstractXMLElement {
    /**
     * <code>serialVersionUID</code> for transfer
     */
    protected static final long serialVersionUID = -1L;

    /**
     * Supported elements for super class.
     */
    private static ArrayList<String> supportedElements = new ArrayList<String>();
    
    /**
     * Element name read by the no-argument getValues.
     */
    private static final String TYPE_VALUE = "value";  //$NON-NLS-1$
    
    public static final String ATTR_OPTION = "option";  //$NON-NLS-1$
    public static final String ATTR_RENAME = "rename";  //$NON-NLS-1$
    public static final String ATTR_ID = "id";  //$NON-NLS-1$
    private static final String ELEMENT_IF = "if"; //$NON-NLS-1$
    private static final String ATTR_TEST = "test";//$NON-NLS-1$
    private static final String NULL_TEST = "null"; //$NON-NLS-1$

    /**
     * Group 1 is an optional left side of any characters except '!' and '='; group 2 is "=", "==",
     * "!=" or empty; group 3 is the right side. For "abc != null", group 1 is "abc " (trimmed to
     * "abc"), group 2 is "!=" and group 3 is "null".
     */
    private static final Pattern CONDITION_PATTERN = Pattern.compile("(?:(\\$?\\{?[^!=]+\\}?))?\\s*(?:(={1,2}|!=|)\\s*(\\$?\\{?[^!=]*\\}?))?"); //$NON-NLS-1$
    private static final String NOT_EQUAL = "!="; //$NON-NLS-1$
    
    /**
     * Registers the element name as supported; every name is accepted.
     * @param name Element name
     */
    public static boolean isSupported(String name) {
        // The contains check keeps the shared list free of duplicates, because the parser may ask
        // about the same name many times.
        if (!supportedElements.contains(name)) {
            supportedElements.add(name);
        }
        // Returning true means no element name is ever rejected.
        return true;
    }

    private String[] elementList = null;
    
    /**
     * Construct a descriptor element.
     * @param typeString the element string.
     */
    public ImportDetailsElement(String typeString) {
        super(typeString);
    }

    /**
     * Add unique value to list.
     * @param list
     * @param value
     */
    private static void addUnique(ArrayList<ImportOptionValue> list, ImportOptionValue value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    @Override
    public int getType() {
        // The snapshot is taken once, on the first call. Names registered after that point are not
        // included in it.
        if (elementList == null) {
            elementList = new String[supportedElements.size()];
            supportedElements.toArray(elementList);
        }
        return getType(elementList);
    }
    
    public ImportOptionValue[] getValues() {
        return getValues(TYPE_VALUE);
    }

    public ImportOptionValue[] getValues(String elementName) {
        return getValues(elementName, false);
    }

    /**
     * force skips the isEnabled check. testPasses needs this, because it runs inside isEnabled,
     * and calling isEnabled again from here would recurse without end.
     */
    private ImportOptionValue[] getValues(String elementName, boolean force) {
        ArrayList<ImportOptionValue> list = new ArrayList<ImportOptionValue>();
        boolean isEnabled = true;
        if (!force) {
            isEnabled = isEnabled();
        }
        if (isEnabled) {
    
            Object[] elements = AbstractXMLElement.findType(this, elementName);
    
            // these are searched
            for (Object element : elements) {
                if (element instanceof Properties) {
                    Properties props = (Properties) element;
                    String value = props.getProperty("characters"); //$NON-NLS-1$
                    if (value != null) {
                        // Set to null so as not to collide with elements that may references by other property values (such as 'id').
                        Object[] children = null;
                        // Children are attached, and the text trimmed, only when the matched
                        // element is itself an XML element.
                        if (element instanceof AbstractXMLElement) {
                            children = ((AbstractXMLElement) element).getChildren();
                            value = value.trim();
                        }
    
                        // optional value that filters availability
                        String option = props.getProperty(ATTR_OPTION);
    
                        ImportOptionValue opt = new ImportOptionValue(value, option, children);
                        // Duplicates are judged by list.contains, so they depend on
                        // ImportOptionValue's equals.
                        addUnique(list, opt);
                    }
                }
            }
            // support property-like behavior
            String embeddedValue = getProperty(elementName);
            if (embeddedValue != null) {
                // For example, "a;b" yields two values, neither with an option.
                String[] embeddedValues = embeddedValue.split(";"); //$NON-NLS-1$
                for (String valueParts : embeddedValues) {
                    ImportOptionValue opt = new ImportOptionValue(valueParts);
                    addUnique(list, opt);
                }
            }
        }
        return list.toArray(new ImportOptionValue[list.size()]);
    }

    /**
     * Returns true if valid for import, false otherwise.
     * 
     * @return true if this element and all its parents are enabled.
     */
    public boolean isEnabled() {
        boolean enabled = true;
        // parent dependent?
        if (this.getParent() != null) {
            // The parent's result is ANDed in, so the recursion reaches the root and a disabled
            // ancestor disables this element.
            enabled &= ((ImportDetailsElement) this.getParent()).isEnabled();
        }
        
        // Only elements named "if" (in any case) evaluate their test conditions; every other
        // element inherits its state from its parents.
        if (this.getTypeString().equalsIgnoreCase(ELEMENT_IF)) {
            enabled &= testPasses();
        }
        return enabled;
    }

    /**
     * Returns true if all conditional tests return true.
     * 
     * @return true if every test condition passes.
     */
    private boolean testPasses() {
        ImportOptionValue[] tests = getValues(ATTR_TEST,true);
        boolean testPasses = true;
        for (ImportOptionValue test : tests) {
            String condition = test.getValue();
            if (condition != null) {
                boolean validCondition = false;
                Matcher m = CONDITION_PATTERN.matcher(condition);
                if (m.matches()) {
                    if (m.groupCount() == 1) {
                        testPasses &= Boolean.parseBoolean(m.group(1));
                        validCondition = true;
                    }
                    else if (m.groupCount() == 3) {
                        // Only the left side is trimmed, so the right side keeps any surrounding
                        // spaces when it is compared.
                        String lhs = (m.group(1) == null) ? null : m.group(1).trim();
                        String cond = m.group(2);
                        String rhs = m.group(3);
                        boolean equals;
                        if (lhs == null) {
                            // With no left side, the test is true when the right side is empty or
                            // "null". For example, "== null" gives true, and "!= null" gives false
                            // after negation.
                            equals = (rhs == null || rhs.isEmpty() || NULL_TEST.equalsIgnoreCase(rhs));
                        }
                        else if (rhs == null || cond.isEmpty()) { // a plain boolean
                            // With an empty operator, the whole condition is read as a boolean.
                            // For example, "true" gives true, and any other word gives false.
                            equals = Boolean.parseBoolean(lhs);
                        }
                        else if (NULL_TEST.equalsIgnoreCase(rhs)) {
                            // Comparing against "null" is true only for a blank left side. For
                            // example, "abc != null" gives false here and becomes true after
                            // negation.
                            equals = (lhs == null || lhs.trim().isEmpty());
                        }
                        else {
                            equals = lhs.equalsIgnoreCase(rhs);
                        }
                        // Negation is applied after whichever branch ran, so "!=" inverts each
                        // kind of test.
                        if (cond.equals(NOT_EQUAL))
                            equals = !equals;
                        testPasses &= equals;
                        validCondition = true;
                    }
                }
                // A condition that does not match the pattern is reported, and it leaves
                // testPasses unchanged.
                if (!validCondition) {
                    Activator.getDefault().reportError(String.format("Invalid condition: %s",condition)); //$NON-NLS-1$
                }
            }
        } 

        return testPasses;
    }

  
}
