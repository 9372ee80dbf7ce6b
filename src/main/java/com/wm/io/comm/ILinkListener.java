package com.wm.io.comm;

/**
 * Told of the events of a communication link.
 */
public interface ILinkListener {
}
