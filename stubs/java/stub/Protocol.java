/*
 * Part of the stand-in for the app's HTTPS service (stubs/): the app's wire protocol, seen from the
 * server. Request values are DES/ECB/PKCS5 with the key the app shares (AppUtils.getSecretKey), sent
 * as dot-separated unsigned bytes; the JWT is HS256 with the key "secret"; replies are the Base64
 * text of the gzip-compressed UTF-8 JSON, and a bare "0" goes out raw.
 */
package stub;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Protocol {

    static final byte[] DES_KEY = "eUpk@20!".getBytes(StandardCharsets.US_ASCII);
    static final byte[] JWT_KEY = "secret".getBytes(StandardCharsets.UTF_8);

    /** A request whose JWT is missing, expired or not signed with the shared key. */
    public static class Refused extends Exception {
        Refused(String why) {
            super(why);
        }
    }

    private Protocol() {
    }

    public static String decryptValue(String dotted) throws Exception {
        if (dotted.isEmpty()) {
            return "";
        }
        String[] parts = dotted.split("\\.");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    public static Claims verify(String jwt) throws Refused {
        if (jwt == null || jwt.isEmpty()) {
            throw new Refused("no token");
        }
        try {
            Claims claims = Jwts.parser().setSigningKey(JWT_KEY).parseClaimsJws(jwt).getBody();
            if (!"emms-mp".equals(claims.getSubject())) {
                throw new Refused("wrong subject");
            }
            return claims;
        } catch (RuntimeException e) {
            throw new Refused(e.getMessage());
        }
    }

    public static byte[] encodeReply(String text) throws Exception {
        if (text.equals("0")) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encode(zipped.toByteArray());
    }

    /** sha1 as the app's ValidationUtils.sha1 gives it: 40 lowercase hex characters. */
    public static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
