/*
 * Declares one int constant, 1, and nothing else.
 */
package net;

/**
 * 星级参数
 *
 */
public class Star {

    public static final int STAR_NEWWORK = 1;

}
