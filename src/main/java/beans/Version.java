/*
 * Plain holder for a new app version's code, name, download address and update log.
 */
package beans;

/**
 * 新版本 类
 */
public class Version {
	public int versionCode;
	public String versionName;
	public String downloadUrl;
	public String updateLog;
}
