package com.elrorio.inet.scp;

/**
 * The SCP component; the source of the {@link com.elrorio.inet.scp.events.ScpEvent}s.
 */
public class Scp {

}
