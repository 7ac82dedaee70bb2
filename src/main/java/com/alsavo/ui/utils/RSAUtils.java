package com.alsavo.ui.utils;

import android.util.Base64;

import com.alsavo.commons.config.DDConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption with the public key of the app config (extras.rsaPublicKey).
 */
public class RSAUtils {

    /** Decrypts data (Base64 of an RSA block encrypted with the private key) to its text. */
    public static String jieMiByPublicKey(String data) throws Exception {
        // The key is the Base64 of an X.509 public key, and is read from the config on every call.
        byte[] key = Base64.decode(DDConfig.appConfig.extras.rsaPublicKey, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // data must be a single RSA block. doFinal throws on anything longer or wrongly padded.
        // The plain bytes are read as UTF-8.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
