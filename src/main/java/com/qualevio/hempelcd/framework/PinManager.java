package com.qualevio.hempelcd.framework;

import com.qualevio.hempelcd.data.User;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.NonNull;

/** Manager responsible for hashing user pin and comparing it with the stored hash.
 */

@SuppressWarnings({"CheckReturnValue", "ResultOfMethodCallIgnored"})
public class PinManager {
    @NonNull private final User user;

    public PinManager(@NonNull User user) {
        this.user = user;
    }

    public boolean verifyPin(String pin) {
        // Empty input is rejected before parsing. Non-numeric input throws NumberFormatException.
        if (pin.isEmpty()) return false;

        Integer pinValue = Integer.valueOf(pin);
        byte[] storedHash = user.getPinHash();
        if (storedHash == null) return false;

        // Constant-time comparison against the current 8-byte format. A legacy hash, which covers
        // only the low byte of the number, is not accepted: every PIN sharing that byte matches it.
        if (MessageDigest.isEqual(getSHA256Of(pinValue), storedHash)) {
            return true;
        }
        return false;
    }

    public byte[] getSHA256Of(Number number) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashes the value as an 8-byte big-endian long. Leading zeros are lost, so "0123" and
            // "123" produce the same hash.
            digest.update(ByteBuffer.allocate(8).putLong(number.longValue()).array());
            return digest.digest();
        }
        catch (NoSuchAlgorithmException e) {
            // SHA-256 is always available on the platform, so this is not expected to occur.
            throw new RuntimeException(e);
        }
    }

    // Re-hashes the PIN and saves the user immediately.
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
