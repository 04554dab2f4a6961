/*
 * Accepts every directory, and any file whose lowercased extension after the last dot equals one
 * of the comma-separated tokens.
 */
package com.alvovo.vadb.upnpclient;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;

public class MyFilter2 implements FileFilter {
	private String extensions;

	public MyFilter2(String ext) {
		extensions = ext;
	}

	@Override
	public boolean accept(File file) {
		StringTokenizer st = new StringTokenizer(extensions, ",");
		if (!file.isDirectory()) {
			String name = file.getName();
			int i = name.lastIndexOf(".");
			// Names with no dot or ending in a dot are rejected; tokens are neither trimmed nor
			// lowercased, so " wav" never matches.
			if (i == -1 || (i == name.length() - 1))
				return false;

			while (st.hasMoreElements()) {
				if (st.nextToken().equals(name.substring(i + 1).toLowerCase()))
					return true;
			}
			return false;
		}
		return true;
	}
}
