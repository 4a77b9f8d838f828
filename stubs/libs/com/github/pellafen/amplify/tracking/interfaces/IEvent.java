// Stand-in for the Amplify rating prompt library (com.github.pellafen.amplify), which is published
// on no registry this build reaches; see tracking.Amplify. An event of the prompt's flow.
package com.github.pellafen.amplify.tracking.interfaces;

public interface IEvent {
}
