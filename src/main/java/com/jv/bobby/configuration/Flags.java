/*
 * Holds a process-wide debug switch; it is false until Bobby.onCreate sets it from a string
 * resource.
 */
package com.jv.bobby.configuration;

public class Flags {

    /*
     * Public data
     */

    public static boolean debug = false;
}
