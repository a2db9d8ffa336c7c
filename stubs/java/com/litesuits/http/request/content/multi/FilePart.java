/* Stand-in for the LiteHttp client library (not served by any registry): a file sent as one part of a multipart body. */
package com.litesuits.http.request.content.multi;

import java.io.File;

public class FilePart {

	public final String key;
	public final File file;

	public FilePart(String key, File file) {
		this.key = key;
		this.file = file;
	}
}
