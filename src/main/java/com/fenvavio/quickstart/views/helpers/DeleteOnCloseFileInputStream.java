/*
 * Ties a file's lifetime to one stream: closing the stream ends the file too.
 */
package com.fenvavio.quickstart.views.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a temporary file and deletes it when closed.
 */
public class DeleteOnCloseFileInputStream extends FileInputStream {
	private final File file;

	public DeleteOnCloseFileInputStream(File file) throws IOException {
		super(file);
		this.file = file;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// In finally, so the file goes even when closing the stream throws.
			file.delete();
		}
	}
}
