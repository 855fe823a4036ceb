/* Stand-in for Eclipse CDT's DSF-GDB MIFrame: a stack frame as the debugger reports it, printed in the MI form. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIFrame {
	private final int level;
	private final String function;
	private final String file;
	private final int line;

	public MIFrame(int level, String function, String file, int line) {
		this.level = level;
		this.function = function;
		this.file = file;
		this.line = line;
	}

	@Override
	public String toString() {
		return "{level=\"" + level + "\",func=\"" + function + "\",file=\"" + file + "\",line=\"" + line + "\"}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
