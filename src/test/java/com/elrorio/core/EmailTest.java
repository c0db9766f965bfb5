/*
 * Checks how email addresses are parsed. A header value is split into EmailAddress entries through
 * EmailAddressList, a single address is parsed directly with its name, address and domain, and
 * InvalidEmailException is checked to return the message it was given. The parse helper turns the
 * list's enumeration into a typed list, so the tests can pick entries by position.
 */
package com.elrorio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inspect.InvalidEmailException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmailTest {

    /**
     * Copies the enumeration of raw objects into a list, casting each to EmailAddress and keeping
     * their order, so index 0 is the first address in the header.
     */
    private static List<EmailAddress> parse(String header) {
        List<EmailAddress> list = new ArrayList<>();
        for (Object o : Collections.list(new EmailAddressList(header).getEmailAddresses())) {
            list.add((EmailAddress) o);
        }
        return list;
    }

    @Test
    void headerValueSplitsIntoAddresses() {
        // The value mixes three forms: a quoted name that contains a comma, a bare address
        // followed by a comment in parentheses, and a semicolon used as a separator. The comment
        // is expected to become the name, and the semicolon to split entries just as a comma does.
        List<EmailAddress> list = parse(
            "\"Doe, John\" <john@example.com>, jane@example.org (Roe, Jane); Bob Smith <bob@mail.example.net>");
        assertEquals(3, list.size());

        assertEquals("Doe, John", list.get(0).getName());
        assertEquals("john@example.com", list.get(0).getEmail());

        assertEquals("Roe, Jane", list.get(1).getName());
        assertEquals("jane@example.org", list.get(1).getEmail());

        assertEquals("Bob Smith", list.get(2).getName());
        assertEquals("bob@mail.example.net", list.get(2).getEmail());
        assertEquals("mail.example.net", list.get(2).getDomain());
    }

    @Test
    void commasBeforeTheAtSignStayInTheAddress() {
        // An unquoted comma inside the display name must not split the header, so only one entry
        // results.
        List<EmailAddress> list = parse("Smith, Bob <bob@example.net>");
        assertEquals(1, list.size());
        assertEquals("Smith, Bob", list.get(0).getName());
        assertEquals("example.net", list.get(0).getDomain());
    }

    @Test
    void bareAddressHasNoName() {
        // The surrounding spaces are trimmed, as getEmail and toString show.
        EmailAddress address = new EmailAddress(" user@host.example ");
        assertNull(address.getName());
        assertEquals("user@host.example", address.getEmail());
        assertEquals("host.example", address.getDomain());
        assertEquals("user@host.example", address.toString());
        // The backslash-escaped quote inside the quoted name comes back as a plain quote character
        // in the name.
        assertEquals("a\"b", new EmailAddress("\"a\\\"b\" <x@y>").getName());
    }

    @Test
    void invalidEmailExceptionKeepsTheCallersMessage() {
        assertEquals("no such user", new InvalidEmailException("no such user", "bob@example.com").getMessage());
    }
}
