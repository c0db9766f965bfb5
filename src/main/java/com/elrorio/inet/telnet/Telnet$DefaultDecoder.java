/*
 * Decodes the received bytes with the owning Telnet's character set, falling back to the platform
 * default when no set is given or decoding throws.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$DefaultDecoder extends Telnet$ByteDecoder
{
    final Telnet owner;
    
    public Telnet$DefaultDecoder(final Telnet telnet) {
        super(telnet);
        this.owner = telnet;
    }
    
    @Override
    public String getDecodedString(final byte[] array, final InputStream inputStream) {
        try {
            final String characterSet = this.owner.getCharacterSet();
            // When Telnet.flag is nonzero, the character set name itself is returned instead of
            // decoded text.
            if (Telnet.flag != 0) {
                return characterSet;
            }
            if (characterSet != null) {
                return new String(array, characterSet);
            }
            return new String(array);
        }
        catch (Exception e) {
            return new String(array);
        }
    }
}
