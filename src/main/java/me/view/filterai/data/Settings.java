/*
 * Loads settings.yml from the plugin's data folder, copying the bundled default on first run, and
 * exposes typed reads of its keys. When an existing file records a version other than the
 * plugin's, keys that are in the bundled default but not in the file are copied in. The version is
 * then updated and the file saved, so user edits survive upgrades.
 */
package me.view.filterai.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import me.view.filterai.FilterAI;
import me.view.filterai.util.Log;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Settings {

    private FilterAI plugin;
    private Log log;
    private File settingsFile;
    private FileConfiguration settingsConfig;

    public Settings(FilterAI plugin) {
        this.plugin = plugin;
        this.log = plugin.getLog();
        init();
    }

    private void init() {
        boolean checkForUpdates = false;
        settingsFile = new File(plugin.getDataFolder(), "settings.yml");

        if (!settingsFile.exists()) {
            settingsFile.getParentFile().mkdirs();
            plugin.saveResource("settings.yml", false);
        } else {
            checkForUpdates = true;
        }

        settingsConfig = new YamlConfiguration();
        try {
            settingsConfig.load(settingsFile);
        } catch (IOException | InvalidConfigurationException e) {
            log.error(e.getMessage());
        }

        String version = plugin.getDescription().getVersion();
        if (checkForUpdates) {
            // Only keys the file lacks are added; a value the user already has is kept even if the
            // new default changed it.
            if (!getString("version").equals(version)) {
                FileConfiguration newSettingsConfig = new YamlConfiguration();
                try {
                    newSettingsConfig.load(new InputStreamReader(plugin.getResource("settings.yml")));
                } catch (IOException | InvalidConfigurationException e) {
                    log.error(e.getMessage());
                }
                for (String key : newSettingsConfig.getKeys(true)) {
                    if (!settingsConfig.contains(key)) {
                        settingsConfig.set(key, newSettingsConfig.get(key));
                    }
                }
                settingsConfig.set("version", version);
                save();
            }
        } else {
            // A new copy gets the current version only in memory, without a save.
            settingsConfig.set("version", version);
        }

    }

    private void save() {
        try {
            settingsConfig.save(settingsFile);
        } catch (IOException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * A missing key returns null, not an empty string.
     */
    public String getString(String key) {
        return settingsConfig.getString(key);
    }

    /**
     * Missing or non-numeric keys read as 0.0; getInteger and getBoolean likewise fall back to 0
     * and false.
     */
    public double getDouble(String key) {
        return settingsConfig.getDouble(key);
    }

    public int getInteger(String key) {
        return settingsConfig.getInt(key);
    }

    public boolean getBoolean(String key) {
        return settingsConfig.getBoolean(key);
    }

}
