/*
 * A pending connection to an endpoint that is also a Queue of the listeners for its outcome.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.net.Endpoint;
import com.elrorio.util.queue.Queue;

public interface ConnectionRequest<C extends Connection2> extends Queue<ConnectionListener<C>> {

    Endpoint getEndpoint();
}
