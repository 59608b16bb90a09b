/*
 * Puts url on the system clipboard as plain text labelled share_link, using the share
 * environment's application, then shows the success toast.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valdevia.share.core.R;

/**
 * Copies the link to the clipboard.
 */
public class CopyLinkShare {
    public final String url;
    public final boolean needToShortUrl;

    public CopyLinkShare(String url, boolean needToShortUrl) {
        this.url = url;
        this.needToShortUrl = needToShortUrl;
    }

    public void share() {
        ShareEnvironment environment = ShareFactory.getInstance().createEnvironment();
        Context context = environment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share_link", url));
        environment.showToast(context.getString(R.string.copy_link_share_success));
        // Reported with 0 and an empty message after the copy and toast, since this path has no
        // failure branch.
        ShareErrorReporter.getInstance().report(6, 0, "");
    }
}
