/*
 * Stand-in for the dev2dev anti-cheat SDK, which no registry here serves.
 */
package com.dev2dev.anticheat;

public enum D2DPaymentVerifyingStatus { VALID, INVALID }
