package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, which no registry serves. It enables the plug-in that plugin.yml
 * names, hands it players' and the console's commands, and disables it on stop. There is no game:
 * a command that no plug-in registered, such as a reward, is printed as run. Each line of standard
 * input is "join NAME", "quit NAME", "op NAME", "NAME /command args", "stop", or a console command.
 */
public class StandInServer {
    public static StandInServer running;

    public final File folder;
    public final String pluginName;
    public final Map<String, PluginCommand> commands = new HashMap<>();
    // Everything printed: "[to NAME] text" for messages, "[ran] line" for commands with no plug-in.
    public final List<String> printed = new ArrayList<>();
    final Map<UUID, Person> players = new HashMap<>();
    final ConsoleCommandSender console = new Console();
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public StandInServer(File folder) throws ReflectiveOperationException {
        this.folder = folder;
        running = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        pluginName = (String) description.get("name");
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    // The first argument is the server's folder.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.handle(line.trim());
            }
        }
        server.stop();
    }

    public void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Person named = known(rest);
        if (words[0].equals("join")) {
            players.computeIfAbsent(offlineId(rest), key -> new Person(rest, key)).online = true;
            print("[server] " + rest + " joined");
        } else if (words[0].equals("quit") && named != null) {
            named.online = false;
        } else if (words[0].equals("op") && named != null) {
            named.op = true;
        } else if (rest.startsWith("/")) {
            Player player = Bukkit.getPlayer(words[0]);
            if (player == null) {
                print("[server] " + words[0] + " is not online");
            } else {
                dispatch(player, rest.substring(1));
            }
        } else {
            dispatch(console, line);
        }
    }

    // The UUID an offline-mode server gives, so a name finds its data after a restart.
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        plugin.onDisable();
    }

    Person known(String name) {
        for (Person person : players.values()) {
            if (person.name.equalsIgnoreCase(name)) {
                return person;
            }
        }
        return null;
    }

    boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("[ran] " + line);
            return true;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void print(String text) {
        System.out.println(text);
        printed.add(text);
    }

    class Person implements Player {
        private final String name;
        private final UUID id;
        private boolean online;
        private boolean op;

        Person(String name, UUID id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public boolean isOnline() {
            return online;
        }

        // A player holds a permission only as an operator, as "default: op" in plugin.yml says.
        public boolean hasPermission(String permission) {
            return op;
        }

        public void sendMessage(String message) {
            print("[to " + name + "] " + ChatColor.stripColor(message));
        }
    }

    private class Console implements ConsoleCommandSender {
        public String getName() {
            return "CONSOLE";
        }

        // The console holds every permission.
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            print("[to CONSOLE] " + ChatColor.stripColor(message));
        }
    }
}
