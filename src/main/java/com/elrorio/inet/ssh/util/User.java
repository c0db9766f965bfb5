/*
 * Holds a user's login name, optional password and optional key pair for SSH login. Every
 * constructor goes through setName, setPassword and setKeyPair, so the name check always applies.
 * Members that take a private key have the shared assembler restore a KeyPair first, then store
 * it.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * User data object.
 */
public class User implements Serializable {

    /**
     * Static, so one assembler serves all instances and is not part of serialized state.
     */
    private static final KeyPairAssembler keyPairAssembler = new KeyPairAssembler();
    private String name;
    private String password;
    private KeyPair keyPair;

    public User(String name, String password, KeyPair keyPair) {
        setName(name);
        setPassword(password);
        setKeyPair(keyPair);
    }

    public User(String name, String password) {
        this(name, password, null);
    }

    public User(String name, KeyPair keyPair) {
        // Key-only user; the password stays null.
        this(name, null, keyPair);
    }

    public User(String name, File privateKey, String secret) throws IOException {
        this(name, null, privateKey, secret);
    }

    public User(String name, String password, File privateKey, String secret) throws IOException {
        // The key is restored before delegating, so an IOException leaves no User created.
        this(name, password, keyPairAssembler.restoreKeyPair(privateKey, secret));
    }

    /**
     * Copies field references, so both users share one KeyPair object.
     */
    public User(User user) {
        setName(user.name);
        setPassword(user.password);
        setKeyPair(user.keyPair);
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setName(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setKeyPair(File privateKey, String secret) throws IOException {
        setKeyPair(keyPairAssembler.restoreKeyPair(privateKey, secret));
    }

    /**
     * Like the File overload, but restores from key content and reports FormatException.
     */
    public void setKeyPair(String privateKey, String secret) throws FormatException{
        setKeyPair(keyPairAssembler.restoreKeyPair(privateKey, secret));
    }
}
