// Stand-in for the face verification SDK's type for the host's UI listener (com.dtf.face.api.IDTUIListener);
// the config only holds it.
package com.dtf.face.api;

public interface IDTUIListener {
}
