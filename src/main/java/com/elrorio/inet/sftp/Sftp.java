package com.elrorio.inet.sftp;

/**
 * The SFTP component; the source of the {@link com.elrorio.inet.sftp.events.SftpEvent}s.
 */
public class Sftp {

}
