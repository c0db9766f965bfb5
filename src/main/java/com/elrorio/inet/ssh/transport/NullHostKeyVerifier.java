/*
 * A host key check that does nothing: verify returns without inspecting the host or the key, so no
 * key is ever rejected.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Null host key verifier
 */
public class NullHostKeyVerifier implements HostKeyVerifier, Serializable {

	public void verify(InetAddress host, byte[] host_key) {
	}

}
