/*
 * Keeps HTTP response bodies as text files in an "http" folder under the app's files directory,
 * one file per identifier. Reads, writes and deletes all resolve the name through responseFile,
 * which keeps the path inside that folder; their I/O errors are printed and swallowed rather than
 * thrown.
 */
package nl.bririlio.android.viva.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class ResponseFileStore {
	
	private static File responseFile(File myDir, String fileIdentifier) throws IOException {
		File myResponseData = new File(myDir, fileIdentifier);
		// Rejects names whose canonical path leaves the folder, such as "../x"; the added
		// separator also rejects the folder itself and sibling folders with the same prefix, such
		// as "http2".
		if (!myResponseData.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator))
			throw new FileNotFoundException(fileIdentifier);
		return myResponseData;
	}
	
	public static String readResponse(Context context, String fileIdentifier) {
		StringBuilder builder = new StringBuilder();
		
		BufferedReader in = null;
		try {
			try {
				File myResponseData = responseFile(new File(context.getFilesDir(), "http"), fileIdentifier);
				in = new BufferedReader(new FileReader(myResponseData));
				
				// Reads in 4096-char chunks until read returns -1; on failure, whatever was read
				// so far, possibly an empty string, is returned.
				char[] chars = new char[4096];
				int count;
				while ((count = in.read(chars)) != -1) {
					builder.append(chars, 0, count);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
	
	public static void clearCache(Context context) {
		File myDir = new File(context.getFilesDir(), "http");
		// A folder is deleted only once it is empty.
		File[] files = myDir.listFiles();
		if (files != null)
			for (File file : files) file.delete();
		myDir.delete();
	}
	
	public static void writeResponse(Context context, String fileIdentifier, String response) {
		File myDir = new File(context.getFilesDir(), "http");
		if(!myDir.exists())
			myDir.mkdirs();
		
		try {
			File myResponseData = responseFile(myDir, fileIdentifier);
			FileWriter writer = new FileWriter(myResponseData);
			writer.write(response);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteResponse(Context context, String fileIdentifier) {
		File myDir = new File(context.getFilesDir(), "http");
		try {
			File myResponseData = responseFile(myDir, fileIdentifier);
			// A missing file is not an error here; delete just returns false.
			myResponseData.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
