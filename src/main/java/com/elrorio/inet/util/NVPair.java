package com.elrorio.inet.util;

/**
 * An NVPair pairs two strings in name/value, key/value, etc. relationship.
 */
class NVPair
{
    private String name;
    private String value;

    /**
     * Constructs a Name-Value pair with the given name and value.
     *
     * @param name  name of pair
     * @param value value of pair
     */
    public NVPair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name of this Name-Value pair.
     *
     * @return name of this pair
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the value of this Name-Value pair.
     *
     * @return value of this pair
     */
    public String getValue()
    {
        return value;
    }
}
