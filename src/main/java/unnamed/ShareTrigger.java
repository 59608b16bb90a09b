/*
 * Starts a share through the ShareManager singleton with a new request and new result and error
 * listeners.
 */
package unnamed;

public class ShareTrigger {
    public void launch() {
        launchShare();
    }

    public final void launchShare(){
        ShareManager.getInstance().share(new ShareRequest(), new ShareResultListener(), new ShareErrorListener());
    }
}
