package unnamed;

import com.sophon.securitydefence.service.SecurityDefenceDelegate;

/**
 * The config request's outcome handed to the security SDK: the HTTP code and body, or -1 and
 * null for the SDK's defaults.
 */
public class DefenceSessionInfo implements SecurityDefenceDelegate.SessionInfo {
    private final int code;
    private final String json;

    public DefenceSessionInfo(int code, String json) {
        this.code = code;
        this.json = json;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getSessionJson() {
        return json;
    }
}
