package unnamed;

/**
 * Common type of the services that ServiceLocator hands out.
 */
public interface IService {
}
