/*
 * Keeps the set of host key fingerprints recorded for each host address; every method locks the
 * instance, so a caller that also synchronizes on it, as the fingerprint verifier does, can check
 * and add in one step.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Known host key fingerprints by host address.
 */
public class SshHostKeys implements Serializable {

    private final Map<String, Set<String>> fingerprints = new HashMap<>();

    public synchronized void add(String host, String fingerprint) {
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(fingerprint);
        // A host gets its set with its first fingerprint, and adding the same fingerprint twice
        // leaves a single copy.
        fingerprints.computeIfAbsent(host, h -> new HashSet<>()).add(fingerprint);
    }

    /**
     * Tells whether any fingerprint is known for the host.
     */
    public synchronized boolean isKnown(String host) {
        return fingerprints.containsKey(host);
    }

    public synchronized boolean contains(String host, String fingerprint) {
        Set<String> known = fingerprints.get(host);
        return known != null && known.contains(fingerprint);
    }

    @Override
    public synchronized String toString() {
        return fingerprints.toString();
    }
}
