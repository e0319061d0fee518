/*
 * Stand-in for the ironSource mediation SDK, which no registry here serves.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    public enum IronSourceTag { API, ADAPTER_API }
}
