/*
 * Declares the two callbacks unlockApp and displayError, for a fingerprint check.
 */
package com.qualevio.hempelcd.framework;

public interface FingerprintCallback {

        public void unlockApp();

        public void displayError();

}
