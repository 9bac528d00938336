/*
 * Computes an HMAC-SHA1 over a string and returns it as uppercase hex. AuthRequester uses it to
 * sign its sorted parameter string.
 */
package com.dji.video.auth;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner
{

    final AuthRequester owner;
    private final String algorithm;

    public HmacSigner (AuthRequester owner)
    {
        this.owner = owner;
        algorithm = "HmacSHA1";
    }
    
    private String toHexPair (byte value)
    {
        char[] table = {
                        '0', '1', '2', '3', '4', '5', '6', '7',
                        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        
        // The byte is sign-extended to int before '>>>', so the 0x0f mask is what isolates the
        // high nibble: (byte) 0xAB gives 'a' and 'b', uppercased to "AB".
        char[] pair =
        {
         table[value >>> 4 & 0x0f] , table[value & 0x0f]
        };
        return new String (pair).toUpperCase(Locale.getDefault());
    }
    
    public String sign (String content, String key)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        // Key and content are encoded with the platform default charset. The 20-byte SHA-1 MAC
        // becomes 40 hex characters.
        byte[] keyBytes = key.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(content.getBytes());
        
        StringBuilder sb = new StringBuilder();
        for (byte b : rawHmac)
        {
            sb.append(toHexPair(b));
        }
        return sb.toString();
    }
}
