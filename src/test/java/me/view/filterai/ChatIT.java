package me.view.filterai;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ChatIT {

    @Test
    void aFlaggedMessageIsRemovedAndItsSenderFlaggedAndOpsTold() throws Exception {
        try (ServerConsole server = ServerConsole.withApi()) {
            server.send("join alice", "join admin", "op admin");
            server.expect("Connected to the filter API.");
            server.send("chat alice hello there");
            server.expect("<alice> hello there");
            server.send("chat alice you stupid idiot");
            server.expect("[alice] [FilterAI] Your message was flagged for Insult.", "[admin] [FilterAI] alice got a flag for Insult.");
            server.send("aiflags alice");
            // expect returns the lines printed after the ops notice up to the count, so a shown
            // copy of the flagged message there, with its word idiot, fails the test.
            assertFalse(server.expect("alice has 1 flags.").contains("idiot"));
        }
    }

    @Test
    void flagsAddUpToAMuteAKickAndABan() throws Exception {
        // Each pair replaces every old text in settings.yml in turn, so 3 must become 2 before 5
        // becomes 3, or the new 3 would turn into 2 as well.
        try (ServerConsole server = ServerConsole.withApi("required_flags: 3", "required_flags: 2", "length: 300", "length: 1",
                "required_flags: 5", "required_flags: 3", "required_flags: 7", "required_flags: 4", "length: 86400", "length: 0")) {
            server.send("join alice");
            server.expect("Connected to the filter API.");
            server.send("chat alice idiot");
            server.expect("alice got a flag");
            server.send("chat alice idiot");
            server.expect("alice got a mute");
            server.send("chat alice idiot");
            server.expect("[alice] [FilterAI] You are muted.");
            // The pause outlasts the mute whose length the edits cut to 1, so the fourth message
            // gives the kick instead of the muted notice.
            Thread.sleep(1500);
            server.send("chat alice idiot");
            server.expect("alice was kicked: [FilterAI] You were kicked for toxic chat.");
            server.send("join alice", "chat alice idiot");
            server.expect("alice is banned for ever: [FilterAI] You are banned for toxic chat.", "Expires: never");
        }
    }

    @Test
    void exemptPlayersAndDisabledFiltersAreLetThroughAndUnremovedMessagesStillFlagged() throws Exception {
        try (ServerConsole server = ServerConsole.withApi("insult: true", "insult: false",
                "remove_flagged_messages: true", "remove_flagged_messages: false")) {
            server.send("join op", "op op", "join helper", "perm helper filterai.exempt", "join alice");
            server.expect("Connected to the filter API.");
            for (String chat : new String[] {"op idiot", "helper idiot", "alice stupid", "alice you stupid idiot"}) {
                server.send("chat " + chat);
                server.expect(chat.replaceFirst("(\\w+) ", "<$1> "));
            }
            server.expect("[alice] [FilterAI] Your message was flagged for Toxicity.");
            server.send("aiflags op", "aiflags helper", "aiflags alice");
            server.expect("op has 0 flags.", "helper has 0 flags.", "alice has 1 flags.");
        }
    }
}
