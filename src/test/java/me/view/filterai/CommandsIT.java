package me.view.filterai;

import org.junit.jupiter.api.Test;

class CommandsIT {

    @Test
    void aimuteAndAiunmuteMuteAPlayerForStaff() throws Exception {
        try (ServerConsole server = ServerConsole.withApi()) {
            server.expect("Connected to the filter API.");
            server.send("join alice", "join bob", "aimute", "aimute carol", "chat bob /aimute alice");
            // With no player named the usage is shown, an offline name gives the not-online reply,
            // and bob lacks filterai.mute at this point.
            server.expect("Usage: /aimute <player>", "That player is not online.", "[bob] [FilterAI] You do not have permission");
            server.send("perm bob filterai.mute", "chat bob /aimute alice", "chat alice hello");
            server.expect("[bob] [FilterAI] alice is muted.", "[alice] [FilterAI] You are muted.");
            server.send("aiunmute alice bob", "aiunmute alice", "chat alice hello");
            server.expect("Usage: /aiunmute <player>", "alice is unmuted.", "<alice> hello");
        }
    }

    @Test
    void aiflagsShowsAndClearsFlagsByPermission() throws Exception {
        try (ServerConsole server = ServerConsole.withApi()) {
            server.expect("Connected to the filter API.");
            server.send("join alice", "join bob", "aiflags", "chat alice you idiot");
            // The console is no player, so aiflags without a name is refused; the flag alice gets
            // here is the 1 that bob reads later.
            server.expect("Only a player can do that.", "[alice] [FilterAI] Your message was flagged");
            server.send("chat bob /aiflags", "chat bob /aiflags alice");
            server.expect("[bob] [FilterAI] You do not have permission", "[bob] [FilterAI] You do not have permission");
            server.send("perm bob filterai.flags", "chat bob /aiflags", "chat bob /aiflags a b c");
            server.expect("[bob] [FilterAI] You have 0 flags.", "[bob] [FilterAI] Usage: /aiflags [player] [clear]");
            server.send("perm bob filterai.flags.other", "chat bob /aiflags alice", "chat bob /aiflags alice clear");
            server.expect("[bob] [FilterAI] alice has 1 flags.", "[bob] [FilterAI] You do not have permission");
            // Only as an op may bob clear, and an unknown last word such as wipe gives the usage
            // rather than clearing.
            server.send("op bob", "chat bob /aiflags alice wipe", "chat bob /aiflags alice clear", "aiflags alice");
            server.expect("[bob] [FilterAI] Usage", "[bob] [FilterAI] The flags of alice are cleared.", "alice has 0 flags.");
        }
    }
}
