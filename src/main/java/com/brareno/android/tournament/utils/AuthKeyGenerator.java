/*
 * Computes an HMAC-SHA256 signature over the text "clientId/timestamp" and returns it as lowercase
 * hex. The one-argument overload takes the identifier and secret from Consts, and the
 * three-argument one takes them from the caller. Both decode the hex secret into key bytes, sign
 * the joined string and hex-encode the digest. If the algorithm is missing or the key is rejected,
 * the stack trace is printed and null is returned.
 */
package com.brareno.android.tournament.utils;

import com.brareno.android.tournament.Consts;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthKeyGenerator {

    /**
     * Uses the stored client identifier and secret; for time "12345" the signed text is that
     * identifier, a slash and "12345".
     */
    public static String generateAuthKey2(
            final String timeInSeconds
    ) {
        String authKey2 = null;
        String clientIdAndTimestamp;

        clientIdAndTimestamp = String.format(
                "%s/%s",
                Consts.USER_SERVICE_OAUTH_IDENTIFIER,
                timeInSeconds
        );
        final String clientSecret = Consts.USER_SERVICE_OAUTH_SECRET;
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            byte[] secretKey = hexSecretStringToByteArray(clientSecret);
            final SecretKeySpec secret = new SecretKeySpec(secretKey, 0, secretKey.length, mac.getAlgorithm());
            mac.init(secret);
            mac.update(clientIdAndTimestamp.getBytes(), 0, clientIdAndTimestamp.length());
            byte[] digest = mac.doFinal();
            // A SHA-256 digest is 32 bytes, so a successful result is 64 hex characters.
            authKey2 = byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return authKey2;
    }
    public static String generateAuthKey2(
            final String clientId,
            final String clientSecret,
            final String timeInSeconds
    ) {
        String authKey2 = null;
        String clientIdAndTimestamp;

        clientIdAndTimestamp = String.format(
                Locale.US,
                "%s/%s",
                clientId,
                timeInSeconds
        );
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            byte[] secretKey = hexSecretStringToByteArray(clientSecret);
            final SecretKeySpec secret = new SecretKeySpec(secretKey, 0, secretKey.length, mac.getAlgorithm());
            mac.init(secret);
            mac.update(clientIdAndTimestamp.getBytes(), 0, clientIdAndTimestamp.length());
            byte[] digest = mac.doFinal();
            authKey2 = byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return authKey2;
    }

    /**
     * Maps one hex digit to 0 to 15 in either letter case, so 'b' and 'B' both give 11; any other
     * character gives -1.
     */
    private static byte integerFromHex(char hex) {
        byte b = -1;
        if ('0' <= hex && hex <= '9') {
            b = (byte) (hex - '0');
        } else if ('A' <= hex && hex <= 'F') {
            b = (byte) (hex - 'A' + 10);
        } else if ('a' <= hex && hex <= 'f') {
            b = (byte) (hex - 'a' + 10);
        }
        return b;
    }

    /**
     * Each pair of characters becomes one byte, high digit first: "1A" gives (1 << 4) | 10 = 26 at
     * index 0. A string of odd length yields null.
     */
    private static byte[] hexSecretStringToByteArray(String hexSecret) {
        byte[] bytes = null;
        if ((hexSecret.length() & 1) == 0 ) {
            bytes = new byte[(hexSecret.length() >> 1)];
            for (int i = 0; i < hexSecret.length(); i += 2) {
                bytes[i >> 1] = (byte)((integerFromHex(hexSecret.charAt(i)) << 4) | integerFromHex(hexSecret.charAt(i + 1)));
            }
        }
        return bytes;
    }

    private static String byteArrayToHex(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArray) {
            // Masking with 0xff turns the signed byte into 0 to 255 before formatting, so -1
            // becomes 255 and prints "ff"; %02x pads 5 to "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

}
