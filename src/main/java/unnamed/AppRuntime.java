package unnamed;

import com.valdevia.router.interfaces.annotation.RouterService;

/**
 * The running app as services see it: its context and its configuration.
 */
@RouterService(interfaces = {AppRuntime.class}, singleton = true)
public class AppRuntime extends BaseService {

    public AppRuntime(ServiceContext context) {
        super(context);
    }

    public ServiceContext getAppContext() {
        return mAppContext;
    }
}
