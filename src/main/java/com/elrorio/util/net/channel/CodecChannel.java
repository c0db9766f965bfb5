/*
 * A message sink whose Serializer can be read and also replaced while it is in use.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.codec.Serializer;

public interface CodecChannel<M> extends MessageSink<M> {

    Serializer<M> getCodec();

    void setCodec(Serializer<M> serializer);
}
