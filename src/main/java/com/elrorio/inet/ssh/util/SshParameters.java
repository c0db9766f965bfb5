package com.elrorio.inet.ssh.util;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * SSH connection parameters.
 */
public class SshParameters implements Serializable {

    private static final int DEFAULT_PORT = 22;
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    private ConnectionParameters connectionParameters;
    private User user;

    private File privateKey;
    private String privateKeyPassword;
    private HostKeyVerifier hostKeyVerifier;


    public SshParameters(SshParameters sshParameters) {
        this(new ConnectionParameters(sshParameters.connectionParameters), new User(sshParameters.user),
                sshParameters.privateKey, sshParameters.privateKeyPassword, sshParameters.hostKeyVerifier);
    }

    public SshParameters(String sshHostname, int sshPort, String userName, String password, File privateKey, String privateKeyPassword) {
        this(new ConnectionParameters(sshHostname, sshPort, DEFAULT_TIMEOUT),
                new User(userName, password), privateKey, privateKeyPassword, new HostKeyFingerprintVerifier());
    }

    public SshParameters(String sshHostname, int sshPort, String userName, String password, File privateKey) {

        this(sshHostname, sshPort, userName, "", privateKey, password);
    }

    public SshParameters(String sshHostname, String userName, String password, File privateKey) {
        this(sshHostname, DEFAULT_PORT, userName, password, privateKey);
    }

    public SshParameters(String sshHostname, int sshPort, String userName, File privateKey) {
        this(sshHostname, sshPort, userName, "", privateKey);
    }

    public SshParameters(String sshHostname, String userName, File privateKey) {
        this(sshHostname, DEFAULT_PORT, userName, privateKey);
    }

    public SshParameters(String sshHostname, int sshPort, String userName, String password) {

        this(sshHostname, sshPort, userName, password, null, "");
    }

    public SshParameters(String sshHostname, String userName, String password) {
        this(sshHostname, DEFAULT_PORT, userName, password);
    }

    public SshParameters(ConnectionParameters connectionParameters, User user, File privateKey,
                         String privateKeyPassword, HostKeyVerifier hostKeyVerifier) {
        Preconditions.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
        Preconditions.checkNotNull(user);
        this.user = user;
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassword;
        Preconditions.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;

        loadKeyPair();
    }

    /*
     * Connection parameters
     */

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public void setConnectionParameters(ConnectionParameters connectionParameters) {
        Preconditions.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
    }

    /**
     * Returns the traffic class settings.
     *
     * @return The traffic class settings.
     */
    public int getSocketTrafficClass() {
        return connectionParameters.getTrafficClass();
    }

    /**
     * Sets traffic class settings.
     *
     * @param trafficClass New traffic class.
     * @see ConnectionParameters
     */
    public void setSocketTrafficClass(int trafficClass) {
        connectionParameters.setTrafficClass(trafficClass);
    }

    /**
     * Returns the setting for Nagle's algorithm.
     *
     * @return Nagle's algorithm settings.
     */
    public boolean getTcpNoDelay() {
        return connectionParameters.getTcpNoDelay();
    }

    /**
     * Sets whether Nagle's algorithm is disabled for this connection.
     */
    public void setTcpNoDelay(boolean on) {
        connectionParameters.setTcpNoDelay(on);
    }

    /**
     * Getter for the <code>sshHostname</code> property.
     *
     * @return the <code>sshHostname</code> property.
     */
    public String getSshHostname() {
        return connectionParameters.getHost();
    }

    /**
     * Setter for the <code>sshHostname</code> property.
     *
     * @param sshHostname the <code>sshHostname</code> property.
     */
    public void setSshHostname(String sshHostname) {
        connectionParameters.setHost(sshHostname);
    }

    /**
     * Getter for the <code>sshPort</code> property.
     *
     * @return the <code>sshPort</code> property.
     */
    public int getSshPort() {
        return connectionParameters.getPort();
    }

    /**
     * Setter for the <code>sshPort</code> property.
     *
     * @param sshPort the <code>sshPort</code> property.
     */
    public void setSshPort(int sshPort) {
        connectionParameters.setPort(sshPort);
    }

    /**
     * Getter for connection timeout.
     *
     * @return connection timeout.
     */
    public long getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    /**
     * Setter for connection timeout.
     *
     * @param iConnectionTimeout connection timeout.
     */
    public void setConnectionTimeout(long iConnectionTimeout) {
        Preconditions.checkRange(iConnectionTimeout, 0L, 2147483647L, strings[5]);
        connectionParameters.setConnectionTimeout(iConnectionTimeout);
    }

    /**
     * Getter for reading timeout.
     *
     * @return reading timeout.
     */
    public long getReadingTimeout() {
        return connectionParameters.getSoTimeout();
    }

    /**
     * Setter for reading timeout.
     *
     * @param iReadingTimeout reading timeout.
     */
    public void setReadingTimeout(long iReadingTimeout) {
        Preconditions.checkRange(iReadingTimeout, 0L, 2147483647L, strings[5]);
        connectionParameters.setSoTimeout(iReadingTimeout);
    }

    /**
     * Getter for the <code>proxyHost</code> property.
     *
     * @return the <code>proxyHost</code> property.
     */
    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    /**
     * Setter for the <code>proxyHost</code> property.
     *
     * @param sProxy the <code>proxyHost</code> property.
     */
    public void setProxyHost(String sProxy) {
        connectionParameters.setProxyHost(sProxy);
    }

    /**
     * Getter for the <code>proxyPort</code> property.
     *
     * @return the <code>proxyPort</code> property.
     */
    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    /**
     * Setter for the <code>proxyPort</code> property.
     *
     * @param iPort the <code>proxyPort</code> property.
     */
    public void setProxyPort(int iPort) {
        connectionParameters.setProxyPort(iPort);
    }


    /**
     * Getter for the <code>proxyUserId</code> property.
     *
     * @return the <code>proxyUserId</code> property.
     */
    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    /**
     * Setter for the <code>proxyUserId</code> property.
     *
     * @param sProxyUserId the <code>proxyUserId</code> property.
     */
    public void setProxyUserId(String sProxyUserId) {
        connectionParameters.setProxyUserId(sProxyUserId);
    }

    /**
     * Getter for the <code>proxyPassword</code> property.
     *
     * @return the <code>proxyPassword</code> property.
     */
    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    /**
     * Setter for the <code>proxyPassword</code> property.
     *
     * @param sProxyPassword the <code>proxyPassword</code> property.
     */
    public void setProxyPassword(String sProxyPassword) {
        connectionParameters.setProxyPassword(sProxyPassword);
    }


    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    public void setProxyType(String proxyType) {
        connectionParameters.setProxyType(proxyType);
    }

    /*
     * User
     */

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        Preconditions.checkNotNull(user);
        this.user = user;
    }

    /**
     * Getter for the <code>sshUsername</code> property.
     *
     * @return the <code>sshUsername</code> property.
     */
    public String getSshUsername() {
        return user.getName();
    }

    /**
     * Setter for the <code>sshUsername</code> property.
     *
     * @param sshUsername the <code>sshUsername</code> property.
     */
    public void setSshUsername(String sshUsername) {
        user.setName(sshUsername);
    }

    /**
     * Getter for the <code>sshPassword</code> property.
     *
     * @return the <code>sshPassword</code> property.
     */
    public String getSshPassword() {
        return user.getPassword();
    }

    /**
     * Setter for the <code>sshPassword</code> property.
     *
     * @param sshPassword the <code>sshPassword</code> property.
     */
    public void setSshPassword(String sshPassword) {
        user.setPassword(sshPassword);
    }

    /**
     * Getter for the <code>privateKey</code> property.
     *
     * @return the <code>privateKey</code> property.
     */
    public File getPrivateKey() {
        return privateKey;
    }

    /**
     * Setter for the <code>privateKey</code> property.
     *
     * @param privateKey the <code>privateKey</code> property.
     */
    public void setPrivateKey(File privateKey) {
        setPrivateKey(privateKey, "");
    }

    /**
     * Setter for the <code>privateKey</code> property.
     *
     * @param privateKey          the <code>privateKey</code> property.
     * @param privateKeyPassphrase privateKey secret pass phrase.
     */
    public void setPrivateKey(File privateKey, String privateKeyPassphrase) {
        this.privateKey = privateKey;
        this.privateKeyPassword = privateKeyPassphrase;
        loadKeyPair();
    }

    /**
     * Sets the user's key pair from private key content.
     * An empty pass phrase is used.
     *
     * @see #setPrivateKey(String, String)
     */
    public void setPrivateKey(String privateKey) {
        try {
            user.setKeyPair(privateKey, "");
        } catch (Exception ioexception) {
            throw new IllegalArgumentException(ioexception);
        }
    }

    /**
     * Sets the user's key pair from private key content.
     *
     * @param privateKey          the private key content.
     * @param privateKeyPassphrase privateKey secret pass phrase.
     */
    public void setPrivateKey(String privateKey, String privateKeyPassphrase) {
        try {
            user.setKeyPair(privateKey, privateKeyPassphrase);
        } catch (Exception ioexception) {
            throw new IllegalArgumentException(ioexception);
        }
    }

    /**
     * Getter for the <code>keyPair</code> property.
     *
     * @return the <code>keyPair</code> property.
     */
    public KeyPair getKeyPair() {
        return user.getKeyPair();
    }

    /**
     * Setter for the <code>keyPair</code> property.
     *
     * @param keyPair the <code>keyPair</code> property.
     */
    public void setKeyPair(KeyPair keyPair) {
        user.setKeyPair(keyPair);
    }

    /*
     * Host key verifier
     */

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {

        Preconditions.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Returns string representation.
     */
    @Override
    public String toString() {
        int flag = ReadUtil.state;

        String s = strings[1] + connectionParameters +
                strings[2] + user +
                strings[4] + privateKey +
                strings[3] + (privateKeyPassword == null ? null : "****") +
                '\'' +
                strings[0] + hostKeyVerifier
                + '}';

        if (flag != 0)
            Preconditions.toggled = !Preconditions.toggled;
        return s;
    }

    private void loadKeyPair() {
        try {
            if ((ReadUtil.state != 0) || (privateKey != null))
                user.setKeyPair(privateKey, privateKeyPassword);
        } catch (Exception ioexception) {
            throw new IllegalArgumentException(ioexception);
        }
    }

    private static final String strings[];

    static {
        String as[] = new String[6];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            char c = ac[j];
            char c1;
            switch(j % 5) {
                case 0:
                    c1 = '\177';
                    break;
    
                case 1: // '\001'
                    c1 = '\151';
                    break;
    
                case 2: // '\002'
                    c1 = '\036';
                    break;
    
                case 3: // '\003'
                    c1 = '\037';
                    break;

                default:
                    c1 = '\123';
                    break;
            }
            ac[j] = (char)(c ^ c1);
        }

        String s = (new String(ac)).intern();
        int k = i;
        as[0] = s;
        char ac1[] = "".toCharArray();
        k = ac1.length;
        for (int l = 0; k > l; l++) {
            char c2 = ac1[l];
            char c4;
            switch(l % 5) {
                case 0:
                    c4 = '\177';
                    break;
    
                case 1: // '\001'
                    c4 = '\151';
                    break;
    
                case 2: // '\002'
                    c4 = '\036';
                    break;
    
                case 3: // '\003'
                    c4 = '\037';
                    break;

                default:
                    c4 = '\123';
                    break;
            }
            ac1[l] = (char)(c2 ^ c4);
        }

        String s1 = (new String(ac1)).intern();
        i = k;
        as[1] = s1;
        char ac2[] = "".toCharArray();
        k = ac2.length;
        for (int i1 = 0; k > i1; i1++) {
            char c3 = ac2[i1];
            char c5;
            switch(i1 % 5) {
                case 0:
                    c5 = '\177';
                    break;
    
                case 1: // '\001'
                    c5 = '\151';
                    break;
    
                case 2: // '\002'
                    c5 = '\036';
                    break;
    
                case 3: // '\003'
                    c5 = '\037';
                    break;

                default:
                    c5 = '\123';
                    break;
            }
            ac2[i1] = (char)(c3 ^ c5);
        }

        String s2 = (new String(ac2)).intern();
        k = i;
        as[2] = s2;
        char ac3[] = "".toCharArray();
        i = ac3.length;
        for (int j1 = 0; i > j1; j1++) {
            char c6 = ac3[j1];
            char c7;
            switch(j1 % 5) {
                case 0:
                    c7 = '\177';
                    break;
    
                case 1: // '\001'
                    c7 = '\151';
                    break;
    
                case 2: // '\002'
                    c7 = '\036';
                    break;
    
                case 3: // '\003'
                    c7 = '\037';
                    break;

                default:
                    c7 = '\123';
                    break;
            }
            ac3[j1] = (char)(c6 ^ c7);
        }
    
        String s3 = (new String(ac3)).intern();
        k = i;
        as[3] = s3;
    
        char ac4[] = "".toCharArray();
        k = ac4.length;
        for (int k1 = 0; k > k1; k1++) {
            char c8 = ac4[k1];
            char c9;
            switch(k1 % 5) {
                case 0:
                    c9 = '\177';
                    break;
    
                case 1: // '\001'
                    c9 = '\151';
                    break;
    
                case 2: // '\002'
                    c9 = '\036';
                    break;
    
                case 3: // '\003'
                    c9 = '\037';
                    break;

                default:
                    c9 = '\123';
                    break;
            }
            ac4[k1] = (char)(c8 ^ c9);
        }
    
        String s4 = (new String(ac4)).intern();
        i = k;
        as[4] = s4;
        char ac5[] = "".toCharArray();
        i = ac5.length;
        for (int l1 = 0; i > l1; l1++) {
            char c10 = ac5[l1];
            char c11;
            switch(l1 % 5) {
                case 0:
                    c11 = '\177';
                    break;
    
                case 1: // '\001'
                    c11 = '\151';
                    break;
    
                case 2: // '\002'
                    c11 = '\036';
                    break;
    
                case 3: // '\003'
                    c11 = '\037';
                    break;

                default:
                    c11 = '\123';
                    break;
            }
            ac5[l1] = (char)(c10 ^ c11);
        }

        String s5 = (new String(ac5)).intern();
        k = i;
        as[5] = s5;
        strings = as;
    }
}
