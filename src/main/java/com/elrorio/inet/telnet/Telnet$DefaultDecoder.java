package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$DefaultDecoder extends Telnet$ByteDecoder
{
    final Telnet telnet2;
    
    public Telnet$DefaultDecoder(final Telnet telnet) {
        super(telnet);
        this.telnet2 = telnet;
    }
    
    @Override
    public String getDecodedString(final byte[] array, final InputStream inputStream) {
        try {
            final String characterSet = this.telnet2.getCharacterSet();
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
