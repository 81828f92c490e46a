/*
 * Provides RSA helpers for the soft SIM code, plus Base64 and hex conversion. Keys and ciphertext
 * arrive as Base64 strings and are decoded with keyStringToBytes. They are then parsed by
 * getPublicKey (X.509) or getPrivateKey (PKCS#8) and handed to rsaEncrypt or rsaDecrypt, which
 * split the data into fixed-size RSA blocks and concatenate the per-block results. Failures are
 * logged rather than thrown: key parsing yields null and the cipher methods yield an empty array.
 * decrypt additionally runs its key through SecurityKeyProvider.transformKey before use.
 */
package com.alnovia.roamingpay.softsim;

import android.text.TextUtils;
import android.util.Base64;

import com.alnovia.roamingpay.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtil {
    /**
     * Passes keyString through SecurityKeyProvider.transformKey. It then Base64-decodes both the
     * key and the ciphertext, parses the key as a PKCS#8 private key and decrypts with the default
     * transformation. The plaintext bytes become a String in the platform default charset. If the
     * transformed key is null, the input string is returned unchanged.
     */
    public static String decrypt(String keyString, String string) {
        keyString = SecurityKeyProvider.getInstance().transformKey(keyString);
        if (keyString != null) {
            byte[] stringBytes = keyStringToBytes(string);
            byte[] keyBytes = keyStringToBytes(keyString);
            Key key = getPrivateKey(keyBytes);
            byte[] dataBytes = rsaDecryptDefault(stringBytes, key);
            if (dataBytes != null) return new String(dataBytes);
            else
                LogUtils.debug("SecurityMgr", "Exception in decrypt() dataBytes is null.");
        }
        return string;
    }

    /**
     * Hex编码
     *
     * @param buf 字节数组
     * @return 编码字符串
     */
    public static final String toHex(byte[] buf) {
        // The initial capacity is only a hint; the buffer grows as needed, since each byte adds
        // two characters.
        StringBuffer strBuf = new StringBuffer(buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking turns a signed byte into 0..255, so -1 becomes 255 and prints as "FF" rather
            // than a sign-extended value.
            int current = buf[i] & 0xff;
            String temp = Integer.toHexString(current);
            // Single-digit values are left-padded so every byte takes exactly two characters: 0x0A
            // gives "a", is padded to "0a" and is upper-cased to "0A".
            if (temp.length() < 2) {
                strBuf.append(0);
            }
            strBuf.append(temp.toUpperCase());
        }
        return strBuf.toString();
    }

    /**
     * 使用公钥加密
     *
     * @param transformation 如果为空或null，默认为RSA/None/PKCS1Padding
     */
    private static byte[] rsaEncrypt(byte[] data, Key publicKey,
                                     String transformation) {
        ByteArrayOutputStream out = null;
        try {
            if (TextUtils.isEmpty(transformation)) {
                transformation = "RSA/None/PKCS1Padding";
            }
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int dataSize = data.length;
            // 117 is the PKCS#1 v1.5 plaintext limit for a 1024-bit key (128 bytes of modulus
            // minus 11 bytes of padding). For example, 300 bytes are encrypted as chunks of 117,
            // 117 and 66, and each chunk yields one full ciphertext block.
            int bufferSize = 117;
            if (dataSize > bufferSize) {
                LogUtils.debug("SecurityMgr", "encrypt(), dataSize: " + dataSize);
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    byte[] buffer2;
                    if (buffer.length == len) {
                        buffer2 = buffer;
                    } else {
                        // A short final read leaves stale bytes from the previous chunk at the end
                        // of buffer, so only the first len bytes are copied out before encrypting.
                        buffer2 = new byte[len];
                        for (int i = 0; i < len; i++) {
                            buffer2[i] = buffer[i];
                        }
                    }
                    byte[] temp = cipher.doFinal(buffer2);
                    out.write(temp);
                }
                in.close();
                return out.toByteArray();
            } else {
                return cipher.doFinal(data);
            }
        } catch (Exception e) {
            // Every failure, including a null key or null data, is reported as an empty array
            // rather than null, so callers cannot tell an error from empty output by a null check.
            LogUtils.debug("SecurityUtil",
                    "Exception in encrypt(), " + e.getMessage());
            e.printStackTrace();
            return new byte[0];
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Uses the default "RSA/None/PKCS1Padding" transformation, because a null transformation is
     * replaced inside rsaDecrypt.
     */
    private static byte[] rsaDecryptDefault(byte[] data, Key privateKey) {
        return rsaDecrypt(data, privateKey, null);
    }

    /**
     * 使用私钥解密
     *
     * @param transformation 如果为空或null，默认为RSA/None/PKCS1Padding
     */
    private static byte[] rsaDecrypt(byte[] data, Key privateKey, String transformation) {
        ByteArrayOutputStream out = null;
        try {
            if (TextUtils.isEmpty(transformation)) {
                transformation = "RSA/None/PKCS1Padding";
            }
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            int dataSize = data.length;
            // 128 bytes is one ciphertext block of a 1024-bit key, so 256 bytes of input are
            // decrypted as two blocks whose plaintexts are joined in order.
            int bufferSize = 128;
            if (dataSize > bufferSize) {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    byte[] buffer2;
                    // When read fills the whole buffer, the buffer is reused directly; otherwise
                    // only the bytes actually read are copied, for the same reason as in
                    // rsaEncrypt.
                    if (buffer.length == len) {
                        buffer2 = buffer;
                    } else {
                        buffer2 = new byte[len];
                        for (int i = 0; i < len; i++) {
                            buffer2[i] = buffer[i];
                        }
                    }
                    byte[] temp = cipher.doFinal(buffer2);
                    out.write(temp);
                }
                in.close();
                return out.toByteArray();
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.debug("SecurityUtil",
                    "Exception in decrypt(), " + e.getMessage());
            e.printStackTrace();
            return new byte[0];
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 获取公钥
     *
     * @param publicKey 公钥的二进制数据
     */
    private static Key getPublicKey(byte[] publicKey) {
        try {
            // Expects DER-encoded X.509 SubjectPublicKeyInfo bytes; any parse failure is logged
            // and results in null.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            LogUtils.debug("SecurityUtil",
                    "Exception in getPublicKey(), " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取加密私钥
     *
     * @param privateKey 私钥的二进制数据
     */
    private static Key getPrivateKey(byte[] privateKey) {
        try {
            // Expects DER-encoded PKCS#8 bytes; malformed input is logged and yields null instead
            // of throwing.
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(pkcs8KeySpec);
        } catch (Exception e) {
            LogUtils.debug("SecurityUtil",
                    "Exception in getPrivateKey(), " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把形如 LS0tLS1C....tL0Q= 的Base64编码字符串，转换为二进制数组.
     * <p>
     * Base64.decode()的接受字符串只是为了方便，不代表就是对字符串解码，并也不能保证该些解码后的二进制数据是可信的字符串数据。
     */
    public static byte[] keyStringToBytes(String keyString) {
        // Base64.DEFAULT tolerates line breaks in the input; a null keyString throws here, before
        // any try block can catch it.
        byte[] binary = keyString.getBytes();
        return Base64.decode(binary, Base64.DEFAULT);
    }

    /**
     * 把二进制数据encode到Base64编码(ASCII字符串).
     * <p>
     * Base64.encode()接受的字符串只是为了方便，不代表就是对字符串解码，并也不能保证该些解码后的二进制数据是可信的字符串数据。
     */
    public static String bytesToKeyString(byte[] raw) {
        // NO_WRAP keeps the output on one line, so the result can be passed back to
        // keyStringToBytes or compared as a single string.
        byte[] base64 = Base64.encode(raw, Base64.NO_WRAP);
        String result = new String(base64, StandardCharsets.US_ASCII);
        return result;
    }

    /**
     * Encrypts with a Base64 X.509 public key and the default transformation; an unparseable key
     * ends in an empty array.
     */
    public static byte[] encryptWithPublicKey(byte[] data, String publicKey) {
        return encryptWithPublicKeyAndTransform(data, publicKey, null);
    }

    /**
     * Decodes and parses the key on each call; nothing is cached between calls.
     */
    public static byte[] encryptWithPublicKeyAndTransform(byte[] data, String publicKey,
                                                          String transformation) {
        return rsaEncrypt(data, getPublicKey(keyStringToBytes(publicKey)),
                transformation);
    }

    /**
     * Decrypts with a Base64 PKCS#8 private key and the default transformation.
     */
    public static byte[] decryptWithPrivateKey(byte[] data, String privateKey) {
        return decryptWithPrivateKeyAndTransform(data, privateKey, null);
    }

    /**
     * As with encryption, a bad key or a bad ciphertext both come back as an empty array.
     */
    public static byte[] decryptWithPrivateKeyAndTransform(byte[] data, String privateKey,
                                                           String transformation) {
        return rsaDecrypt(data, getPrivateKey(keyStringToBytes(privateKey)),
                transformation);
    }

}
