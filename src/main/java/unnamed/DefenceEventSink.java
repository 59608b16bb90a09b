package unnamed;

import com.sophon.securitydefence.service.SecurityDefenceDelegate;

/**
 * Hands the security SDK's uploads to SecurityManager, which posts them as events.
 */
public class DefenceEventSink implements SecurityDefenceDelegate.EventSink {

    @Override
    public void uploadSdkInfo(String jsonInfo) {
        SecurityManager.getInstance().uploadSdkInfo(jsonInfo);
    }

    @Override
    public void uploadZipFile(String jsonInfo) {
        SecurityManager.getInstance().uploadZipFile(jsonInfo);
    }

    @Override
    public void uploadAsr(String jsonInfo) {
        SecurityManager.getInstance().uploadAsr(jsonInfo);
    }
}
