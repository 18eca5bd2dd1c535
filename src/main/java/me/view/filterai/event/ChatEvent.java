/*
 * Decides whether a chat message goes to the filter service. While the socket is not open, or for
 * operators and holders of filterai.exempt, chat passes through untouched. Muted players have
 * their message cancelled with a notice. Everything else goes to Filter.evaluate, which may hold
 * this chat thread until the service answers.
 */
package me.view.filterai.event;

import me.view.filterai.FilterAI;
import me.view.filterai.PunishHandler;
import me.view.filterai.data.Locale;
import me.view.filterai.util.Filter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.java_websocket.enums.ReadyState;

public class ChatEvent implements Listener {

    private Filter filter;
    private Locale locale;
    private PunishHandler punishHandler;

    public ChatEvent(FilterAI plugin) {
        this.filter = plugin.getFilter();
        this.locale = plugin.getLocale();
        this.punishHandler = plugin.getPunishHandler();
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        if (filter.getReadyState() != ReadyState.OPEN) {
            return;
        }

        Player player = e.getPlayer();

        if (player.isOp() || player.hasPermission("filterai.exempt")) {
            return;
        }

        if (punishHandler.isMuted(player.getUniqueId())) {
            player.sendMessage(locale.getResponse("muted", true));
            e.setCancelled(true);
            return;
        }

        filter.evaluate(e);
    }

}
