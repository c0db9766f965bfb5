package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * <b>HttpParameter</b> is a name/value parameter of a <code>HttpRequest</code>.
 * Its name and value are percent-encoded when the request is written.
 */
public class HttpParameter implements Serializable {

    private String name;

    private String value;

    /**
     * No member of this class changes this flag, so isEncoded always returns false.
     */
    private boolean encoded = false;

    /**
     * Create a new <code>HttpParameter</code>.
     *
     * @param name the name of the parameter
     * @param value the value of the parameter, may be <code>null</code>
     */
    public HttpParameter(String name, String value) {
        this.name = name;
        // The name is not checked and a null value is accepted and kept.
        this.value = value;
    }

    /**
     * Returns the name of the parameter.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the value of the parameter.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns whether name and value are already encoded.
     *
     * @return <code>true</code> if they are written as they are
     */
    public boolean isEncoded() {
        return encoded;
    }

}
