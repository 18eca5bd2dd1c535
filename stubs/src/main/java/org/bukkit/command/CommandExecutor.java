// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
