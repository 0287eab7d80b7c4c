package com.cyvarix.next;

import com.comscore.instrumentation.InstrumentedActivity;

/**
 * Base for sharing screens; abstract so only subclasses are started.
 */
abstract class SharingActivity extends InstrumentedActivity {
    /**
     * Hook for sharing a status message; does nothing by default.
     */
    public void postStatusUpdate(String message) {
    }
}
