// Stand-in for the AJX3 script engine (not served): it keeps the module messages that the app posts
// to the script side, and hands the script side's messages to the receivers registered with it.
package com.autonavi.minimap.ajx3;

import com.autonavi.minimap.ajx3.message.IAjxMessageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ajx {
    private static final Ajx INSTANCE = new Ajx();

    private final List<ModuleMessage> postedMessages = new ArrayList<>();
    private final List<IAjxMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    public static Ajx getInstance() {
        return INSTANCE;
    }

    /**
     * App to script side: kept in order until the script side takes it.
     */
    public synchronized void postModuleMessageToAjx(String name, String args) {
        postedMessages.add(new ModuleMessage(name, args));
    }

    /**
     * The script side takes the messages posted to it so far.
     */
    public synchronized List<ModuleMessage> takePostedMessages() {
        List<ModuleMessage> taken = new ArrayList<>(postedMessages);
        postedMessages.clear();
        return taken;
    }

    public void registerMessageReceiver(IAjxMessageReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterMessageReceiver(IAjxMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Script side to app: every registered receiver gets the message.
     */
    public void sendMessageFromAjx(String name, String args) {
        for (IAjxMessageReceiver receiver : receivers) {
            receiver.onMessageReceive(name, args);
        }
    }

    public static final class ModuleMessage {
        public final String name;
        public final String args;

        public ModuleMessage(String name, String args) {
            this.name = name;
            this.args = args;
        }
    }
}
