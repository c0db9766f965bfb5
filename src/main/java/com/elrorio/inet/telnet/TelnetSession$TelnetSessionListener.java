package com.elrorio.inet.telnet;

/**
 * Refuses every option the remote host asks for or offers.
 */
class TelnetSession$TelnetSessionListener extends TelnetAdapter {
    final TelnetSession owner;
    /**
     * <p>Constructor for TelnetSession$TelnetSessionListener.</p>
     *
     * @param owner   the owning session
     * @param session the session
     */
    public TelnetSession$TelnetSessionListener( TelnetSession owner, TelnetSession session ) {
        super();
        this.owner = owner;
        this.session = session;
    }

    private TelnetSession session;

    @Override
    public void doOption(DoOptionEvent event) {
        TelnetSession.telnetOf(owner).sendWontOption(event.getOption());
    }

    @Override
    public void willOption(WillOptionEvent event) {
        TelnetSession.telnetOf(owner).sendDontOption(event.getOption());
    }

}
