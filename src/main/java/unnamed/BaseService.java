package unnamed;

/**
 * Base of the services built with the app's ServiceContext.
 */
public abstract class BaseService implements IService {

    public final ServiceContext mAppContext;

    public BaseService(ServiceContext context) {
        this.mAppContext = context;
    }
}
