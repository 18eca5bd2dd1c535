/*
 * One executor serves /aimute and /aiunmute and tells them apart by command name. Both need
 * operator status or filterai.mute, plus exactly one online player name. The isMuted checks before
 * toggleMute make /aimute never unmute and /aiunmute never mute. Usage and reply texts come from
 * locale keys built from the command name.
 */
package me.view.filterai.cmd;

import org.jetbrains.annotations.NotNull;

import java.util.UUID;

import me.view.filterai.FilterAI;
import me.view.filterai.PunishHandler;
import me.view.filterai.data.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AIMute implements CommandExecutor {

    private FilterAI plugin;
    private PunishHandler punishHandler;
    private Locale locale;
    private String noPermission;
    private String playerNotFound;

    public AIMute(FilterAI plugin) {
        this.plugin = plugin;
        this.locale = plugin.getLocale();
        this.punishHandler = plugin.getPunishHandler();
        this.noPermission = locale.getResponse("no_permission", true);
        this.playerNotFound = locale.getResponse("player_not_found", true);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender,
                             @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(commandSender.isOp() || commandSender.hasPermission("filterai.mute"))) {
            commandSender.sendMessage(noPermission);
            return true;
        }
        if (args.length != 1) {
            // The key depends on the command. For example, /aiunmute looks up "aiunmute_args".
            commandSender.sendMessage(locale.getResponse(command.getName() + "_args", true));
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            commandSender.sendMessage(playerNotFound);
            return true;
        }

        final UUID uuid = target.getUniqueId();
        switch (command.getName()) {
            case "aimute":
                // toggleMute would flip the state, so it is called only when the player is not yet
                // muted. A manual mute still schedules the timed unmute.
                if (!punishHandler.isMuted(uuid))
                    punishHandler.toggleMute(uuid);
                break;
            case "aiunmute":
                if (punishHandler.isMuted(uuid))
                    punishHandler.toggleMute(uuid);
                break;
        }
        // The confirmation is sent even when nothing changed, for example /aimute on a player who
        // is already muted.
        commandSender.sendMessage(locale.getResponse(command.getName() + "_response", true)
                .replace("{player}", target.getName()));
        return true;
    }
}
