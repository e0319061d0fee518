/*
 * Stand-in for the dev2dev anti-cheat SDK, which no registry here serves. Every payment is INVALID
 * unless a test's own call sets another answer.
 */
package com.dev2dev.anticheat;

public class D2DAntiCheaterSDK {
    private static D2DPaymentVerifyingStatus answer = D2DPaymentVerifyingStatus.INVALID;

    /** For tests only. */
    public static void setAnswerForTests(D2DPaymentVerifyingStatus status) {
        answer = status;
    }

    public static D2DPaymentVerifyingStatus verifyPayment(String purchaseJson, String signature, String publicKey) {
        return answer;
    }
}
