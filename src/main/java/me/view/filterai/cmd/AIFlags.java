/*
 * Handles /aiflags by the number of arguments. With no argument it shows the sender's own flag
 * count, with a player name it shows that player's count, and with a name followed by "clear" it
 * resets that count. Each form checks its own permission (filterai.flags, filterai.flags.other,
 * filterai.flags.clear), and operators pass every check. All message texts are fetched from the
 * locale once, in the constructor.
 */
package me.view.filterai.cmd;

import org.jetbrains.annotations.NotNull;

import me.view.filterai.FilterAI;
import me.view.filterai.PunishHandler;
import me.view.filterai.data.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AIFlags implements CommandExecutor  {

    private FilterAI plugin;
    /**
     * Captured at construction. FilterAI builds this executor after the punish handler, so the
     * reference is set.
     */
    private PunishHandler punishHandler;
    private Locale locale;
    private String noPermission;
    private String playerNotFound;
    private String playerRequired;
    private String flagsMessage;
    private String flagsMessageOther;
    private String flagsArgs;
    private String flagsClear;

    public AIFlags(FilterAI plugin) {
        this.plugin = plugin;
        this.locale = plugin.getLocale();
        this.punishHandler = plugin.getPunishHandler();
        this.noPermission = locale.getResponse("no_permission", true);
        this.playerNotFound = locale.getResponse("player_not_found", true);
        this.playerRequired = locale.getResponse("player_required", true);
        this.flagsMessage = locale.getResponse("player_flags", true);
        this.flagsMessageOther = locale.getResponse("player_flags_other", true);
        this.flagsArgs = locale.getResponse("aiflags_args", true);
        this.flagsClear = locale.getResponse("player_flags_clear", true);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender,
                             @NotNull Command command,
                             @NotNull String label,
                             @NotNull String[] args) {

        Player player;
        switch (args.length) {
            case 2:
                // Permission is checked before the arguments. A sender without
                // filterai.flags.clear gets the no-permission reply even when the second word is
                // not "clear".
                if (!(commandSender.isOp() || commandSender.hasPermission("filterai.flags.clear"))) {
                    commandSender.sendMessage(noPermission);
                    return true;
                }
                if (!args[1].equalsIgnoreCase("clear")) {
                    commandSender.sendMessage(flagsArgs);
                    return true;
                }
                // Only a player the server can resolve by name counts. A null result ends with the
                // not-found reply.
                player = plugin.getServer().getPlayer(args[0]);
                if (player == null) {
                    commandSender.sendMessage(playerNotFound);
                    return true;
                }
                // Resets the count to zero but leaves any current mute in place.
                punishHandler.clearFlags(player.getUniqueId());
                commandSender.sendMessage(flagsClear.replace("{player}", player.getName()));
                break;
            case 1:
                if (!(commandSender.isOp() || commandSender.hasPermission("filterai.flags.other"))) {
                    commandSender.sendMessage(noPermission);
                    return true;
                }
                player = plugin.getServer().getPlayer(args[0]);
                if (player == null) {
                    commandSender.sendMessage(playerNotFound);
                    return true;
                }
                // An unflagged player is reported with 0, because getFlags maps a missing entry to
                // zero.
                commandSender.sendMessage(flagsMessageOther.replace("{player}",
                                 player.getName()).replace("{flags}",
                                String.valueOf(punishHandler.getFlags(player.getUniqueId()))));
                break;
            case 0:
                if (!(commandSender.isOp() || commandSender.hasPermission("filterai.flags"))) {
                    commandSender.sendMessage(noPermission);
                    return true;
                }
                // The console has no flag count of its own, so this form needs a player sender.
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage(playerRequired);
                    return true;
                }
                player = (Player) commandSender;
                player.sendMessage(flagsMessage.replace("{flags}",
                        String.valueOf(punishHandler.getFlags(player.getUniqueId()))));
                break;
            // Three or more arguments get the usage text, but only for senders with the basic
            // permission.
            default:
                if (!(commandSender.isOp() || commandSender.hasPermission("filterai.flags"))) {
                    commandSender.sendMessage(noPermission);
                    return true;
                }
                commandSender.sendMessage(flagsArgs);
        }
        // Always true, so Bukkit never prints the plugin.yml usage; every error path has already
        // sent its own message.
        return true;
    }
}
