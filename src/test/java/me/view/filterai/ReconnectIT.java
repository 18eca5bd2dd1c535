package me.view.filterai;

import org.junit.jupiter.api.Test;

import standin.FilterApi;

class ReconnectIT {

    @Test
    void chatPassesWhileTheApiIsDownAndThePluginReconnects() throws Exception {
        try (ServerConsole server = ServerConsole.withApi()) {
            server.send("join alice");
            server.expect("Connected to the filter API.");
            server.api.stop();
            server.expect("The connection to the filter API closed");
            server.send("chat alice you idiot");
            server.expect("<alice> you idiot");
            server.api = new FilterApi(server.api.getPort());
            server.api.start();
            server.expect("Connected to the filter API.");
            server.send("chat alice you idiot");
            server.expect("[alice] [FilterAI] Your message was flagged");
        }
    }
}
