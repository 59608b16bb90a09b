// Stand-in for the face verification SDK's type for a verification page fragment (com.dtf.face.api.IDTFragment);
// the config only holds it.
package com.dtf.face.api;

public interface IDTFragment {
}
