package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API's entry point: it answers from the running stand-in server. */
public final class Bukkit {

    private Bukkit() {
    }

    // Online players only.
    public static Player getPlayer(UUID id) {
        Player player = StandInServer.running.players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    // Online players only, the name in any case.
    public static Player getPlayer(String name) {
        Player player = StandInServer.running.known(name);
        return player != null && player.isOnline() ? player : null;
    }

    // A player the server has not seen has no name.
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandInServer.running.players.getOrDefault(id, StandInServer.running.new Person(null, id));
    }

    public static ConsoleCommandSender getConsoleSender() {
        return StandInServer.running.console;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.running.dispatch(sender, commandLine);
    }
}
