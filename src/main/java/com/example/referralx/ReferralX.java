/*
 * A Bukkit plugin that hands each player a six-character referral code, lets another player redeem
 * it once, and rewards both sides by running configured console commands. All state lives in one
 * YAML document whose top-level keys are player UUID strings, with per-player fields code,
 * referralsMade, hasBeenReferred, referredBy, referredPlayers and pendingRewards. The three
 * command executors are inner classes that read and change that shared in-memory document, then
 * call saveReferralData to write it to disk. Rewards for a referrer who is offline are stored as
 * finished command strings and only run when an admin uses the giveawards subcommand.
 */
package com.example.referralx;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ReferralX extends JavaPlugin {

    /**
     * Points at referralData.yml inside the plugin's data folder; assigned in onEnable and used by
     * every save.
     */
    private File referralDataFile;
    /**
     * In-memory copy of the referral data shared by all executors; changes reach disk only through
     * saveReferralData.
     */
    private FileConfiguration referralData;
    /**
     * Only used by generateReferralCode to pick code characters.
     */
    private Random random = new Random();

    @Override
    public void onEnable() {
        // Create default config if it doesn't exist
        saveDefaultConfig();
        
        // Initialize referral data file
        referralDataFile = new File(getDataFolder(), "referralData.yml");
        // A failure to create the file is only logged, so enabling carries on and the data is
        // loaded from whatever is there.
        if (!referralDataFile.exists()) {
            try {
                referralDataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create referralData.yml!");
                e.printStackTrace();
            }
        }
        // Loaded before the executors are registered, so no command can run against a null
        // document.
        referralData = YamlConfiguration.loadConfiguration(referralDataFile);
        
        // Register commands
        getCommand("referral").setExecutor(new ReferralCommand());
        getCommand("refer").setExecutor(new ReferCommand());
        getCommand("referraladmin").setExecutor(new ReferralAdminCommand());
        
        getLogger().info("ReferralX has been enabled!");
    }

    @Override
    public void onDisable() {
        // Save referral data
        saveReferralData();
        getLogger().info("ReferralX has been disabled!");
    }

    /**
     * Shows the caller's code, or creates their entry with a fresh code, zero referrals and a
     * false referred flag on first use.
     */
    private class ReferralCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                return true;
            }

            Player player = (Player) sender;
            String uuid = player.getUniqueId().toString();

            // Only the code field decides which branch runs, so an entry without a code goes
            // through the creation branch.
            if (referralData.isSet(uuid + ".code")) {
                String code = referralData.getString(uuid + ".code");
                player.sendMessage(ChatColor.GREEN + "Your referral code is: " + ChatColor.GOLD + code);
            } else {
                String code = generateReferralCode();
                referralData.set(uuid + ".code", code);
                referralData.set(uuid + ".referralsMade", 0);
                referralData.set(uuid + ".hasBeenReferred", false);
                saveReferralData();
                player.sendMessage(ChatColor.GREEN + "Your new referral code is: " + ChatColor.GOLD + code);
                player.sendMessage(ChatColor.GREEN + "Share this with friends to earn rewards when they join!");
            }
            return true;
        }
    }

    /**
     * Redeems a code: checks the caller, finds the owner, enforces the limit, records both sides,
     * saves, then runs rewards.
     */
    private class ReferCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                return true;
            }

            Player player = (Player) sender;
            String uuid = player.getUniqueId().toString();

            // Check if player has already been referred
            if (referralData.getBoolean(uuid + ".hasBeenReferred", false)) {
                player.sendMessage(ChatColor.RED + "You have already used a referral code!");
                return true;
            }

            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + "Usage: /refer <code>");
                return true;
            }

            // Generated codes use only uppercase letters and digits, so uppercasing lets "ab12cd"
            // match "AB12CD".
            String code = args[0].toUpperCase();
            String referrerUUID = null;

            // Find the referrer by code
            for (String id : referralData.getKeys(false)) {
                if (referralData.isSet(id + ".code") && referralData.getString(id + ".code").equals(code)) {
                    referrerUUID = id;
                    break;
                }
            }

            if (referrerUUID == null) {
                player.sendMessage(ChatColor.RED + "Invalid referral code!");
                return true;
            }

            if (referrerUUID.equals(uuid)) {
                player.sendMessage(ChatColor.RED + "You cannot use your own referral code!");
                return true;
            }

            // Check if referrer has reached max referrals
            int maxReferrals = getConfig().getInt("maxReferralsPerPlayer", 10);
            int referralsMade = referralData.getInt(referrerUUID + ".referralsMade", 0);

            if (referralsMade >= maxReferrals) {
                player.sendMessage(ChatColor.RED + "This player has reached their maximum number of referrals!");
                return true;
            }

            // Update referral data
            referralData.set(uuid + ".hasBeenReferred", true);
            referralData.set(uuid + ".referredBy", referrerUUID);
            referralData.set(referrerUUID + ".referralsMade", referralsMade + 1);
            
            // Store the referred player's UUID in the referrer's data
            List<String> referred = referralData.getStringList(referrerUUID + ".referredPlayers");
            referred.add(uuid);
            referralData.set(referrerUUID + ".referredPlayers", referred);

            saveReferralData();

            // Get referrer player object (null when offline)
            Player referrer = Bukkit.getPlayer(UUID.fromString(referrerUUID));

            // Execute reward commands
            executeRewardCommands(player, referrer, referrerUUID);

            // Send confirmation messages
            player.sendMessage(ChatColor.GREEN + "You have successfully used the referral code!");
            
            if (referrer != null && referrer.isOnline()) {
                referrer.sendMessage(ChatColor.GREEN + player.getName() + " has used your referral code!");
            }

            return true;
        }

        /**
         * Runs reward commands as the console with %player% replaced by the relevant name; the
         * referred player's rewards always run now, the referrer's only if online.
         */
        private void executeRewardCommands(Player referred, Player referrer, String referrerUUID) {
            // Get commands from config
            List<String> referredCommands = getConfig().getStringList("rewards.referredPlayer");
            List<String> referrerCommands = getConfig().getStringList("rewards.referrer");
            
            // Execute commands for referred player
            for (String cmd : referredCommands) {
                // For example "give %player% diamond 1" with a player named Alex becomes "give
                // Alex diamond 1".
                cmd = cmd.replace("%player%", referred.getName());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
            
            // Execute or queue commands for referrer
            if (referrer != null && referrer.isOnline()) {
                for (String cmd : referrerCommands) {
                    cmd = cmd.replace("%player%", referrer.getName());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                }
            } else {
                // Queue commands in the referrer's data until they are given out
                OfflinePlayer offlineReferrer = Bukkit.getOfflinePlayer(UUID.fromString(referrerUUID));
                // Uses the UUID string as the name when the server has no name on record for that
                // player.
                String referrerName = offlineReferrer.getName() != null ? offlineReferrer.getName() : referrerUUID;
                // New commands are appended to any existing queue, so two redemptions while
                // offline with two reward commands leave four entries.
                List<String> pendingRewards = referralData.getStringList(referrerUUID + ".pendingRewards");
                for (String cmd : referrerCommands) {
                    cmd = cmd.replace("%player%", referrerName);
                    pendingRewards.add(cmd);
                }
                referralData.set(referrerUUID + ".pendingRewards", pendingRewards);
                saveReferralData();
            }
        }
    }

    private class ReferralAdminCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // The permission check applies to console and players alike.
            if (!sender.hasPermission("referralx.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }

            if (args.length < 1) {
                sender.sendMessage(ChatColor.RED + "-----------------------------------------------------");
                sender.sendMessage(ChatColor.RED + "Usage: /referraladmin reset <playername> - Resets referral data");
                sender.sendMessage(ChatColor.RED + "Usage: /referraladmin info <playername> - Get info about people");
                sender.sendMessage(ChatColor.RED + "Usage: /referraladmin giveawards <playername> - Give the stuff to offline people");
                sender.sendMessage(ChatColor.RED + "-----------------------------------------------------");
                return true;
            }

            String subCommand = args[0].toLowerCase();

            // Every subcommand needs exactly one player name; any other argument count falls
            // through to the help text at the end.
            if (subCommand.equals("reset") && args.length == 2) {
                // Bukkit.getPlayer by name only finds players who are online, so these subcommands
                // need the target to be connected.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found!");
                    return true;
                }

                String uuid = target.getUniqueId().toString();
                // Setting the UUID key to null removes the whole entry; other players' referredBy
                // values and referredPlayers lists that name this UUID are left as they are.
                referralData.set(uuid, null);
                saveReferralData();
                sender.sendMessage(ChatColor.GREEN + "Reset referral data for " + target.getName());
                return true;

            } else if (subCommand.equals("info") && args.length == 2) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found!");
                    return true;
                }

                String uuid = target.getUniqueId().toString();
                // Defaults are shown for a player who has no entry yet.
                String code = referralData.getString(uuid + ".code", "None");
                int referralsMade = referralData.getInt(uuid + ".referralsMade", 0);
                boolean hasBeenReferred = referralData.getBoolean(uuid + ".hasBeenReferred", false);

                sender.sendMessage(ChatColor.GOLD + "=== Referral Info for " + target.getName() + " ===");
                sender.sendMessage(ChatColor.YELLOW + "Referral Code: " + code);
                sender.sendMessage(ChatColor.YELLOW + "Has Referred: " + referralsMade + " people");
                sender.sendMessage(ChatColor.YELLOW + "Has Been Referred: " + hasBeenReferred);
                return true;

            } else if (subCommand.equals("giveawards") && args.length == 2) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found!");
                    return true;
                }

                String uuid = target.getUniqueId().toString();
                List<String> pendingRewards = referralData.getStringList(uuid + ".pendingRewards");

                if (pendingRewards.isEmpty()) {
                    sender.sendMessage(ChatColor.YELLOW + "No pending rewards for " + target.getName());
                    return true;
                }

                // Queued strings already contain the name, so they are run exactly as stored.
                for (String cmd : pendingRewards) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                }

                // Cleared only after every queued command has been dispatched, so the same rewards
                // are not handed out twice.
                referralData.set(uuid + ".pendingRewards", null);
                saveReferralData();
                sender.sendMessage(ChatColor.GREEN + "Gave pending rewards to " + target.getName());
                return true;
            } else {
                sender.sendMessage(ChatColor.RED + "---------------------Commands------------------------");
                sender.sendMessage(ChatColor.BLACK + "/referraladmin reset <playername> - Resets referral data");
                sender.sendMessage(ChatColor.BLACK + "/referraladmin info <playername> - Get info about people");
                sender.sendMessage(ChatColor.BLACK + "/referraladmin giveawards <playername> - Give the stuff to offline people");
                sender.sendMessage(ChatColor.RED + "-----------------------------------------------------");
                return true;
            }
        }
    }

    /**
     * Builds six characters from 36 symbols, giving 36^6 = 2,176,782,336 possible codes, and
     * retries until no stored entry already holds the same code; each attempt scans every entry.
     */
    private String generateReferralCode() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder code = new StringBuilder();
        boolean isUnique = false;

        while (!isUnique) {
            code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(chars.charAt(random.nextInt(chars.length())));
            }
            isUnique = true;
            for (String uuid : referralData.getKeys(false)) {
                if (referralData.isSet(uuid + ".code") && referralData.getString(uuid + ".code").equals(code.toString())) {
                    isUnique = false;
                    break;
                }
            }
        }

        return code.toString();
    }

    /**
     * Writes the whole document to the file; an IOException is only logged and the in-memory data
     * stays as it was.
     */
    private void saveReferralData() {
        try {
            referralData.save(referralDataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save referralData.yml!");
            e.printStackTrace();
        }
    }
}
