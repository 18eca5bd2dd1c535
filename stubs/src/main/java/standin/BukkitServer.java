// Stand-in for the Bukkit server, which no registry here serves: it loads the jars in plugins/, runs their
// scheduled tasks 20 times a second and takes lines from its console (join, op, perm, chat, stop or a command).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BukkitServer implements Server, PluginManager, BanList, ConsoleCommandSender {

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, OnlinePlayer> players = new ConcurrentHashMap<>();
    private final Map<String, Ban> bans = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        // The console shows text without its colour codes
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true) {
            @Override
            public void println(String line) {
                super.println(line.replaceAll(ChatColor.COLOR_CHAR + ".", ""));
            }
        });
        BukkitServer server = new BukkitServer();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            JavaPlugin plugin = JavaPlugin.load(server, jar);
            server.plugins.add(plugin);
            plugin.setEnabled(true);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                try {
                    server.handle(line.trim());
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
            BukkitRunnable.tick();
            Thread.sleep(50);
        }
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "op" -> online(words[1]).op = true;
            case "perm" -> online(words[1]).permissions.add(words[2]);
            case "chat" -> chat(online(words[1]), words[2]);
            case "stop" -> {
                plugins.forEach(plugin -> plugin.setEnabled(false));
                System.exit(0);
            }
            default -> dispatch(this, line);
        }
    }

    private void join(String name) {
        Ban ban = bans.get(name.toLowerCase());
        if (ban != null && (ban.expires() == null || ban.expires().after(new Date()))) {
            System.out.println(name + " may not join, being banned: " + ban.reason());
            return;
        }
        players.put(name.toLowerCase(), new OnlinePlayer(name));
        System.out.println(name + " joined the game");
    }

    private OnlinePlayer online(String name) {
        OnlinePlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Fires the chat as an AsyncPlayerChatEvent off the main thread, then shows it unless cancelled. */
    private void chat(OnlinePlayer player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        new Thread(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    // Handlers run in listener registration order with no priorities and no
                    // ignoreCancelled skipping, as the annotation here carries neither.
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            System.out.println("Could not pass the chat event to " + listener + ": " + e.getCause());
                        }
                    }
                }
            }
            if (!event.isCancelled()) {
                String shown = "<" + player.getName() + "> " + text;
                System.out.println(shown);
                players.values().forEach(each -> each.sendMessage(shown));
            }
        }).start();
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(args[0].toLowerCase());
            // Bukkit first tests the command's plugin.yml permission and refuses a disabled
            // plugin's command, and on a false result sends the plugin.yml usage; here none of
            // that happens, and a false result tries the next plugin and ends in Unknown command.
            if (command != null && command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length))) {
                return;
            }
        }
        sender.sendMessage("Unknown command: " + args[0]);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.uuid.equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, in any case, matches here; Bukkit also falls back to an online
        // player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    @Override
    public BanList getBanList(BanList.Type type) {
        return this;
    }

    @Override
    public BanEntry addBan(String target, String reason, Date expires, String source) {
        Ban ban = new Ban(reason, expires);
        bans.put(target.toLowerCase(), ban);
        System.out.println(target + " is banned " + (expires == null ? "for ever" : "until " + expires) + ": " + reason);
        return ban;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    private record Ban(String reason, Date expires) implements BanEntry {
    }

    /** A player, named on the console; what they receive is printed as [NAME] text. */
    private class OnlinePlayer implements Player {

        private final String name;
        private final UUID uuid;
        private final Set<String> permissions = ConcurrentHashMap.newKeySet();
        private volatile boolean op;

        OnlinePlayer(String name) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isOp() {
            return op;
        }

        @Override
        public boolean hasPermission(String node) {
            // Only nodes added with perm count here; in Bukkit an op also has any node that is
            // unregistered or defaults to op.
            return permissions.contains(node);
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public void kickPlayer(String message) {
            players.remove(name.toLowerCase());
            System.out.println(name + " was kicked: " + message);
        }
    }
}
