/*
 * Hashes the signing key of the "android" package and reports which of two known key digests it
 * matches. getType asks digestPackageCertificate for a digest, which reads the package's
 * signatures and tries them in order until one parses as an X.509 certificate holding an RSA or
 * DSA key. That key is reduced to a hex string, hashed with SHA-256 and Base64-encoded, and the
 * text is compared with REFERENCE. A single instance is kept, holding the context it was first
 * created with.
 */
package com.sec.android.widget.samsungapps.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

public class PlatformChecker {
    /**
     * Digests compared by exact string match with the computed one; index 0 and index 1 give
     * different DeviceInfo types, and any other value gives the unknown type.
     */
    private static final String[] REFERENCE = {
        "+uMpjjXqpsp6zydT2bn4xtPgZ1kGMqdw96T48d7a77I=",
        "IaAPuAkDREGD4tPYwnUH0tHcYgp2GykATCvSpM2m+Wk="
    };

    private static PlatformChecker mSingleton = null;
    private Context mContext = null;
    private PlatformChecker(Context _context) {
        mContext = _context;
    }

    /**
     * Only the context from the first call is stored; contexts passed on later calls are ignored
     * because the instance is never replaced.
     */
    public static PlatformChecker getInstance(Context _context) {
        if(mSingleton == null) {
            mSingleton = new PlatformChecker(_context);
        }
        return mSingleton;
    }

    /**
     * Returns the digest of the first signature that yields one, or null when the package is
     * missing, has no signatures, or none of its certificates give an RSA or DSA key.
     */
    private String digestPackageCertificate(String _pkgName) {
        Signature[] signatures = extractSignature(_pkgName);
        String result = null;

        if(signatures == null || signatures.length == 0) {
            return result;
        }

        for(Signature signature : signatures) {
            result = digestSignature(signature);
            if(result != null) {
                break;
            }
        }
        return result;
    }

    /*
     * Compares the public key digest of the first usable signature of the "android" package
     * against the known references.
     * 0x00 : no match
     * 0x01 : matches REFERENCE[0]
     * 0x03 : matches REFERENCE[1]
     */
    public int getType() {
        int result = DeviceInfo.PLATFORM_KEY_UNKNOWN;
        String digest = digestPackageCertificate("android");
        if(REFERENCE[0].equals(digest)) {
            result = DeviceInfo.PLATFORM_KEY_OLD; //0b01
        } else if(REFERENCE[1].equals(digest)) {
            result = DeviceInfo.PLATFORM_KEY_NEW; //0b11
        }
        return result;
    }
    
    
    private Signature[] extractSignature(String _pkgName) {
        PackageManager mgr = mContext.getPackageManager();
        Signature[] signatures = null;
        PackageInfo info = null;
        try {
            // Any failure, such as the package not being found, is printed and leaves signatures
            // null, which the caller treats as having no signatures.
            info = mgr.getPackageInfo(_pkgName, PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatures;
    }

    private String digestSignature(Signature _sign) {
        byte[] certData = _sign.toByteArray();
        X509Certificate cert;
        String result = null;
        try {
            // A parse failure is printed and gives null, so digestPackageCertificate moves on to
            // the next signature.
            cert = X509Certificate.getInstance(certData);
            result = digestPublicKey(cert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Key types other than RSA and DSA give null.
     */
    private String digestPublicKey(X509Certificate _cert) {
        PublicKey pkey = _cert.getPublicKey();
        String result = null;
        if(pkey instanceof RSAPublicKey) {
            result = digestRSAPublicKey((RSAPublicKey)pkey);
        } else if(pkey instanceof DSAPublicKey) {
            result = digestDSAPublicKey((DSAPublicKey)pkey);
        }
        return result;
    }
    
    private String digestRSAPublicKey(RSAPublicKey _pkey) {
        // The hashed text is the lowercase hex form of the modulus (or of Y for DSA) with no
        // leading zeros, not the encoded key, so the reference strings only match digests built
        // the same way.
        return calculateDigest(_pkey.getModulus().toString(16));
    }
    private String digestDSAPublicKey(DSAPublicKey _pkey) {
        return calculateDigest(_pkey.getY().toString(16));
    }
    
    private String calculateDigest(String _certData) {
        byte[] sha = calculateDigest("SHA256", _certData);
        // Unchunked Base64 of a 32-byte SHA-256 result is one 44-character line with no line
        // breaks.
        String digest = new String(Base64.encodeBase64(sha, false));
        return digest;
    }
    
    private static byte[] calculateDigest(String _algorithm, String _certData) {
        MessageDigest md = null;
        byte[] retValue = null;
        try {
            md = MessageDigest.getInstance(_algorithm);
            // Any failure, such as an unknown algorithm name, returns null instead of throwing.
            retValue = md.digest(_certData.getBytes());
        } catch (Exception ex) {
            retValue = null;
        }
        return retValue;
    }
}
