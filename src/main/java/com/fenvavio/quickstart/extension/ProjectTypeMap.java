/*
 * Lazily built singleton that translates a project definition name used by quick start actions
 * into a project type taken from extension contributions. The constructor reads every element
 * contributed to the project type extension point once and keeps the name/type pairs of the "map"
 * elements in registry order. getType then scans those pairs with a case-insensitive name match
 * and returns the name itself when nothing matches.
 */
package com.fenvavio.quickstart.extension;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton class to map project definition type specified in QS action with
 * project definitions specified in "project management and creation" extension.
 *
 */
@SuppressWarnings("nls")
public class ProjectTypeMap {

	protected static final String EXTENSION_ID = "com.fenvavio.quickstart.projecttype";
	protected static final String ELEMENT_MAP = "map";
	protected static final String ATTRIBUTE_NAME = "name";
	protected static final String ATTRIBUTE_TYPE = "type";

    // Class to hold typeMap extension information.
    private static class TypeMap {
        String name;
        String type;
        TypeMap(String name, String type) {
            this.name = name;
            this.type = type;
        }
        public String getName() {
                return name;
        }
        public String getType() {
                return type;
        }
    }

    // List of maps
    private final ArrayList<TypeMap> typeMap = new ArrayList<>();
    /**
     * Created on the first getDefault call, so the mapping list reflects the registry at that
     * moment and is never rebuilt afterwards.
     */
    private static ProjectTypeMap instance = null;

    public static ProjectTypeMap getDefault() {
            if (instance == null)
                    instance = new ProjectTypeMap();
            return instance;
    }

    private ProjectTypeMap() {
            IExtensionRegistry reg = Platform.getExtensionRegistry();
            IConfigurationElement [] extensions = reg.getConfigurationElementsFor(ProjectTypeMap.EXTENSION_ID);
            for(IConfigurationElement element : extensions){
                    String name = element.getName();  
                    // Elements with any other name under the extension point are ignored.
                    if (ProjectTypeMap.ELEMENT_MAP.equals(name)) {
                        // getAttribute returns null for an attribute the contribution leaves out,
                        // so either field of an entry may be null.
                        TypeMap entry = new TypeMap(element.getAttribute(ProjectTypeMap.ATTRIBUTE_NAME),
                                element.getAttribute(ProjectTypeMap.ATTRIBUTE_TYPE));
                            typeMap.add(entry);
                    }
            }
    }

    public String getType(String name) {
            // The first matching entry wins, so with duplicate names the earliest contributed
            // mapping is used; for example "Board" matches a map named "board" and yields its
            // type.
            for (TypeMap entry : typeMap) {
                    if (entry.getName().equalsIgnoreCase(name))
                            return entry.getType();
            }
            // Unmapped names pass through unchanged, so callers can use the result directly as a
            // type.
            return name; // return original value
    }

}
