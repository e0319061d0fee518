/*
 * Stand-in for the ironSource mediation SDK, which no registry here serves.
 */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
