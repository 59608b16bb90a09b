// Stand-in for the face verification SDK's type for a loading/guide page fragment (com.dtf.face.api.IDTLoadingFragment);
// the config only holds it.
package com.dtf.face.api;

public interface IDTLoadingFragment {
}
