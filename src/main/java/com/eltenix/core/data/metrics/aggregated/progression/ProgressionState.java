/*
 * Lifecycle of a progression record: open, closing request, closed.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

public enum ProgressionState {
    Opened, Closing, Closed
}
