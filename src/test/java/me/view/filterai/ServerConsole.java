package me.view.filterai;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FilterApi;

/** The stand-in Bukkit server, started as a user starts it, in a folder whose plugins/ holds the FilterAI jar. */
class ServerConsole implements AutoCloseable {

    final Path data;
    FilterApi api;
    private final Process process;
    private final PrintWriter console;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    /** Starts it with these files (name, content, ...) in plugins/FilterAI. */
    ServerConsole(String... files) throws IOException {
        // A fresh folder per server, so no file carries over from another test.
        Path folder = Files.createTempDirectory("filterai");
        data = Files.createDirectories(folder.resolve("plugins/FilterAI"));
        Files.copy(Path.of("target/FilterAI.jar"), folder.resolve("plugins/FilterAI.jar"));
        // Files come in name, content pairs; an odd count throws.
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(data.resolve(files[i]), files[i + 1]);
        }
        // Runs from the new folder so the server finds plugins/ there; stderr is merged so stack
        // traces reach expect.
        process = new ProcessBuilder("java", "-jar", Path.of("stubs/target/filterai-stubs-1.0.jar").toAbsolutePath().toString())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        console = new PrintWriter(process.getOutputStream(), true);
        // Drains output so the server never blocks on a full pipe; as a daemon it cannot keep the
        // JVM running.
        Thread reader = new Thread(() -> process.inputReader().lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the filter API stand-in on a free port, then the server with settings.yml edited and pointing at it. */
    static ServerConsole withApi(String... settingsEdits) throws IOException {
        int port;
        // Port 0 asks the OS for a free port, released here before the API binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FilterApi api = new FilterApi(port);
        api.start();
        ServerConsole server = new ServerConsole("settings.yml",
                resource("settings.yml", settingsEdits).replace("9998", String.valueOf(port)));
        server.api = api;
        return server;
    }

    /** The plugin's resource with each (old, new) text replaced. */
    static String resource(String name, String... edits) throws IOException {
        String content = Files.readString(Path.of("src/main/resources", name));
        for (int i = 0; i < edits.length; i += 2) {
            content = content.replace(edits[i], edits[i + 1]);
        }
        return content;
    }

    void send(String... lines) {
        for (String line : lines) {
            console.println(line);
        }
    }

    /** Waits for lines that hold the texts, in order, and returns the lines since the one before the last. */
    String expect(String... texts) throws InterruptedException {
        StringBuilder lines = new StringBuilder();
        // One 20-second deadline for all the texts of a call, not 20 seconds each.
        long end = System.currentTimeMillis() + 20_000;
        for (String text : texts) {
            lines.setLength(0);
            for (String line = ""; !line.contains(text); lines.append(line).append('\n')) {
                // Past the deadline the timeout is negative and poll returns null at once.
                line = output.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (line == null) {
                    fail("No line holds '" + text + "' after:\n" + lines);
                }
            }
        }
        return lines.toString();
    }

    @Override
    public void close() throws Exception {
        send("stop");
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        if (api != null) {
            api.stop();
        }
    }
}
