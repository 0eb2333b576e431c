/*
 * Opens the fetched application.properties under the app's files folder. It returns a new stream
 * that the caller must close, or null when no such file exists.
 */
package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An app of type 3 runs from files fetched into the app's files folder ("remote/").
 */
final class RemoteAppLoader {

	/** The fetched application.properties, or null when there is none. */
	static InputStream openRemoteProperties() throws IOException {
		File file = new File(KonyApplication.getAppContext().getFilesDir(), "remote/application.properties");
		return file.exists() ? new FileInputStream(file) : null;
	}
}
