/*
 * Configures the generic XML parser to build ImportDetailsElement trees for import settings. Every
 * element name is accepted, none are ignored or renamed, attributes are not expanded and caching
 * is off. Before parsing, filterStream copies the source line by line into a temporary UTF-8 file,
 * replacing variable macros from the given parameters, and returns a stream over that copy.
 * setRoot and getRoot hold the parsed top-level objects.
 */
package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.xml.sax.Attributes;

public class ImportDetailsFactory extends AbstractXMLElementFactory {

    /**
     * readLine strips line terminators, so each rewritten line ends with the platform separator
     * whatever the input used.
     */
    private static final String LINE_SEPERATOR = System.getProperty("line.separator");
    
    /**
     * Factory ID.
     */
    private static final String factoryID = "com.fenvavio.quickstart.settings"; //$NON-NLS-1$

    /**
     * Root object.
     */
    private Object[] root;
    
    // parameters used for variable replacement
    private KeyValuePair[] params = null;
    /**
     * Passed on to Utils.replaceVariables for every line.
     */
    private final boolean keepEmptyMacros;

    /**
     * Only stored and returned here; this class does not read it otherwise.
     */
    private String fcurrentFile = null;

    /**
     * Constructs a factory object for {@link ImportDetailsElement} elements.
     */
    public ImportDetailsFactory(KeyValuePair[] params, boolean keepEmptyMacros) {
        this.params = params;
        this.keepEmptyMacros = keepEmptyMacros;
    }
    
    @Override
    public boolean elementSupported(String name) {
        return ImportDetailsElement.isSupported(name);
    }

    @Override
    public boolean expandAttribute(String attribute, AbstractXMLElement attrDecl,
            AbstractXMLElement parent) {
        return false;
    }

    @Override
    public String getID() {
        return factoryID;
    }

    @Override
    public int getParserFlags() {
        return 0;
    }

    @Override
    public Object[] getRoot() {
        return root;
    }

    @Override
    public boolean ignoreElement(String name, Attributes atts) {
        return false;
    }

    @Override
    public boolean ignoreUnsupported(String name) {
        return false;
    }

    @Override
    public String mapElementName(String name) {
        return name;
    }

    @Override
    public AbstractXMLElement newElement(String typeString) {
        return new ImportDetailsElement(typeString);
    }

    @Override
    public void setRoot(Object[] root) {
        this.root = root;
    }
    
    @Override
    public InputStream filterStream(InputStream source) {

        InputStream newStream = source;
        // With no parameters, the source is parsed as is. If the rewrite fails, the error is
        // traced and the source stream is returned in place of the copy.
        if (params != null) {
            try {
                newStream = processFile(source, params);
            } catch (Exception e) {
                Activator.getDefault().trace(e);
            }
        }

        return newStream;
    }
    
    /**
     * Process the stream and perform replacements if required.
     *  
     * @param inputStream Input stream to use
     * @param parameters Parameter list used for replacement.
     * @return stream to use for remaining processing.
     * @throws Exception
     */
    private InputStream processFile(InputStream inputStream, KeyValuePair[] parameters) throws Exception {
        // The temporary copy is created before reading, so it exists even when the input is empty.
        final File tmpScript = File.createTempFile(getClass().getSimpleName(), ".xml"); //$NON-NLS-1$
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8))) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpScript),StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Replacement works on single lines, so a macro split across a line break is
                    // not replaced.
                    line = Utils.replaceVariables(line,parameters,true,keepEmptyMacros);
                    line += LINE_SEPERATOR;
                    writer.write(line); 
                }                
            }
        } catch (Exception e) {
            // Deleting the copy before rethrowing leaves no partial file behind.
            tmpScript.delete();
            throw e;
        }
       
        inputStream.close();
        
        // The caller reads the rewritten copy through DeleteOnCloseFileInputStream.
        return new DeleteOnCloseFileInputStream(tmpScript);
    }

    @Override
    public InputStream getStream(String href) {
        // Referenced hrefs are not resolved to streams by this factory.
        return null;
    }

    @Override
    public void setCurrentFile(String filename) {
        this.fcurrentFile = filename;
    }

    @Override
    public String getCurrentFile() {
        return this.fcurrentFile;
    }

    @Override
    public boolean useCache() {
        return false;
    }

}
