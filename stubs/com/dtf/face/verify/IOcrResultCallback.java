// Stand-in for the face verification SDK's OCR result callback (com.dtf.face.verify.IOcrResultCallback);
// the config only holds it.
package com.dtf.face.verify;

public interface IOcrResultCallback {
}
