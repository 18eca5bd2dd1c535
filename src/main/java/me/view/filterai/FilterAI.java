/*
 * Plugin entry point that builds the shared services in dependency order and hands them to the
 * other classes through getters. Log, Settings and Locale are created first because the
 * PunishHandler, AIMute and AIFlags constructors read them, and the punish handler, through those
 * getters. If the filter cannot be built, the plugin disables itself before it registers the chat
 * listener or any command executor.
 */
package me.view.filterai;

import java.net.URISyntaxException;

import me.view.filterai.cmd.AIFlags;
import me.view.filterai.cmd.AIMute;
import me.view.filterai.data.Locale;
import me.view.filterai.data.Settings;
import me.view.filterai.event.ChatEvent;
import me.view.filterai.util.Filter;
import me.view.filterai.util.Log;

import org.bukkit.plugin.java.JavaPlugin;

public class FilterAI extends JavaPlugin {

    private Log log;
    private Settings settings;
    private Locale locale;
    private Filter filter;
    private PunishHandler punishHandler;

    @Override
    public void onEnable() {
        // Init objects
        log = new Log(this);
        settings = new Settings(this);
        locale = new Locale(this);
        // This must follow settings, locale and log, because the constructor reads all three from
        // this plugin at once.
        punishHandler = new PunishHandler(this);

        // Set up the filter connection; disable the plugin if that fails
        try {
            filter = new Filter(this);
        } catch (URISyntaxException e) {
            log.error(locale.getResponse("api_offline", false));
            setEnabled(false);
            // Returning here leaves the listener and commands unregistered, so nothing reaches the
            // null filter.
            return;
        }

        getServer().getPluginManager().registerEvents(new ChatEvent(this), this);

        // One instance serves both commands, because it branches on the command name.
        AIMute aiMute = new AIMute(this);
        getCommand("aimute").setExecutor(aiMute);
        getCommand("aiunmute").setExecutor(aiMute);
        getCommand("aiflags").setExecutor(new AIFlags(this));

        System.out.println(locale.getResponse("enabled", true));
    }

    @Override
    public void onDisable() {
        // Locale is set before the filter is built, so this call still works when startup failed
        // there.
        System.out.println(locale.getResponse("disabled", false));
    }

    public Log getLog() { return log; }
    public Settings getSettings() { return settings; }
    public Locale getLocale() { return locale; }
    public Filter getFilter() { return filter; }
    public PunishHandler getPunishHandler() { return punishHandler; }
}
