/*
 * Loads player-facing messages for the language named by the locale setting. On first run it
 * copies the bundled file into the data folder, and it falls back to English when the jar has no
 * file for that language. On later runs it merges keys from the bundled copy into the user's file
 * whenever the stored version differs from the plugin's, leaving existing values untouched.
 * getResponse then serves colour-translated text for a key.
 */
package me.view.filterai.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import me.view.filterai.FilterAI;
import me.view.filterai.util.Log;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Locale {

    private FilterAI plugin;
    private Log log;
    private File localeFile;
    private FileConfiguration localeConfig;
    private String locale;

    public Locale(FilterAI plugin) {
        this.plugin = plugin;
        this.log = plugin.getLog();
        locale = plugin.getSettings().getString("locale");
        init(false);
    }

    /**
     * forcedEnglish is true only on the fallback call, so the unsupported-locale error is logged
     * after the English file has loaded and getResponse can read its text.
     */
    private void init(boolean forcedEnglish) {
        boolean checkForUpdates = false;
        localeFile = new File(plugin.getDataFolder(), locale + ".yml");

        if (!localeFile.exists()) {
            localeFile.getParentFile().mkdirs();
            try {
                plugin.saveResource(locale + ".yml", false);
            } catch (IllegalArgumentException e) {
                locale = "en";
                init(true);
                return;
            }
        } else {
            checkForUpdates = true;
        }

        localeConfig = new YamlConfiguration();
        try {
            localeConfig.load(localeFile);
        } catch (IOException | InvalidConfigurationException e) {
            log.error(e.getMessage());
        }

        String version = plugin.getDescription().getVersion();
        if (checkForUpdates) {
            // Example: the file records an older version than the plugin's. Every key in the
            // bundled copy that the file lacks, including nested ones from getKeys(true), is
            // added, and keys the user already has keep their values.
            if (!getString("version").equals(version)) {
                FileConfiguration newLocaleConfig = new YamlConfiguration();
                try {
                    newLocaleConfig.load(new InputStreamReader(plugin.getResource(locale + ".yml")));
                } catch (IOException | InvalidConfigurationException e) {
                    log.error(e.getMessage());
                }
                for (String key : newLocaleConfig.getKeys(true)) {
                    if (!localeConfig.contains(key)) {
                        localeConfig.set(key, newLocaleConfig.get(key));
                    }
                }
                localeConfig.set("version", version);
                save();
            }
        } else {
            // A freshly copied file gets the version only in memory; nothing is saved here.
            localeConfig.set("version", version);
        }

        if (forcedEnglish) {
            log.error(getResponse("locale_not_supported", false));
        }
    }

    private void save() {
        try {
            localeConfig.save(localeFile);
        } catch (IOException e) {
            log.error(e.getMessage());
        }
    }

    private String getString(String key) {
        return localeConfig.getString(key);
    }

    public String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&', getString("prefix"));
    }


    /**
     * A missing key is logged and yields an empty string. Otherwise & colour codes are translated
     * and {nl} becomes a line break, so "&cMuted{nl}Wait" turns into red text on two lines.
     */
    public String getResponse(String key, boolean includePrefix) {
        String response = localeConfig.getString(key);
        if (response == null) {
            log.error("A locale error was encountered for the key: " + key + '.');
            return "";
        }
        return (includePrefix ? getPrefix() : "") + ChatColor.translateAlternateColorCodes('&', response).replace("{nl}", "\n");
    }

}
