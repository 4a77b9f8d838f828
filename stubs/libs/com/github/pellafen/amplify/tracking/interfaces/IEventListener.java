// Stand-in for the Amplify rating prompt library (com.github.pellafen.amplify); see
// tracking.Amplify. Told about each event of a prompt view it is registered on.
package com.github.pellafen.amplify.tracking.interfaces;

public interface IEventListener {
    void notifyEventTriggered(IEvent event);
}
