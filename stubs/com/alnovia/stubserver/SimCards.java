/*
 * Part of the stand-in for the store's server (see StoreServer): issues the soft-SIM profiles
 * that the real server hands out for a paid order or as trial data, and encrypts their key
 * material (Ki, OPc) with the RSA public key that the phone's card service gave the app, so that
 * only that card service can read it.
 */
package com.alnovia.stubserver;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

final class SimCards {

    /** One issued profile; Ki and OPc stay here in the clear and leave only encrypted. */
    static final class Card {
        String imsi;
        String iccid;
        String msisdn;
        byte[] ki;
        byte[] opc;
        int cpId;
    }

    private final SecureRandom random = new SecureRandom();
    private long serial = 1 + random.nextInt(900000);

    /**
     * A new profile of the card provider whose network is hplmn: the IMSI is hplmn followed by a
     * serial (15 digits in all), the ICCID is 19 digits with a Luhn check digit.
     */
    synchronized Card issue(int cpId, String hplmn) {
        long n = serial++;
        Card card = new Card();
        card.cpId = cpId;
        card.imsi = hplmn + pad(n, 15 - hplmn.length());
        String body = "8985" + hplmn.substring(0, 3) + pad(n, 11);
        card.iccid = body + luhn(body);
        card.msisdn = "852" + pad(n, 8);
        card.ki = new byte[16];
        card.opc = new byte[16];
        random.nextBytes(card.ki);
        random.nextBytes(card.opc);
        return card;
    }

    private static String pad(long n, int digits) {
        String s = String.valueOf(n);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    private static int luhn(String digits) {
        int sum = 0;
        boolean twice = true;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return (10 - sum % 10) % 10;
    }

    /**
     * Reads a Base64 X.509 RSA public key as the app sends it in rsaPublic (line breaks allowed);
     * null when it is missing or not such a key.
     */
    static PublicKey readPublicKey(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] der = Base64.getMimeDecoder().decode(base64.trim());
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * RSA with PKCS#1 v1.5 padding, block by block (key size less 11 bytes of plain text a
     * block), as Base64.
     */
    static String encrypt(byte[] plain, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < plain.length; off += block) {
            byte[] part = cipher.doFinal(plain, off, Math.min(block, plain.length - off));
            out.write(part, 0, part.length);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
