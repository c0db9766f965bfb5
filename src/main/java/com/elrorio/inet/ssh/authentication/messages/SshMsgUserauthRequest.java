package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>RFC4252 Message implementation that is used to request an authentication.
 */
public final class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String userName;

    private final String serviceName;

    private final String methodName;

    private final byte[] methodSpecific;

    /**
     * Creates a SshMsgUserauthRequest.
     *
     * @param userName the user name.
     * @param serviceName the service to start after authentication.
     * @param methodName the authentication method.
     * @param methodSpecific the encoded method-specific fields, written as they are.
     */
    public SshMsgUserauthRequest(String userName, String serviceName, String methodName, byte[] methodSpecific) {
        super(TYPE);
        Preconditions.checkNotNull(userName);
        Preconditions.checkNotNull(serviceName);
        Preconditions.checkNotNull(methodName);
        Preconditions.checkNotNull(methodSpecific);
        this.userName = userName;
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.methodSpecific = methodSpecific;
    }

    /**
     * Writes this Message on the receiving OutputStream.
     *
     * @param os   OutputStream.
     * @throws IOException   if data input/output errors occur during the operation.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        // User name, service and method are written in this order, each as a UTF-8 string with its
        // length prefix.
        SshString.writeValue(userName.getBytes(StandardCharsets.UTF_8), os);
        SshString.writeValue(serviceName.getBytes(StandardCharsets.UTF_8), os);
        SshString.writeValue(methodName.getBytes(StandardCharsets.UTF_8), os);
        // methodSpecific gets no length prefix, so it must already hold the method's fields in SSH
        // encoding; for the none method it is empty.
        os.write(methodSpecific);
    }
}
