/*
 * Base of every Scp event: holds the non-null source and leaves each subclass to choose its
 * listener callback in accept.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

public abstract class ScpEvent {

    private Scp source;

    protected ScpEvent(Scp source) {
        Preconditions.checkNotNull(source);
        this.source = source;
    }

    public Scp getSource() {
        return source;
    }

    public abstract void accept(ScpEventListener listener);

}
