// Stand-in for the security defence SDK's init config: audio format, delegate, ASR switch and the
// folder where the SDK keeps its config, model and upload files.
package com.sophon.securitydefence.service;

import com.sophon.securitydefence.bean.ASRSampleInfo;
import com.sophon.securitydefence.bean.AudioRecorderAttributes;

public class SecurityDefenceConfig {
    public final AudioRecorderAttributes audioAttributes;
    public final SecurityDefenceDelegate delegate;
    public final ASRSampleInfo asrSampleInfo;
    public final String sdkDir;

    public SecurityDefenceConfig(AudioRecorderAttributes audioAttributes, SecurityDefenceDelegate delegate,
                                 ASRSampleInfo asrSampleInfo, String sdkDir) {
        this.audioAttributes = audioAttributes;
        this.delegate = delegate;
        this.asrSampleInfo = asrSampleInfo;
        this.sdkDir = sdkDir;
    }
}
