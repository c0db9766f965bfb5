package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.task.Job;

/**
 * <p>Public definition of an authentication handler.  Each supported protocol authentication method will provide an
 * implementation of this interface.
 */
public interface AuthenticationRequest extends Job, Cloneable {

    /**
     * Returns the user instance involved in this authentication.
     *
     * @return User value.
     */
    User getUser();

    /**
     * Sets the user instance involved in this authentication.
     *
     * @param user User
     */
    void setUser(User user);

    /**
     * Returns the service name for this authentication.
     *
     * @return String value.
     */
    String getServiceName();

    /**
     * Sets the service name for this authentication.
     *
     * @param serviceName String
     */
    void setServiceName(String serviceName);

    /**
     * Returns the transport session we authenticate to.
     *
     * @return TransportClient value.
     */
    TransportClient getTransportSession();

    /**
     * Sets the transport session to authenticate to.
     *
     * @param server TransportClient
     */
    void setTransportSession(TransportClient server);

    /**
     * Indicates whether the authentication was successful.
     *
     * @return boolean value.
     */
    boolean isSuccessful();

    /**
     * Indicates whether the configuration of this authentication instance is valid (must be called before calling start).
     *
     * @return boolean value.
     */
    boolean isValid();

    /**
     * Returns any server-sent banner for the user interface (ex. password expiration notification).  If the returned
     * string is null or empty, it should not be displayed to the end user.
     *
     * @return String value.
     */
    String getBanner();

    /**
     * Returns any error that may have occurred during authentication.
     *
     * @return Throwable value.
     */
    Throwable getError();

    /**
     * Creates a clone of this instance.
     *
     * @return AuthenticationRequest value.
     */
    Object clone();
}
