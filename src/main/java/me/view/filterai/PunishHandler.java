/*
 * Keeps in-memory flag counts and a mute list keyed by player UUID, and turns each new flag into
 * exactly one punishment. flag() raises the count and then calls evaluatePunishment, which tests
 * ban, then kick, then mute. It applies the first of these that is enabled and whose threshold is
 * met; otherwise it only warns the player. Every outcome notifies operators and holders of
 * filterai.notify. Ban and kick run through BukkitRunnable.runTask, which defers them to the main
 * server thread. Thresholds, durations and localized messages are read once in the constructor, so
 * changed config has no effect on an existing instance.
 */
package me.view.filterai;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import me.view.filterai.data.Locale;
import me.view.filterai.data.Settings;
import me.view.filterai.util.Filter;
import me.view.filterai.util.Log;

import org.bukkit.BanList;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PunishHandler {

    private FilterAI plugin;
    private Locale locale;
    /**
     * Seconds. toggleMute converts it to ticks at 20 per second.
     */
    private int muteLength;
    /**
     * Seconds added to the current time for the ban expiry. Zero means a permanent ban.
     */
    private int banLength;
    private boolean muteEnabled;
    private boolean kickEnabled;
    private boolean banEnabled;
    private int requiredMuteFlags;
    private int requiredKickFlags;
    private int requiredBanFlags;
    private String notifyMessage;
    private String banMessage;
    private String kickMessage;
    private String flaggedMessage;
    private String permanent;
    private Log log;

    /**
     * A missing entry means zero flags. getFlags and flag both treat null as 0.
     */
    private HashMap<UUID, Integer> flagsByUUID = new HashMap<>();
    /**
     * No UUID is added twice, because toggleMute adds only when the UUID is absent.
     */
    private ArrayList<UUID> mutedByUUID = new ArrayList<>();

    public PunishHandler(FilterAI plugin) {
        this.plugin = plugin;
        this.locale = plugin.getLocale();
        this.log = plugin.getLog();
        final Settings settings = plugin.getSettings();
        this.notifyMessage = locale.getResponse("notify", true);
        this.muteLength = settings.getInteger("filterai.punishment.mute.length");
        this.banLength = settings.getInteger("filterai.punishment.ban.length");
        this.muteEnabled = settings.getBoolean("filterai.punishment.mute.enabled");
        this.kickEnabled = settings.getBoolean("filterai.punishment.kick.enabled");
        this.banEnabled = settings.getBoolean("filterai.punishment.ban.enabled");
        this.requiredMuteFlags = settings.getInteger("filterai.punishment.mute.required_flags");
        this.requiredKickFlags = settings.getInteger("filterai.punishment.kick.required_flags");
        this.requiredBanFlags = settings.getInteger("filterai.punishment.ban.required_flags");
        this.banMessage = locale.getResponse("banned", true);
        this.kickMessage = locale.getResponse("kicked", true);
        this.flaggedMessage = locale.getResponse("message_flagged", true);
        this.permanent = locale.getResponse("permanent", false);
    }

    /**
     * Get how many flags a player has.
     * @param uuid UUID.
     * @return How many flags.
     */
    public int getFlags(UUID uuid) {
        Integer flags = flagsByUUID.get(uuid);
        if (flags == null)
            flags = 0;
        return flags;
    }

    /**
     * Clears the flags of a user.
     * @param uuid UUID
     */
    public void clearFlags(UUID uuid) {
        // Only the count is cleared. A player who is muted stays muted.
        if (!flagsByUUID.containsKey(uuid))
            return;
        flagsByUUID.remove(uuid);
    }

    /**
     * Flag a message.
     * @param uuid Player's UUID.
     * @param filter The filter that was triggered.
     */
    public void flag(UUID uuid, Filter.Filters filter) {
        Integer flags = flagsByUUID.get(uuid);
        if (flags == null)
            flags = 0;
        // The count is stored before evaluation, so the new total decides the punishment. For
        // example, with a ban threshold of 3, the third flag triggers the ban.
        flagsByUUID.put(uuid, flags + 1);
        evaluatePunishment(uuid, filter);
    }

    /**
     * Toggles the mute status of a player.
     * @param uuid UUID
     */
    public void toggleMute(UUID uuid) {
        boolean muteState = mutedByUUID.contains(uuid);

        if (!muteState) {
            mutedByUUID.add(uuid);
            // Automatic unmute after muteLength seconds. For example, 300 seconds becomes 6000
            // ticks. The task does nothing if the player was already unmuted, for instance through
            // /aiunmute.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!mutedByUUID.contains(uuid))
                        return;
                    mutedByUUID.remove(uuid);
                }
            }.runTaskLater(plugin, 20 * muteLength);
        } else {
            mutedByUUID.remove(uuid);
        }
    }

    /**
     * Checks if a user is muted.
     * @param uuid UUID
     * @return Whether the user is muted.
     */
    public boolean isMuted(UUID uuid) {
        return mutedByUUID.contains(uuid);
    }

    /**
     * Notify admins about an event.
     * @param name Players name.
     * @param punishType Type of event.
     * @param filter Filter that was triggered.
     */
    private void notifyAdmins(final String name, PunishType punishType, Filter.Filters filter) {
        // Fills the {player}, {punishment} and {filter} placeholders. The same text goes to the
        // log and to each recipient.
        String formattedNotifyMessage = notifyMessage.replace("{player}", name)
                .replace("{punishment}", punishType.toString(locale))
                .replace("{filter}", filter.toString(locale));
        log.rawLog(formattedNotifyMessage);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!(player.isOp() || player.hasPermission("filterai.notify")))
                continue;
            player.sendMessage(formattedNotifyMessage);
        }
    }

    /**
     * Determine and apply punishment.
     * @param uuid Player that needs punishing.
     * @param filter Filter that was triggered.
     */
    private void evaluatePunishment(UUID uuid, Filter.Filters filter) {
        Player player = plugin.getServer().getPlayer(uuid);
        Integer flags = flagsByUUID.get(uuid);
        // If the player is offline, nothing is applied, although flag() has already counted the
        // flag.
        if (player == null || flags == null)
            return;
        final String name = player.getName();

        // Order matters: the highest punishment wins. For example, with all three enabled and
        // thresholds mute 2, kick 4 and ban 6, flag 1 only warns, flags 2–3 take the mute branch,
        // 4–5 kick and 6 or more ban.
        if (banEnabled && flags >= requiredBanFlags) {
            // The notice goes out right away, while the ban itself runs in a later tick on the
            // main thread.
            notifyAdmins(name, PunishType.BAN, filter);
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The expiry is now plus banLength seconds. It is formatted only to fill the
                    // {expiry} placeholder.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.SECOND, banLength);
                    Date date = cal.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                    String dateAsString = dateFormat.format(date);
                    // With length zero, the message shows the localized permanent text and addBan
                    // gets a null expiry, which Bukkit treats as never expiring.
                    if (banLength == 0)
                        dateAsString = permanent;
                    String banMessageFormatted = banMessage.replace("{expiry}", dateAsString);
                    // The ban is by name, not UUID, under the name read before the task was
                    // scheduled.
                    plugin.getServer()
                            .getBanList(BanList.Type.NAME)
                            .addBan(name, banMessageFormatted, banLength == 0 ?
                                    null : date,
                                    null);
                    // The kick removes the player at once with the same text, because a name ban
                    // only blocks later logins.
                    player.kickPlayer(banMessageFormatted);
                }
            }.runTask(plugin);
        } else if (kickEnabled && flags >= requiredKickFlags) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    player.kickPlayer(kickMessage);
                }
            }.runTask(plugin);
            notifyAdmins(name, PunishType.KICK, filter);
        } else {
            // Both the mute branch and the plain flag branch warn the player and name the filter.
            player.sendMessage(flaggedMessage.replace("{filter}", filter.toString(locale)));
            if (muteEnabled && flags >= requiredMuteFlags) {
                toggleMute(uuid);
                notifyAdmins(name, PunishType.MUTE, filter);
            } else {
                notifyAdmins(name, PunishType.FLAG, filter);
            }
        }
    }

    enum PunishType {
        FLAG,
        BAN,
        KICK,
        MUTE;

        /**
         * Builds the locale key from the constant. For example, BAN looks up "punishments.ban".
         */
        public String toString(Locale locale) {
            return locale.getResponse("punishments." + name().toLowerCase(), false);
        }
    }

}
