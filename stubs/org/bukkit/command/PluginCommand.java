package org.bukkit.command;

/** Stand-in for the Bukkit API: a command that plugin.yml declares, run by its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
