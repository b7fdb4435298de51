/*
 * Checks a numeric PIN against the hash stored on the user, and stores new hashes. The PIN is
 * parsed as an integer and hashed with SHA-256 over its eight-byte long form. A stored hash in the
 * older one-byte form still verifies and is then rewritten in the current form.
 */
package com.qualevio.hempelcd.framework;

import com.qualevio.hempelcd.data.User;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import lombok.NonNull;

/** Manager responsible for hashing user pin and comparing it with the stored hash.
 */

@SuppressWarnings({"CheckReturnValue", "ResultOfMethodCallIgnored"})
public class PinManager {
    @NonNull private final User user;

    public PinManager(@NonNull User user) {
        this.user = user;
    }

    // Empty input or a missing stored hash gives false. Text that is not an integer throws
    // NumberFormatException from Integer.valueOf.
    public boolean verifyPin(String pin) {
        if (pin.isEmpty()) return false;

        Integer pinValue = Integer.valueOf(pin);
        byte[] storedHash = user.getPinHash();
        if (storedHash == null) return false;

        if (MessageDigest.isEqual(getSHA256Of(pinValue), storedHash)) {
            return true;
        }
        // After a match in the older form, setPin overwrites the hash, so the next check succeeds
        // on the first comparison.
        if (Arrays.equals(getLegacySHA256Of(pinValue), storedHash)) {
            setPin(pin);
            return true;
        }
        return false;
    }

    public byte[] getSHA256Of(Number number) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(ByteBuffer.allocate(8).putLong(number.longValue()).array());
            return digest.digest();
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] getLegacySHA256Of(Number number) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(number.byteValue());
            return digest.digest();
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // Parsing drops leading zeros, so "0012" and "12" produce the same hash.
    public void setPin(String pin) {
        Integer pinValue = Integer.valueOf(pin);
        user.setPinHash(getSHA256Of(pinValue));
        user.save();
    }

    public void removePin() {
        user.setPinHash(null);
        user.save();
    }
}
