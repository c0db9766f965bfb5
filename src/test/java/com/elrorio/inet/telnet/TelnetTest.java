/*
 * Tests the Telnet client against a local TelnetPeer that sends and reads raw protocol bytes. One
 * run covers option negotiation, a subnegotiation, a NOP command and IAC doubling in both
 * directions, then checks that repeated disconnects raise a single disconnected event. Other tests
 * cover a peer that hangs up, a refused connect, the source of fired data events and how
 * TelnetInputStream.readLine stops at a multi-character end string. Recorder answers negotiation
 * while logging it and gathers received text.
 */
package com.elrorio.inet.telnet;

import static com.elrorio.inet.telnet.TelnetPeer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TelnetTest {

    /** Records what a Telnet delivers, and answers DO with WILL and WILL with DO. */
    static class Recorder extends TelnetAdapter {
        final Telnet telnet;
        /**
         * StringBuffer because data events arrive on the client's reading thread while the test
         * thread reads the result.
         */
        final StringBuffer data = new StringBuffer();
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Counts dataReceived calls, not characters; a value of 4 expects the four received
         * characters to arrive as four separate events.
         */
        final CountDownLatch dataDone;
        final CountDownLatch disconnected = new CountDownLatch(1);

        Recorder(Telnet telnet, int expectedChars) {
            this.telnet = telnet;
            this.dataDone = new CountDownLatch(expectedChars);
        }

        @Override
        public void doOption(DoOptionEvent e) {
            events.add("DO " + e.getOption().getOptionCode());
            // Replying from inside the listener is what produces the WILL 24 the peer reads back.
            telnet.sendWillOption(e.getOption());
        }

        @Override
        public void willOption(WillOptionEvent e) {
            events.add("WILL " + e.getOption().getOptionCode());
            telnet.sendDoOption(e.getOption());
        }

        @Override
        public void doSubOption(DoSubOptionEvent e) {
            events.add("SB " + e.getOption().getOptionCode());
        }

        @Override
        public void dataReceived(TelnetDataReceivedEvent e) {
            data.append(e.getData());
            dataDone.countDown();
        }

        @Override
        public void disconnected(TelnetDisconnectedEvent e) {
            events.add("disconnected");
            disconnected.countDown();
        }
    }

    @Test
    void negotiatesReceivesAndSendsWithIacDoubled() throws Exception {
        CountDownLatch peerDone = new CountDownLatch(1);
        Telnet telnet;
        Recorder recorder;
        try (TelnetPeer peer = new TelnetPeer(p -> {
            // The peer opens with DO 24 and WILL 1, and Recorder must answer WILL 24 and DO 1 in
            // that order.
            p.send(IAC, DO, 24, IAC, WILL, 1);
            assertArrayEquals(new int[]{IAC, WILL, 24, IAC, DO, 1}, p.read(6));
            // a subnegotiation whose parameters hold a doubled IAC, then text with a doubled IAC
            p.send(IAC, SB, 31, 0, IAC, IAC, 0, 24, IAC, SE);
            // NOP carries no data and IAC IAC stands for one data byte 255, so the text received
            // is four characters: h, i, 255 and !.
            p.send(IAC, NOP, 'h', 'i', IAC, IAC, '!');
            assertArrayEquals(new int[]{1, IAC, IAC, 2}, p.read(4));
            peerDone.countDown();
        })) {
            telnet = new Telnet("127.0.0.1", peer.port());
            telnet.setCharacterSet("ISO-8859-1");
            recorder = new Recorder(telnet, 4);
            telnet.addTelnetListener(recorder);
            telnet.connect();
            assertTrue(recorder.dataDone.await(5, TimeUnit.SECONDS));
            assertEquals("hi\u00ff!", recorder.data.toString());
            // The SB event is expected after both negotiation events, and the IAC IAC inside its
            // parameters must not end it early.
            assertEquals(List.of("DO 24", "WILL 1", "SB 31"), recorder.events);

            // A 255 data byte written through the output stream must go out doubled, which the
            // peer checks as 1, IAC, IAC, 2.
            telnet.getOutputStream().write(new byte[]{1, (byte) 255, 2});
            assertTrue(peerDone.await(5, TimeUnit.SECONDS));
            telnet.disconnect();
            // A second disconnect on a closed client must not throw or raise another event.
            telnet.disconnect();
        }
        assertTrue(recorder.disconnected.await(5, TimeUnit.SECONDS));
        // Gives a late duplicate disconnected event time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(recorder.events, "disconnected"));
    }

    @Test
    void remoteCloseDisconnectsAndConnectFailureThrows() throws Exception {
        Telnet telnet;
        Recorder recorder;
        // The peer hangs up at once, and the client must notice the closed socket and fire
        // disconnected by itself.
        try (TelnetPeer peer = new TelnetPeer(p -> p.hangUp())) {
            telnet = new Telnet("127.0.0.1", peer.port());
            recorder = new Recorder(telnet, 0);
            telnet.addTelnetListener(recorder);
            telnet.connect();
            assertTrue(recorder.disconnected.await(5, TimeUnit.SECONDS));
        }
        // the peer's port is closed now
        TelnetException e = assertThrows(TelnetException.class, telnet::connect);
        // The TelnetException wraps the underlying connect failure.
        assertNotNull(e.getException());
    }

    @Test
    void dataEventsCarryTheTelnetThatReceivedThem() {
        // Neither client is connected; fireDataReceived is called directly and only the listener
        // dispatch is tested.
        Telnet first = new Telnet("127.0.0.1", 23);
        Telnet second = new Telnet("127.0.0.1", 23);
        List<Object> sources = new ArrayList<>();
        TelnetAdapter recorder = new TelnetAdapter() {
            @Override
            public void dataReceived(TelnetDataReceivedEvent e) {
                sources.add(e.getSource());
            }
        };
        first.addTelnetListener(recorder);
        second.addTelnetListener(recorder);
        first.fireDataReceived("login: ");
        second.fireDataReceived("login: ");
        // One shared listener tells the clients apart only by each event's source.
        assertEquals(List.of(first, second), sources);
    }

    @Test
    void readLineEndsOnlyAtTheWholeEndString() throws Exception {
        TelnetInputStream in = new TelnetInputStream(null, new ByteArrayInputStream("a-b-ab".getBytes()));
        // "a-" and "b-" start but fail to complete the end string "ab", so the line ends only at
        // the final "ab" and keeps it.
        assertEquals("a-b-ab", in.readLine(new String[]{"ab"}));
    }

    /**
     * The Telnet NOP command code, used in the test above.
     */
    private static final int NOP = 241;
}
