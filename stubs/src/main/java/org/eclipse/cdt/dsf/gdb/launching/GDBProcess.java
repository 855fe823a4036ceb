/* Stand-in for Eclipse CDT's DSF-GDB GDBProcess: the process of a debug session in the launch; it reports its creation
 * and termination as debug events like any runtime process. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

public class GDBProcess extends RuntimeProcess {
	public GDBProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
	}
}
