// Stand-in for the AI filter server, which can't be had here: a WebSocket server that answers each message
// with the labels whose small word list holds some of its words, each scored by the share of words on that list.
package standin;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class FilterApi extends WebSocketServer {

    private static final Pattern REQUEST = Pattern.compile("\\{\"id\":\"(.*?)\",\"message\":\"(.*)\"}", Pattern.DOTALL);
    private static final Map<String, List<String>> WORDS = new TreeMap<>(Map.of(
            "identity_attack", List.of("bigot", "subhuman", "vermin"),
            "insult", List.of("idiot", "stupid", "loser", "moron", "dumb"),
            "obscene", List.of("crap", "damn", "bloody"),
            "severe_toxicity", List.of("scum", "filth"),
            "sexual_explicit", List.of("nude", "naked", "porn"),
            "threat", List.of("kill", "hurt", "destroy"),
            "toxicity", List.of("idiot", "hate", "trash", "scum", "kill")));

    public FilterApi(int port) {
        super(new InetSocketAddress(port));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        new FilterApi(args.length > 0 ? Integer.parseInt(args[0]) : 9998).start();
    }

    @Override
    public void onMessage(WebSocket conn, String request) {
        Matcher matcher = REQUEST.matcher(request);
        if (!matcher.matches()) {
            return;
        }
        String message = matcher.group(2).replaceAll("\\\\(.)", "$1").toLowerCase();
        List<String> words = Arrays.stream(message.split("\\W+")).filter(word -> !word.isEmpty()).toList();
        StringJoiner labels = new StringJoiner("_FILTERAIDEL_");
        WORDS.forEach((label, list) -> {
            long found = words.stream().filter(list::contains).count();
            if (found > 0) {
                labels.add(label + ":" + (double) found / words.size());
            }
        });
        conn.send("{id:" + matcher.group(1) + ",response:" + labels + "}");
    }

    @Override
    public void onStart() {
        System.out.println("Filter API stand-in listening on port " + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("Filter API stand-in: " + e);
    }
}
