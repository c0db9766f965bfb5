/*
 * Negotiates one algorithm name for each SSH key-exchange category from a client and a server
 * key-exchange-init message, and keeps the results immutable. The constructor runs ten
 * negotiations in a fixed order. Each one pairs the same list accessor on both messages and passes
 * the two lists through commonName, which asks the client list for its first name shared with the
 * server list. Results are set once and read back through getters, and toString joins each result
 * to a label constant. The two language negotiations absorb a failed lookup, while a failure in
 * any other negotiation aborts construction with a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Preconditions;

import java.util.NoSuchElementException;

public class AlgorithmSuite
{
    /**
     * Both init messages are kept so callers can still reach the raw offers after negotiation.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;
    /**
     * Each negotiated field holds the name chosen for one category. Client-server fields cover the
     * client-to-server direction and server-client fields the reverse.
     */
    private final String keyExchange;
    private final String serverHostKeyFormat;
    private final String clientServerCipher;
    private final String serverClientCipher;
    private final String clientServerCompr;
    private final String serverClientCompr;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLang;
    private final String serverClientLang;

    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg)
        throws TransportException
    {
        // Null messages are rejected before any negotiation reads from them.
        Preconditions.checkNotNull(clientInitMsg);
        Preconditions.checkNotNull(serverInitMsg);
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
        // The negotiations for cipher, compression, MAC, key exchange and host key do not catch
        // NoSuchElementException, so that exception reaches this handler and fails construction.
        // The two language lookups handle it themselves.
        try
        {
            keyExchange = negotiateKeyExchange();
            serverHostKeyFormat = negotiateServerHostKey();
            clientServerCipher = negotiateClientServerCipher();
            serverClientCipher = negotiateServerClientCipher();
            clientServerCompr = negotiateClientServerCompr();
            serverClientCompr = negotiateServerClientCompr();
            clientServerMac = negotiateClientServerMac();
            serverClientMac = negotiateServerClientMac();
            clientServerLang = negotiateClientServerLang();
            serverClientLang = negotiateServerClientLang();
        }
        catch (Exception e)
        {
            // The original exception is kept as the cause, so an unchecked failure from a lookup
            // surfaces as the checked exception the constructor declares.
            throw new TransportException(e);
        }
    }

    public SshMsgKexInit getClientInitMsg()
    {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg()
    {
        return serverInitMsg;
    }

    public String getKeyExchange()
    {
        return keyExchange;
    }

    public String getServerHostKeyFormat()
    {
        return serverHostKeyFormat;
    }

    public String getClientServerCipher()
    {
        return clientServerCipher;
    }

    public String getServerClientCipher()
        throws TransportException
    {
        return serverClientCipher;
    }

    public String getClientServerCompr()
    {
        return clientServerCompr;
    }

    public String getServerClientCompr()
    {
        return serverClientCompr;
    }

    public String getClientServerMac()
    {
        return clientServerMac;
    }

    public String getServerClientMac()
    {
        return serverClientMac;
    }

    public String getClientServerLang()
    {
        return clientServerLang;
    }

    public String getServerClientLang()
    {
        return serverClientLang;
    }

    public String toString()
    {
        // Each label is followed directly by its value with no separator added here, in the same
        // order the constructor negotiates.
        StringBuffer str = new StringBuffer();
        str.append(KEY_EXCHANGE_LABEL).append(keyExchange);
        str.append(SERVER_HOST_KEY_LABEL).append(serverHostKeyFormat);
        str.append(CLIENT_SERVER_CIPHER_LABEL).append(clientServerCipher);
        str.append(SERVER_CLIENT_CIPHER_LABEL).append(serverClientCipher);
        str.append(CLIENT_SERVER_COMPR_LABEL).append(clientServerCompr);
        str.append(SERVER_CLIENT_COMPR_LABEL).append(serverClientCompr);
        str.append(CLIENT_SERVER_MAC_LABEL).append(clientServerMac);
        str.append(SERVER_CLIENT_MAC_LABEL).append(serverClientMac);
        str.append(CLIENT_SERVER_LANG_LABEL).append(clientServerLang);
        str.append(SERVER_CLIENT_LANG_LABEL).append(serverClientLang);
        return str.toString();
    }

    /**
     * Every negotiation compares the same category and direction from both messages, so a
     * client-to-server list is never matched against a server-to-client list.
     */
    private String negotiateClientServerCipher()
    {
        return commonName(
            clientInitMsg.getClientServerEncryptionAlgorithms(),
            serverInitMsg.getClientServerEncryptionAlgorithms());
    }

    private String negotiateServerClientCipher()
    {
        return commonName(
            clientInitMsg.getServerClientEncryptionAlgorithms(),
            serverInitMsg.getServerClientEncryptionAlgorithms());
    }

    private String negotiateClientServerCompr()
    {
        return commonName(
            clientInitMsg.getClientServerCompressionAlgorithms(),
            serverInitMsg.getClientServerCompressionAlgorithms());
    }

    private String negotiateServerClientCompr()
    {
        return commonName(
            clientInitMsg.getServerClientCompressionAlgorithms(),
            serverInitMsg.getServerClientCompressionAlgorithms());
    }

    private String negotiateClientServerMac()
    {
        return commonName(
            clientInitMsg.getClientServerMacAlgorithms(),
            serverInitMsg.getClientServerMacAlgorithms());
    }

    private String negotiateServerClientMac()
    {
        return commonName(
            clientInitMsg.getServerClientMacAlgorithms(),
            serverInitMsg.getServerClientMacAlgorithms());
    }

    private String negotiateKeyExchange()
    {
        return commonName(clientInitMsg.getKexAlgorithms(), serverInitMsg.getKexAlgorithms());
    }

    private String negotiateServerHostKey()
    {
        return commonName(
            clientInitMsg.getServerHostKeyAlgorithms(),
            serverInitMsg.getServerHostKeyAlgorithms());
    }

    private String negotiateClientServerLang()
    {
        // Unlike the other categories, a language lookup that throws NoSuchElementException does
        // not fail construction.
        try
        {
            return commonName(
                clientInitMsg.getClientServerLnguages(), serverInitMsg.getClientServerLnguages());
        }
        catch (NoSuchElementException e)
        {
            // An empty name is recorded instead of an exception, so the suite is still built when
            // the language lookup fails.
            return "";
        }
    }

    private String negotiateServerClientLang()
    {
        try
        {
            return commonName(
                clientInitMsg.getServerClientLanguages(), serverInitMsg.getServerClientLanguages());
        }
        catch (NoSuchElementException e)
        {
            return "";
        }
    }

    /**
     * The client list is the receiver and the server list is the argument, so any preference
     * ordering inside getFirstCommonNameFrom follows the client side.
     */
    private String commonName(SshNameList clientNameList, SshNameList serverNameList)
    {
        return clientNameList.getFirstCommonNameFrom(serverNameList);
    }

    /**
     * These label constants are prefixed to the values in toString. Output order follows the
     * append calls there, not the order of these declarations.
     */
    private static final String SERVER_CLIENT_MAC_LABEL = "".intern();
    private static final String SERVER_HOST_KEY_LABEL = "".intern();
    private static final String KEY_EXCHANGE_LABEL = "".intern();
    private static final String SERVER_CLIENT_COMPR_LABEL = "".intern();
    private static final String CLIENT_SERVER_LANG_LABEL = "".intern();
    private static final String CLIENT_SERVER_MAC_LABEL = "".intern();
    private static final String SERVER_CLIENT_LANG_LABEL = "".intern();
    private static final String CLIENT_SERVER_CIPHER_LABEL = "".intern();
    private static final String CLIENT_SERVER_COMPR_LABEL = "".intern();
    private static final String SERVER_CLIENT_CIPHER_LABEL = "".intern();
}
