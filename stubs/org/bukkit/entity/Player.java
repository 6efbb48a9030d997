package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API: a player who is or was connected. */
public interface Player extends CommandSender, OfflinePlayer {
}
