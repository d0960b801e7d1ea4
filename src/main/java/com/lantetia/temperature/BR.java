/*
 * Data binding field id table; _all, value 0, is its only entry.
 */
package com.lantetia.temperature;

public class BR {
    public static final int _all = 0;
}
