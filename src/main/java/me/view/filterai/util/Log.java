/*
 * Writes plugin messages to the server console behind a coloured [FilterAI] tag, which setPrefix
 * can replace. Errors add a red [Error] tag after it, and rawLog sends text with no tag.
 */
package me.view.filterai.util;

import me.view.filterai.FilterAI;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public class Log {

    private final String PREFIX_ERROR = ChatColor.RED + "[Error] ";

    private ConsoleCommandSender sender;
    private String PREFIX = ChatColor.DARK_AQUA + "[FilterAI] " + ChatColor.RESET;

    public Log(FilterAI plugin) {
        this.sender = plugin.getServer().getConsoleSender();
    }

    public void log(String message) {
        sender.sendMessage(PREFIX + message);
    }

    public void rawLog(String message) {
        sender.sendMessage(message);
    }

    public void error(String error) {
        sender.sendMessage(PREFIX + PREFIX_ERROR + error);
    }

    /**
     * Replaces the whole tag, including its colour and the reset that follows it.
     */
    public void setPrefix(String prefix) {
        this.PREFIX = prefix;
    }

}
