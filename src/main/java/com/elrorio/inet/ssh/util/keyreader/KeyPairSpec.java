/*
 * Holds an algorithm name together with a public and a private KeySpec, and turns them into a
 * KeyPair through the JCA KeyFactory for that algorithm. Format readers such as DSAFormat build
 * one from parsed key data. The conversion runs only in toKeyPair, so a spec the provider rejects
 * shows up there as InvalidKeySpecException, not at construction.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {
    /**
     * Rejects an empty algorithm and null specs up front; the spec objects are stored as
     * references, not copied.
     */
    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        boolean previous = KeyPairSpec.flag;
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkNotNull(publicSpec);
        Preconditions.checkNotNull(privateSpec);
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
        if (Preconditions.flag) {
            KeyPairSpec.flag = !previous;
        }
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public KeySpec getPublicSpec() {
        return this.publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return this.privateSpec;
    }

    public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The fully qualified name is the JCA class, not the openssh package's KeyFactory;
        // getInstance throws NoSuchAlgorithmException if no provider supports the algorithm name.
        java.security.KeyFactory factory = java.security.KeyFactory.getInstance(this.algorithm);
        // Both specs must be of a type that this algorithm's factory accepts, for example
        // DSAPublicKeySpec and DSAPrivateKeySpec for DSA; each call produces fresh key objects.
        PublicKey publicKey = factory.generatePublic(this.publicSpec);
        PrivateKey privateKey = factory.generatePrivate(this.privateSpec);
        return new KeyPair(publicKey, privateKey);
    }

    private String algorithm;
    private KeySpec publicSpec;
    private KeySpec privateSpec;

    public static boolean flag;
}
