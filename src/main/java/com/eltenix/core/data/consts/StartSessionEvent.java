package com.eltenix.core.data.consts;

/**
 * How a session began.
 */
public enum StartSessionEvent {
    New
}
