package com.telralio.app.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class SignatureHelper {

    /**
     * Lower-case hex MD5 of the string's bytes in the default charset, always 32 characters.
     * Returns an empty string if MD5 is unavailable.
     */
    public final static String md5(final String s) {

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask stops sign extension of negative bytes, and padding keeps two
                // digits per byte, e.g. 0x0a gives "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";

    }

    // Stores the request signature in AppSession and returns the matching session token
    public String signUrl(String url, String token) {

        // num is in 0–499, and Date.toString has second resolution, so the signature changes
        // between calls.
        Random rand = new Random();
        int num = rand.nextInt(500);

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        // Parts are joined in a fixed order with no separators; changing the order or any part
        // changes the signature. The secret parts go in hashed, never in clear text.
        AppSession.body = md5(num + "cotation") + md5(token + ApiUrls.secretKey + AppSession.sessionCode + token + PopupHelper.sessionSalt + url) + md5(now + "cotation");

        // The returned value depends only on token and sessionCode, not on url or the random
        // parts.
        return token + "cnn" + AppSession.sessionCode;

    }
}
