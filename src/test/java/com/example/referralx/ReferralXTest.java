/*
 * Drives the plug-in end to end by feeding command lines to a StandInServer rooted in a fresh
 * folder, then checking the lines it recorded in printed and the YAML the plug-in saved. Each test
 * calls start first, which builds the server (enabling the plug-in) and replays its lines. Helpers
 * then read back codes, slices of output and the data file. Player UUIDs are recomputed from names
 * with offlineId, so assertions use the same keys the server gave.
 */
package com.example.referralx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.bukkit.StandInServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives ReferralX through the stand-in server, as players and the console would type. */
class ReferralXTest {
    /**
     * JUnit gives each test its own empty folder, so config and data never carry over between
     * tests; a second start within one test reuses it.
     */
    @TempDir
    File folder;
    StandInServer server;

    /**
     * Lines use handle's syntax: "join NAME", "quit NAME", "op NAME", "NAME /command args", or a
     * bare console command.
     */
    private void start(String... lines) throws Exception {
        server = new StandInServer(folder);
        for (String line : lines) {
            server.handle(line);
        }
    }

    private File pluginFile(String name) {
        return new File(folder, "plugins/ReferralX/" + name);
    }

    /**
     * Reloads from disk on each call, so it only sees what the plug-in has already saved.
     */
    private FileConfiguration data() {
        return YamlConfiguration.loadConfiguration(pluginFile("referralData.yml"));
    }

    private static String uuid(String name) {
        return StandInServer.offlineId(name).toString();
    }

    // Runs /referral as the player and returns the code it showed.
    private String codeOf(String name) {
        server.handle(name + " /referral");
        // Takes the last line sent to the player that begins "Your", so a repeated /referral gives
        // its newest reply; get throws if there is none. The code is the text after the final
        // space, so "[to Alice] Your referral code is: AB12CD" gives "AB12CD".
        String line = server.printed.stream().filter(l -> l.startsWith("[to " + name + "] Your")).reduce((a, b) -> b).get();
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * A live view of the list rather than a copy; callers record the size before the commands they
     * want to check and compare at once.
     */
    private List<String> printedSince(int from) {
        return server.printed.subList(from, server.printed.size());
    }

    @Test
    void startWritesTheFilesAndARestartKeepsTheCode() throws Exception {
        start("join Alice");
        assertTrue(pluginFile("config.yml").isFile());
        assertTrue(pluginFile("referralData.yml").isFile());
        String code = codeOf("Alice");
        // stop runs onDisable, and the new server reads the same folder, so an equal code shows it
        // was persisted.
        server.stop();
        start("join Alice");
        codeOf("Alice");
        assertEquals("[to Alice] Your referral code is: " + code, server.printed.get(server.printed.size() - 1));
    }

    @Test
    void referralGivesASixCharacterCodeAndShowsItAgain() throws Exception {
        start("join Alice");
        String code = codeOf("Alice");
        assertTrue(code.matches("[A-Z0-9]{6}"), code);
        codeOf("Alice");
        assertEquals("[to Alice] Your referral code is: " + code, server.printed.get(server.printed.size() - 1));
    }

    @Test
    void referRewardsBothPlayersWhenTheReferrerIsOnline() throws Exception {
        start("join Alice", "join Bob");
        // Lowercasing checks that a code is accepted whatever its case.
        server.handle("Bob /refer " + codeOf("Alice").toLowerCase());
        assertTrue(server.printed.containsAll(List.of("[ran] give Bob diamond 1", "[ran] give Alice diamond 2",
                "[to Bob] You have successfully used the referral code!", "[to Alice] Bob has used your referral code!")));
        FileConfiguration data = data();
        assertEquals(1, data.getInt(uuid("Alice") + ".referralsMade", 0));
        assertEquals(uuid("Alice"), data.getString(uuid("Bob") + ".referredBy"));
        assertEquals(List.of(uuid("Bob")), data.getStringList(uuid("Alice") + ".referredPlayers"));
    }

    @Test
    void referQueuesTheOfflineReferrersRewardUntilGiveawards() throws Exception {
        start("join Alice", "join Bob");
        String code = codeOf("Alice");
        server.handle("quit Alice");
        server.handle("Bob /refer " + code);
        assertFalse(server.printed.contains("[ran] give Alice diamond 2"));
        assertEquals(List.of("give Alice diamond 2"), data().getStringList(uuid("Alice") + ".pendingRewards"));
        server.handle("join Alice");
        server.handle("referraladmin giveawards Alice");
        // The second call must find the queue emptied, so the give runs only once and the console
        // is told nothing is pending.
        server.handle("referraladmin giveawards Alice");
        assertEquals(1, Collections.frequency(server.printed, "[ran] give Alice diamond 2"));
        assertEquals("[to CONSOLE] No pending rewards for Alice", server.printed.get(server.printed.size() - 1));
    }

    @Test
    void adminInfoShowsAndResetRemovesAPlayersData() throws Exception {
        start("join Alice", "join Bob");
        String code = codeOf("Alice");
        server.handle("Bob /refer " + code);
        int from = server.printed.size();
        server.handle("referraladmin info Alice");
        server.handle("referraladmin info Bob");
        assertEquals(List.of("[to CONSOLE] === Referral Info for Alice ===", "[to CONSOLE] Referral Code: " + code,
                "[to CONSOLE] Has Referred: 1 people", "[to CONSOLE] Has Been Referred: false",
                "[to CONSOLE] === Referral Info for Bob ===", "[to CONSOLE] Referral Code: None",
                "[to CONSOLE] Has Referred: 0 people", "[to CONSOLE] Has Been Referred: true"), printedSince(from));
        server.handle("referraladmin reset Bob");
        assertFalse(data().isSet(uuid("Bob")));
        assertTrue(data().isSet(uuid("Alice")));
        server.handle("Bob /refer " + code);
        assertEquals(2, Collections.frequency(server.printed, "[to Bob] You have successfully used the referral code!"));
    }

    @Test
    void playerCommandsRefuseTheConsole() throws Exception {
        // Neither line has a name and a slash, so both go to the console sender.
        start("referral", "refer ABCDEF");
        assertEquals(List.of("[to CONSOLE] This command can only be used by players!",
                "[to CONSOLE] This command can only be used by players!"), server.printed);
        assertFalse(data().isSet("CONSOLE"));
    }

    @Test
    void referRefusesMissingUnknownOwnAndUsedCodesAndFullReferrers() throws Exception {
        // pluginFile("") is the data folder; writing config.yml before start means
        // saveDefaultConfig leaves it alone, so the limit is one referral.
        pluginFile("").mkdirs();
        Files.writeString(pluginFile("config.yml").toPath(), "maxReferralsPerPlayer: 1\n");
        start("join Alice", "join Bob", "join Carol");
        String code = codeOf("Alice");
        int from = server.printed.size();
        server.handle("Bob /refer");
        server.handle("Bob /refer NOPE");
        server.handle("Alice /refer " + code);
        server.handle("Bob /refer " + code);
        // Bob's second use must be refused as already used, and Carol is then refused because
        // Alice has reached her limit of one.
        server.handle("Bob /refer " + code);
        server.handle("Carol /refer " + code);
        assertEquals(List.of("[to Bob] Usage: /refer <code>", "[to Bob] Invalid referral code!",
                "[to Alice] You cannot use your own referral code!",
                "[to Bob] You have successfully used the referral code!", "[to Alice] Bob has used your referral code!",
                "[to Bob] You have already used a referral code!",
                "[to Carol] This player has reached their maximum number of referrals!"), printedSince(from));
        assertFalse(data().getBoolean(uuid("Carol") + ".hasBeenReferred", false));
    }

    @Test
    void referralAdminRefusesWithoutPermissionArgumentsOrAnOnlineTarget() throws Exception {
        // Alice is refused before op. After op, no arguments and an unknown subcommand both print
        // usage. Once Bob quits, info cannot find him, since getPlayer by name returns online
        // players only.
        start("join Alice", "join Bob", "Alice /referraladmin info Bob", "op Alice", "Alice /referraladmin",
                "Alice /referraladmin list Bob", "quit Bob", "Alice /referraladmin info Bob");
        assertTrue(server.printed.containsAll(List.of("[to Alice] You don't have permission to use this command!",
                "[to Alice] Usage: /referraladmin info <playername> - Get info about people",
                "[to Alice] /referraladmin info <playername> - Get info about people", "[to Alice] Player not found!")));
        assertFalse(server.printed.contains("[to Alice] === Referral Info for Bob ==="));
    }
}
