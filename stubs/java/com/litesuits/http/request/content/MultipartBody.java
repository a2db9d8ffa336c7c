/* Stand-in for the LiteHttp client library (not served by any registry): a multipart/form-data body of file parts. */
package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.FilePart;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartBody extends HttpBody {

	private static final String CRLF = "\r\n";

	private String boundary = "----LiteHttpBoundary" + Long.toHexString(System.nanoTime());
	private List<FilePart> parts = new ArrayList<FilePart>();

	public MultipartBody addPart(FilePart part) {
		parts.add(part);
		return this;
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (FilePart part : parts) {
			String head = "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + part.key
					+ "\"; filename=\"" + part.file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF;
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(part.file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(CRLF.getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
	}
}
