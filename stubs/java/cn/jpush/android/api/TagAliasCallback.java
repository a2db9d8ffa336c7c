/*
 * Stand-in for the JPush push-service library (not served by any registry; the push service itself
 * is a device service that can't be had here): the answer to setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
