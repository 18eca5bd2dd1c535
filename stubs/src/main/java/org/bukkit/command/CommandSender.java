// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String name);
}
