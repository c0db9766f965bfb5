package com.elrorio.inet.ssh;

/**
 * <p>A terminal mode of a pseudo-terminal request (RFC 4254, section 8).  Each implementation is persisted by the
 * TerminalModeAssembler that names its class.
 */
public interface TerminalMode {
}
