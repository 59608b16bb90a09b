/*
 * Holds back an incoming scheme Intent until the script side sends "_js_ready_to_route_scheme",
 * then posts the Intent's data URI to Ajx as an "_on_app_scheme" message. Callers check isJsReady
 * to choose between routing at once and storing the Intent with setPendingIntent. Only the last
 * stored Intent is kept, and it is cleared once routed, so it is delivered a single time.
 */
package unnamed;

import android.content.Intent;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.message.IAjxMessageReceiver;

public class SchemeRouteReceiver implements IAjxMessageReceiver {
    public Intent pendingIntent;
    public boolean jsReady = false;

    public boolean isJsReady(){
        return jsReady;
    }

    public void routeScheme(Intent intent){
        // Every occurrence of "_for_ajx_scheme" in the URI becomes "YYAppSA"; the Intent must
        // carry data or getData().toString() throws.
        String uri = intent.getData().toString().replace("_for_ajx_scheme","YYAppSA");
        Ajx.getInstance().postModuleMessageToAjx("_on_app_scheme",uri);
    }

    public void setPendingIntent(Intent intent){this.pendingIntent = intent;}
    @Override
    public void onMessageReceive(String name, String args) {
        if("_js_ready_to_route_scheme".equals(name)){
            jsReady = true;
            if(pendingIntent!=null){
                routeScheme(pendingIntent);
                pendingIntent = null;
            }
        }
    }
}
