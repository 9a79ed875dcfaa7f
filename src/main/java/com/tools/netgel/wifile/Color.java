/*
 * Enumerates the five colors a connection's status field can take.
 */
package com.tools.netgel.wifile;

public enum Color {
    Yellow,
    Orange,
    Red,
    Green,
    Blue
}
