package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the key and IV that decrypt a private key file from its passphrase.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int keySize) throws NoSuchAlgorithmException;

    byte[] createIv(int size);
}
