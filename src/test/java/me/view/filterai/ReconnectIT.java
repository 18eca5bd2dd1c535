package me.view.filterai;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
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
            // back, but farther away: it takes longer than a tick to answer
            server.api = new FilterApi(server.api.getPort()) {
                @Override
                public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                        ClientHandshake request) throws InvalidDataException {
                    pause();
                    return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
                }

                @Override
                public void onMessage(WebSocket conn, String request) {
                    pause();
                    super.onMessage(conn, request);
                }
            };
            server.api.start();
            server.expect("Connected to the filter API.");
            server.send("chat alice you idiot");
            server.expect("[alice] [FilterAI] Your message was flagged");
            // down again before it answers: the message passes
            server.send("chat alice you stupid");
            // 200 ms is less than the 500 ms pause, so the stop falls while the request is still
            // unanswered.
            Thread.sleep(200);
            server.api.stop();
            server.expect("<alice> you stupid");
        }
    }

    private static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again keeps the interruption visible to the calling
            // thread.
            Thread.currentThread().interrupt();
        }
    }
}
