package com.fenvavio.utils.script;

/**
 * What a script action handler may ask of the script that runs it.
 */
public interface IScriptHub {
	/**
	 * @return the number of the script line being run, from 1
	 */
	int getLine();
}
