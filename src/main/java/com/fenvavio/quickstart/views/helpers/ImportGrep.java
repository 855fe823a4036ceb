package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.utils.general.RegexUtils;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.ArrayList;

/**
 * The ImportGrep class holds the pattern, replacement and file pattern of a
 * {@link ImportGrep#ELEMENT_GREP} node.
 *
 */
public class ImportGrep {
    /** <code>grep</code>XML Element tag. */
    public static final String ELEMENT_GREP = "grep"; //$NON-NLS-1$
    /**
     * The subelement used to extract a pattern to match.
     */
    private static final String ATTR_GREP_PATTERN = "pattern"; //$NON-NLS-1$
    /**
     * The subelement used to replace the pattern with a new string. 
     */
    private static final String ATTR_GREP_REPLACE = "replace"; //$NON-NLS-1$
    /**
     *  The subelement used to filter this grep node if the filePattern does not match the source file
     */
    private static final String ATTR_GREP_FILEPATTERN = "filePattern"; //$NON-NLS-1$
    /**
     * Read directly by the structure provider. A null filePattern makes the grep apply to every
     * file, and filePattern must match the whole file name.
     */
    String filePattern;
    String pattern;
    String replace;

    /**
     * Searches the given element for enabled {@link ImportDetailsElement} nodes of type
     * {@link #ELEMENT_GREP},
     * returns a <code>ImportGrep</code> array of values, or zero-length array if the element was not found.
     * @param parent to search
     * @return ImportGrep array, or zero-length array if none found.
     */
    public static ImportGrep[] buildGreps(ImportDetailsElement parent) {
      // Only enabled grep elements are kept: all their ancestors must be enabled, and their own
      // "if" tests must pass.
      final Object[] elements = AbstractXMLElement.findType(parent,ELEMENT_GREP);
          final ArrayList<ImportGrep> greps = new ArrayList<ImportGrep>();
        for (Object element : elements) {
            if (element instanceof ImportDetailsElement) {
              final ImportDetailsElement grepElement = (ImportDetailsElement)element;
              // only add if it is valid for use.
              if (grepElement.isEnabled()) {
                  greps.add(new ImportGrep(grepElement));
              }
          }
        }
        return greps.toArray(new ImportGrep[greps.size()]);
    }

    /**
     * Constructs an ImportGrep from the attributes of the given element.
     */
    public ImportGrep(ImportDetailsElement element) {
        // pattern and replace are null when the attribute is absent.
        pattern = element.getProperty(ATTR_GREP_PATTERN);
        replace = element.getProperty(ATTR_GREP_REPLACE);
        // The filePattern attribute is written with wildcards and is converted here into the regex
        // that is later matched against file names.
        filePattern = RegexUtils.replaceWildcards(element.getProperty(ATTR_GREP_FILEPATTERN));
    }

    /**
     * Constructing an ImportGrep using this constructor does not set the {@link #filePattern}
     * which implies that a pattern will always be used.
     */
    public ImportGrep(String pattern, String replace) {
        this.pattern = pattern;
        this.replace = replace;
        filePattern = null;
    }

}
