/*
 * Sends each chat message as JSON over a WebSocket to the filter service and acts on the reply:
 * the highest-scoring enabled category cancels the chat event and flags the player through the
 * punish handler. Pending events wait in chatEvents under a random id. evaluate adds them, and
 * onMessage or a socket close removes them, which also releases a caller waiting in evaluate.
 * After a close, a repeating task reconnects until the socket is open again.
 */
package me.view.filterai.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import me.view.filterai.FilterAI;
import me.view.filterai.PunishHandler;
import me.view.filterai.data.Locale;
import me.view.filterai.data.Settings;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class Filter extends WebSocketClient {

    private FilterAI plugin;
    private Locale locale;
    private Filters filters;
    private Log log;
    private Settings settings;
    private PunishHandler punishHandler;
    /**
     * An entry marks a category as enabled in settings; onMessage checks only whether an entry
     * exists, not its value.
     */
    private HashMap<Filters, Double> thresholds = new HashMap<>();
    private String apiTookTooLong;
    private boolean removeFlaggedMessages;
    private Map<String, AsyncPlayerChatEvent> chatEvents = new ConcurrentHashMap<>();
    private boolean isReconnecting = false;

    public Filter(FilterAI plugin) throws URISyntaxException {
        super(new URI(plugin.getSettings().getString("filterai.api_url")));
        this.plugin = plugin;
        this.locale = plugin.getLocale();
        this.log = plugin.getLog();
        this.settings = plugin.getSettings();
        this.punishHandler = plugin.getPunishHandler();
        apiTookTooLong = locale.getResponse("api_took_too_long", false);
        removeFlaggedMessages = settings.getBoolean("filterai.remove_flagged_messages");

        for (Filters filter : Filters.values()) {
            String name = filter.name().toLowerCase();
            if (settings.getBoolean("filterai.filters." + name)) {
                thresholds.put(filter, 1.0);
            }
        }

        // Connecting after every field is set means callbacks that use locale, log and thresholds
        // find them assigned.
        connect();
    }

    public void evaluate(AsyncPlayerChatEvent event) {
        String messageId = String.valueOf(new Random().nextInt(1000000));
        chatEvents.put(messageId, event);
        // Backslashes are escaped before quotes; the other order would double the backslash added
        // for each quote. Example: a"b is sent as {"id":"42","message":"a\"b"}.
        String message = event.getMessage().replace("\\", "\\\\").replace("\"", "\\\"");
        send("{\"id\":\"" + messageId + "\",\"message\":\"" + message + "\"}");
        // Waiting lets setCancelled in onMessage reach the event before this chat handler returns.
        if (!removeFlaggedMessages) {
            return;
        }
        // block until the response for this message has been handled, or the connection has closed
        while (chatEvents.containsKey(messageId)) {

        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        log.log(locale.getResponse("api_handshake", false));
    }

    @Override
    public void onMessage(String data) {
        // For a reply such as {id:42,response:insult:0.8_FILTERAIDEL_threat:0.3}, stripping braces
        // and splitting on commas gives "id:42" and the category list, so the id read here is 42.
        String[] quickParse = data.replace("{", "").replace("}", "").split(",");
        String messageId = quickParse[0].split("id:")[1];
        AsyncPlayerChatEvent event = chatEvents.get(messageId);
        if (event == null) {
            return;
        }

        String[] responseArray = quickParse[1].split("response:");
        // A reply with no response part just drops the pending event, letting the message through.
        if (responseArray.length < 2) {
            chatEvents.remove(messageId);
            return;
        }
        String response = responseArray[1].replace(" ", "");
        Filters bestFilter = Filters.ALLOWED;
        double bestScore = 0.0;

        for (String filter : response.split("_FILTERAIDEL_")) {
            String[] labelAndScore = filter.split(":");
            String label = labelAndScore[0];
            double score = Double.parseDouble(labelAndScore[1]);
            Filters filterObj = Filters.valueOf(label.toUpperCase());
            Double minThreshold = thresholds.get(filterObj);
            // Only enabled categories count, and a score must exceed 0.0 to replace ALLOWED. In
            // the example above, with both categories enabled, INSULT wins with 0.8; if every
            // score is 0, the message passes.
            if (minThreshold != null && score > bestScore) {
                bestScore = score;
                bestFilter = filterObj;
            }
        }

        if (bestFilter == Filters.ALLOWED) {
            chatEvents.remove(messageId);
            return;
        } else {
            Player player = event.getPlayer();
            event.setCancelled(true);
            chatEvents.remove(messageId);
            punishHandler.flag(player.getUniqueId(), bestFilter);
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Clearing pending events ends any evaluate call still waiting on them.
        chatEvents.clear();
        // Failed reconnects close again; the flag stops each of those closes from starting another
        // timer.
        if (isReconnecting) {
            return;
        }
        log.error(locale.getResponse("api_close", false));
        isReconnecting = true;
        Filter scope = this;
        // Runs off the main thread every 200 ticks, first after 200. It retries reconnect until
        // the socket reports open, then clears the flag and cancels itself.
        new BukkitRunnable() {

            @Override
            public void run() {
                if (scope.isOpen()) {
                    isReconnecting = false;
                    this.cancel();
                } else {
                    scope.reconnect();
                }
            }
        }.runTaskTimerAsynchronously(plugin, 200L, 200L);
    }

    @Override
    public void onError(Exception e) {
        log.error(locale.getResponse("api_parse_error", false));
    }

    public enum Filters {
        IDENTITY_ATTACK, INSULT, OBSCENE, SEVERE_TOXICITY, SEXUAL_EXPLICIT, THREAT, TOXICITY, ALLOWED;

        /**
         * SEVERE_TOXICITY, for example, reads the key filters.severe_toxicity.
         */
        public String toString(Locale locale) {
            return locale.getResponse("filters." + name().toLowerCase(), false);
        }
    }

}
