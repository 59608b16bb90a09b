/*
 * Implements IPagService on top of libpag's PAGImageView, and the annotation registers it as a
 * singleton under IPagService and IService. Every method that takes a View does nothing for views
 * that are not a PAGImageView, returning false or 0 where a result is expected. Animation
 * listeners are adapted to the view's listener type and kept in a map so each view holds at most
 * one adapter from this service, which can be replaced or removed later. It also finds .pag files
 * recursively, builds asset URLs, loads bytes or paths into views, and starts downloads through
 * INetworkService.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.valdevia.android.network.api.IDownloadCallback;
import com.valdevia.android.network.api.INetworkService;
import com.valdevia.android.network.api.Result;
import com.valdevia.android.pag.api.IPagAnimationListener;
import com.valdevia.android.pag.api.IPagDownloadCallback;
import com.valdevia.android.pag.api.IPagService;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGImageView;

@RouterService(interfaces = {IPagService.class, IService.class}, singleton = true, priority = 3000)
public class PagServiceImpl extends BaseService implements IPagService {

    // One adapter per view, held by the map until removeAnimationListener drops it.
    public final HashMap<PAGImageView, PAGImageView.PAGImageViewListener> listeners = new HashMap<>();

    public PagServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public void addAnimationListener(View view, final IPagAnimationListener animationListener) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        PAGImageView.PAGImageViewListener listener = new PAGImageView.PAGImageViewListener() {
            @Override
            public void onAnimationCancel(PAGImageView view) {
                if (null != animationListener) {
                    animationListener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationEnd(PAGImageView view) {
                if (null != animationListener) {
                    animationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(PAGImageView view) {
                if (null != animationListener) {
                    animationListener.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationStart(PAGImageView view) {
                if (null != animationListener) {
                    animationListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationUpdate(PAGImageView view) {
                if (null != animationListener) {
                    animationListener.onAnimationUpdate();
                }
            }
        };
        ((PAGImageView) view).addListener(listener);
        // A second call for the same view replaces the map entry and takes the earlier listener
        // off the view.
        PAGImageView.PAGImageViewListener earlier = listeners.put(((PAGImageView) view), listener);
        if (earlier != null) {
            ((PAGImageView) view).removeListener(earlier);
        }
    }

    @Override
    public void cancelAnimation(View view, int defFrame) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        ((PAGImageView) view).pause();
        ((PAGImageView) view).setCurrentFrame(defFrame);
    }

    @Override
    public File getPagFile(String pathDef) {
        File file = new File(pathDef);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return null;
                }
                for (File f : files) {
                    if (!f.isDirectory()) {
                        // Names starting with a dot are skipped, so ".cache.pag" is never
                        // returned.
                        if (f.getAbsolutePath().toLowerCase().endsWith(".pag") && !f.getName().toLowerCase().startsWith(".")) {
                            return f;
                        }
                    } else {
                        File pagFile = getPagFile(f.getAbsolutePath());
                        if (pagFile != null) {
                            return pagFile;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPlaying(View view) {
        if (!(view instanceof PAGImageView)) {
            return false;
        }
        return ((PAGImageView) view).isPlaying();
    }

    @Override
    public View onCreateView() {
        // The view is created with the context from mAppContext.
        return new PAGImageView(mAppContext.getContext());
    }

    @Override
    public int pauseAnimation(View view) {
        if (!(view instanceof PAGImageView)) {
            return 0;
        }
        ((PAGImageView) view).pause();
        return ((PAGImageView) view).currentFrame();
    }

    @Override
    public void playAnimation(View view, int defFrame) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        ((PAGImageView) view).setCurrentFrame(defFrame);
        ((PAGImageView) view).play();
    }

    // Drops the map entry and takes its listener off the view.
    @Override
    public void removeAnimationListener(View view) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        Iterator<Map.Entry<PAGImageView, PAGImageView.PAGImageViewListener>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PAGImageView, PAGImageView.PAGImageViewListener> entry = it.next();
            if (entry.getKey() == view) {
                ((PAGImageView) view).removeListener(entry.getValue());
                it.remove();
            }
        }
    }

    @Override
    public void resumeAnimation(View view, int defFrame) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        ((PAGImageView) view).setCurrentFrame(defFrame);
        ((PAGImageView) view).play();
    }

    @Override
    public void setAssetsPath(View view, String tag_url, int frameDef) {
        // A null or empty tag_url leaves the view unchanged.
        if (!(view instanceof PAGImageView) || TextUtils.isEmpty(tag_url)) {
            return;
        }
        String url = "assets://pag";
        if(tag_url.startsWith(File.separator)) {
            url = url+ tag_url;
        }else {
            url = url + File.separator + tag_url;
        }
        ((PAGImageView) view).setPath(url);
        ((PAGImageView) view).setCurrentFrame(frameDef);
    }

    @Override
    public boolean setData(View view, byte[] data, int frameDef) {
        if (!(view instanceof PAGImageView)) {
            return false;
        }
        // Load gives null for bytes it cannot parse, and then the view keeps its current
        // composition and false is returned.
        PAGFile pagFile = PAGFile.Load(data);
        if (pagFile == null) {
            return false;
        }
        ((PAGImageView) view).setComposition(pagFile);
        ((PAGImageView) view).setCurrentFrame(frameDef);
        return true;
    }

    @Override
    public boolean setPath(View view, String tag_url, int defFrame) {
        if (!(view instanceof PAGImageView)) {
            return false;
        }
        // Loading resets the view to frame 0, so the frame is set after it.
        boolean loaded = ((PAGImageView) view).setPath(tag_url);
        ((PAGImageView) view).setCurrentFrame(defFrame);
        return loaded;
    }

    @Override
    public void setRenderScale(View view, float scale) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        ((PAGImageView) view).setRenderScale(scale);
    }

    @Override
    public void setRepeatCount(View view, int repeatCount) {
        if (!(view instanceof PAGImageView)) {
            return;
        }
        ((PAGImageView) view).setRepeatCount(repeatCount);
    }

    @Override
    public void startDownloadPag(String url, String filePath, final IPagDownloadCallback downloadCallback) {
        // Builds the download request as JSON with the URL, the target path and fixed channel and
        // priority values.
        JSONObject param = new JSONObject();
        try {
            param.put("url", url);
            param.put("file_path", filePath);
            param.put("channel", 1);
            param.put("priority", 50);
        } catch (JSONException ignore) {
        }
        // The service is looked up on every call and used without a null check.
        INetworkService networkService = (INetworkService) ServiceLocator.getService(INetworkService.class);
        // Only onFinish and onError reach downloadCallback, without their arguments; progress and
        // start events are dropped.
        networkService.download(param.toString(), new IDownloadCallback() {
            @Override
            public void onProgressUpdate(long newProgress, long maxProgress) {

            }

            @Override
            public void onStart(long contentLength, Map<String, List<String>> headers, int statusCode) {

            }

            @Override
            public void onFinish(Result result) {
                if (null != downloadCallback) {
                    downloadCallback.onFinish();
                }
            }

            @Override
            public void onError(int errorCode, int errorMessage) {
                if (null != downloadCallback) {
                    downloadCallback.onError();
                }
            }
        });
    }
}
