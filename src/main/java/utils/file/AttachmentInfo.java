/*
 * Plain Serializable bean for one attachment, with getters, setters and a toString that prints
 * every field. The class checks nothing, so any String field may be null and localFile starts as
 * false.
 */
package utils.file;

import java.io.Serializable;

/**
 * One attachment. id, fileName, filePath and filesize come from the server (listFiles);
 * localPath, localFile and response belong to a file picked on this device and its upload.
 */
public class AttachmentInfo implements Serializable {
	private String id;
	private String fileName;
	private String filePath;
	/**
	 * The size is kept as a String, so this class imposes no unit or number format on it.
	 */
	private String filesize;
	private String localPath;
	private boolean localFile;
	/**
	 * Holds whatever text the caller stores for the upload, and stays null until setResponse is
	 * called.
	 */
	private String response;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isLocalFile() {
		return localFile;
	}

	public void setLocalFile(boolean localFile) {
		this.localFile = localFile;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String toString() {
		// Null fields print as "null", because string concatenation in Java does that.
		return "AttachmentInfo [id=" + id + ", fileName=" + fileName + ", filePath=" + filePath
				+ ", filesize=" + filesize + ", localPath=" + localPath + ", localFile=" + localFile
				+ ", response=" + response + "]";
	}
}
