/*
 * Holds a single int constant, 1, with no instance state or methods.
 */
package net;

public class Type {
	/**分类-普通的*/
	public static final int TYPE_NEWWORK = 1;

}
