// Stand-in for the speech engine SDK's recognition result (com.alibaba.mit.nui.AsrResult); the
// wake-word stand-in recognises no speech, so it hands none.
package com.alibaba.mit.nui;

public class AsrResult {
}
