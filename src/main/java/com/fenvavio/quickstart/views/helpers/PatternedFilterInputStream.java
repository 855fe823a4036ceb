package com.fenvavio.quickstart.views.helpers;

import com.fenvavio.quickstart.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Hands out a file one line at a time with each grep's regex replacement applied. Reads go through
 * a UTF-8 reader, so byte counts refer to the re-encoded text, not the file.
 */
public class PatternedFilterInputStream extends FilterInputStream {
	private static final String LINE_SEPERATOR = System.getProperty("line.separator"); //$NON-NLS-1$
	File file;
	Pattern patterns[];
	String replace[];
	/**
	 * Field initialisers run after super(), so in is already the file stream here.
	 */
	BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	private static String errorPattern = null;

	public PatternedFilterInputStream(File f, ImportGrep grep) throws IOException {
		this(f, new ImportGrep[] { grep });
	}

	/**
	 * Constructor
	 * @param f
	 * @param greps 
	 * @throws IOException
	 */
	public PatternedFilterInputStream(File f, ImportGrep[] greps) throws IOException {
		super(new FileInputStream(f));
		file = f;
		if (greps != null) {
			patterns = new Pattern[greps.length];
			replace = new String[greps.length];

			for (int i = 0; i < greps.length; i++) {
				try {
					// An invalid pattern leaves its slot null, which filtering skips; its
					// replacement is still stored so indices stay aligned.
					patterns[i] = Pattern.compile(greps[i].pattern);
				} catch (PatternSyntaxException e1) {
					Activator.getDefault().log(e1);
					reportPatternError(greps[i].pattern, f.getAbsolutePath());
				}
				replace[i] = greps[i].replace;
			}
		}
	}

	/* 	
	 * @see java.io.FilterInputStream#available() 
	 *  This method always throws an exception.
	 */
	@Override
	public int available() throws IOException {
		// Always throws, so the return is never reached; skip behaves the same.
		throwUnexpectedOperation("available", file); //$NON-NLS-1$
		return -1;
	}

	/**
	 * Unfiltered internal read.
	 * 
	 * @param b
	 *            buffer to put data
	 * @return Number of bytes actually read
	 * @throws IOException
	 */
	private int internalRead(byte[] b) throws IOException {
		// A char re-encodes to at most three UTF-8 bytes, so this keeps the copy within b, e.g. a
		// 4096-byte buffer reads at most 1365 chars, which is at most 4095 bytes.
		char buffer[] = new char[b.length / 3]; // a char takes up to three bytes in UTF-8
		int read = reader.read(buffer);
		if (read <= 0) {
			return read;
		}
		byte[] bytes = new String(buffer, 0, read).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, b, 0, bytes.length);
		return bytes.length;
	}

	/**
	 * Mark this stream.
	 * 
	 * @param readlimit
	 */

	@Override
	public synchronized void mark(int readlimit) {
		try {
			reader.mark(readlimit);
		} catch (IOException e) {
			Activator.getDefault().log(e);
		}
	}

	/* 
	 * Mark support of the underlying reader.
	 * 
	 * @see java.io.FilterInputStream#markSupported() 
	 */
	@Override
	public boolean markSupported() {
		return reader.markSupported();
	}

	/* 
	 * Read the next character.
	 * 
	 * @see java.io.FilterInputStream#read() 
	 */
	@Override
	public int read() throws IOException {
		// A single-character read comes straight from the reader and is not filtered.
		return reader.read();
	}

	/* 
	 * Read up to b.length bytes.
	 * Actually read a line and perform patterned replacements.
	 * If the line doesn't fit into b we start over.
	 * 
	 * @see java.io.FilterInputStream#read(byte[]) 
	 */
	@Override
	public int read(byte[] b) throws IOException {

		//Read up to length bytes
		reader.mark(b.length);
		// The mark set just before lets the reader rewind to the start of this line when the
		// filtered line does not fit in b.
		String line = readLine();
		if (line == null) {
			return -1;
		}
		// Add the line separator we filtered out and convert to bytes.
		line = line + LINE_SEPERATOR;
		// readLine strips any line ending, so the platform separator is appended whatever the file
		// used.
		byte[] l = line.getBytes(StandardCharsets.UTF_8);
		// If it fits in the buffer copy it
		if (l.length <= b.length) {
			System.arraycopy(l, 0, b, 0, l.length);
			return l.length;
		}
		// Reset the underlying data and try a simple read (this is risky for binary read but usually it will be ok)...
		reader.reset();
		// Falls back to unfiltered text for this chunk, starting again from the marked position.
		return internalRead(b);
	}

	/* 
	 * Read up to len bytes into b starting at offset off.
	 * 
	 * @see java.io.FilterInputStream#read(byte[], int, int) 
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Reading into a temporary buffer of len bytes keeps the line-at-a-time behaviour, and at
		// most len bytes are copied to off.
		byte[] line = new byte[len]; // filtered, a line at a time
		int result = read(line);
		if (result > 0) {
			System.arraycopy(line, 0, b, off, result);
		}
		return result;
	}

	private String readAndFilterLine(Pattern patterns[], String replace[]) throws IOException {
		// Read the next line
		String line = reader.readLine();
		// If there is no data to filter then return.
		if ((line == null) || (patterns == null)) {
			return line;
		}
		// For each pattern and replacement, do the filter.
		for (int i = 0; i < patterns.length; i++) {
			// Ignore empty patterns.
			if (patterns[i] != null) {
				// Patterns apply in order, each to the output of the previous one.
				Matcher m = patterns[i].matcher(line);
				// Replace with corresponding line (could be empty string, single or multi-line).
				line = m.replaceAll(replace[i]);
			}
		}
		return line;
	}

	/* 
	 * Read the next line (filtered).
	 * 
	 * @see java.io.BufferedReader#readLine() 
	 */
	public String readLine() throws IOException {
		return readAndFilterLine(patterns, replace);
	}

	/**
	 * @param pattern
	 *            in error.
	 */
	private static void reportPatternError(String pattern, String file) {
		// Report this.
		if (!pattern.equals(errorPattern)) {
			// The last reported pattern is shared by all instances, so one bad pattern met in many
			// files is reported once unless another bad pattern comes between.
			errorPattern = pattern;
			Activator.getDefault().reportError(String.format(Messages.getString("PatternedFilterInputStream.0"), pattern)); //$NON-NLS-1$
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		reader.reset();
	}

	/* 
	 * Always throws IOException.
	 * 
	 * @see java.io.FilterInputStream#skip(long) 
	 */
	@Override
	public long skip(long n) throws IOException {
		throwUnexpectedOperation("skip", file); //$NON-NLS-1$
		return -1;
	}

	private static void throwUnexpectedOperation(String op, File file) throws IOException {
		throw new IOException(String.format(Messages.getString("PatternedFilterInputStream.1"), op, file.getAbsolutePath())); //$NON-NLS-1$
	}

	@Override
	public void close() throws IOException {
		// Closes the file stream and the reader that wraps it.
		super.close();
		reader.close();
	}
}
