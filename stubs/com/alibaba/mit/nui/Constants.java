// Stand-in for the speech engine SDK's constants (com.alibaba.mit.nui.Constants): the events,
// audio states, log level and dialog mode the app uses.
package com.alibaba.mit.nui;

public class Constants {

    public enum NuiEvent {
        EVENT_WUW_TRUSTED,
        EVENT_ASR_ERROR,
        EVENT_MIC_ERROR
    }

    public enum AudioState {
        STATE_OPEN,
        STATE_CLOSE
    }

    public enum LogLevel {
        LOG_LEVEL_DEBUG
    }

    public enum VadMode {
        // Listen for the wake word only.
        TYPE_ONLY_KWS
    }

    public enum NuiVprEvent {
        // The stand-in makes no voiceprint events.
    }
}
