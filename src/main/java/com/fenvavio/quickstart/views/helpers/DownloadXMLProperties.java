package com.fenvavio.quickstart.views.helpers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Properties loaded from an XML document at a URL. Each key is classified by the file extension of
 * its value, not of the key.
 */
public class DownloadXMLProperties extends Properties {
    /**
     * Type indicating a leaf node (ZIP file).
     */
    public static final int LEAF = 0;
    /**
     * Type indicating an intermediate node XML file.
     */
    public static final int NODE_XML = 1;
    /**
     * Type indicating any other value.
     */
    public static final int NODE_INTERNAL = 2;

    public static final String EXT_XML = "xml"; //$NON-NLS-1$
    public static final String EXT_ZIP = "zip"; //$NON-NLS-1$
    /**
     * <code>serialVersionUID</code> for transfer
     */
    private static final long serialVersionUID = 1L;

    private URL url = null;
    
    /**
     * Both load failures are rethrown as a plain Exception with a fixed message, so the original
     * cause and its message are not carried along. loadFromXML closes the stream once it has read
     * it.
     */
    public DownloadXMLProperties(URL url) throws Exception {
        this.url = url;
        try {
            this.loadFromXML(url.openStream());
        }
        catch (InvalidPropertiesFormatException ipfx) {
           throw new Exception("Invalid download properties"); //$NON-NLS-1$
        }
        catch (IOException iox) {
            throw new Exception("I/O Exception"); //$NON-NLS-1$
        }
    }

    /**
     * The extension check ignores case. "pkg/a.ZIP" gives LEAF and "sub.xml" gives NODE_XML. A
     * value with no extension, or with any other extension, gives NODE_INTERNAL.
     */
    private static int getValueType(String value) {
        IPath path = new Path(value);
        String ext = path.getFileExtension();
        
        if (ext == null) {
            return NODE_INTERNAL;
        }
        else if (ext.equalsIgnoreCase(EXT_ZIP)) {
            return LEAF;
        }
        else if (ext.equalsIgnoreCase(EXT_XML)) {
            return NODE_XML;
        }
        else 
            return NODE_INTERNAL;
    }

    /**
     * Returns a collection of properties with a given type.
     * 
     * @param type <code>DownloadXMLProperties.LEAF, DownloadXMLProperties.NODE_XML or DownloadXMLProperties.NODE_INTERNAL</code>
     * @return an <code>array</code> of property key values.
     */
    public String[] getPropertyOfType(int type) {
        ArrayList<String> properties = new ArrayList<String>();
        // propertyNames also returns keys from any default Properties. Its order is not defined,
        // so the order of the returned keys is unspecified.
        Enumeration<?> names = this.propertyNames();

        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            String value = this.getProperty(key);
            if (getValueType(value) == type) 
                properties.add(key);

        }
        return properties.toArray(new String[properties.size()]);
     }

    /**
     * Returns a collection of properties with a NODE_XML type.
     * 
     * @return an <code>array</code> of property key values.
     */
    public String[] getNodes() {
        return getPropertyOfType(NODE_XML);
    }

    /**
     * Returns a collection of properties with a LEAF type.
     * 
     * @return an <code>array</code> of property key values.
     */
    public String[] getLeaves() {
        return getPropertyOfType(LEAF);
    }


}
