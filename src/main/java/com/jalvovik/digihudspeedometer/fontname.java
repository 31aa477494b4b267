/*
 * Holds one font's display name, shown as a row by fontsAdapter.
 */
package com.jalvovik.digihudspeedometer;

public class fontname {
    public String name;
}
