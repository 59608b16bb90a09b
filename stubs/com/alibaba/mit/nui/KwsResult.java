// Stand-in for the speech engine SDK's wake-word result (com.alibaba.mit.nui.KwsResult).
package com.alibaba.mit.nui;

public class KwsResult {
    /** JSON text; "word" is the wake word heard. */
    public String kws;
}
