package com.wm.util.comm;

/**
 * The settings of a communication link.
 */
public class LinkParameters {
}
