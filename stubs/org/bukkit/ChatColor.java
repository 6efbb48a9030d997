package org.bukkit;

/** Stand-in for the Bukkit API's chat colours: each prints as the section sign and its code. */
public enum ChatColor {
    RED('c'), GREEN('a'), GOLD('6'), YELLOW('e'), BLACK('0');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
