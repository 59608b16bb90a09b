package unnamed;

/**
 * The signed-in driver as the host knows it.
 */
public interface UserInfo {
    boolean isLogin();

    String getCityCode();

    /**
     * The current order's id, or empty with no order.
     */
    String getOrderId();

    /**
     * The current order's state, 0 with no order.
     */
    int getOrderState();
}
