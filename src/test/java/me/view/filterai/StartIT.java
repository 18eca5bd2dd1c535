/*
 * Checks what the plugin does at start: writing its settings and locale files, falling back from
 * an unknown locale, upgrading files of an older version, and disabling itself on a bad API
 * address.
 */
package me.view.filterai;

import static me.view.filterai.ServerConsole.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartIT {

    @Test
    void firstStartWritesTheFilesFromTheJarAndStopPrintsTheDisabledLine() throws Exception {
        try (ServerConsole server = new ServerConsole()) {
            server.expect("[FilterAI] FilterAI has been enabled.");
            // With no files given, both written files must equal the resources in
            // src/main/resources exactly.
            assertEquals(resource("settings.yml"), Files.readString(server.data.resolve("settings.yml")));
            assertEquals(resource("en.yml"), Files.readString(server.data.resolve("en.yml")));
            server.send("stop");
            server.expect("FilterAI has been disabled.");
        }
    }

    @Test
    void aLocaleThatTheJarLacksFallsBackToEnglish() throws Exception {
        try (ServerConsole server = ServerConsole.withApi("locale: en", "locale: xx")) {
            server.expect("That locale is not supported: using English.", "FilterAI has been enabled.");
            // An unsupported locale must leave no xx.yml behind, as English is used instead.
            assertFalse(Files.exists(server.data.resolve("xx.yml")));
        }
    }

    @Test
    void aNewVersionAddsTheMissingKeysAndKeepsTheOthers() throws Exception {
        // The edits make both files read as version 0.9, drop one key from each and change one
        // value: 300 becomes 5 and the enabled message says is up.
        try (ServerConsole server = new ServerConsole(
                "settings.yml", resource("settings.yml", "'1.0'", "'0.9'", "remove_flagged_messages: true", "", "length: 300", "length: 5"),
                "en.yml", resource("en.yml", "'1.0'", "'0.9'", "muted: '&cYou are muted.'", "", "has been enabled", "is up"))) {
            server.expect("[FilterAI] FilterAI is up.");
            String settings = Files.readString(server.data.resolve("settings.yml"));
            // After start the version reads 1.0 again and the dropped key is back, while the
            // user's 5 stays and 300 is not restored.
            assertTrue(settings.contains("'1.0'") && settings.contains("remove_flagged_messages: true"), settings);
            assertTrue(settings.contains("length: 5") && !settings.contains("length: 300"), settings);
            String locale = Files.readString(server.data.resolve("en.yml"));
            assertTrue(locale.contains("'1.0'") && locale.contains("muted: '&cYou are muted.'"), locale);
        }
    }

    @Test
    void aMalformedApiAddressDisablesThePlugin() throws Exception {
        try (ServerConsole server = new ServerConsole("settings.yml", resource("settings.yml", "localhost", "local host"))) {
            server.expect("The filter API address is malformed: FilterAI is disabled.", "FilterAI has been disabled.");
            server.send("aiflags");
            server.expect("Unknown command: aiflags");
        }
    }
}
