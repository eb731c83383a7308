/*
 * Login to the SaaS endpoint a receiver uses: the service URL, the client ID and the client
 * secret. The secret is kept only in encrypted form, so broker.xml never holds it in plain text.
 */
package project.configXml;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SaasSettings implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int IV_LENGTH = 12;

    private String wsdlLocation;
    private String login;
    /** Base64 of the random IV followed by the AES-GCM cipher text; null when no secret is set. */
    private String encryptedPassword;

    public String getWsdlLocation() {
        return wsdlLocation;
    }

    public void setWsdlLocation(String wsdlLocation) {
        this.wsdlLocation = wsdlLocation;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void encryptPasswordAndSet(String password) {
        if (password == null || password.isEmpty()) {
            encryptedPassword = null;
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, all, IV_LENGTH, cipherText.length);
            encryptedPassword = Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the client secret", e);
        }
    }

    public String getDecryptedPassword() {
        if (encryptedPassword == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(encryptedPassword);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, IV_LENGTH))
                    .doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot decrypt the client secret", e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // The key is derived from a fixed phrase: the aim is that broker.xml never shows the
        // secret, not to protect it from someone holding this program.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest("broker-configuration-saas-secret".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
