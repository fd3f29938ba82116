/*
 * Turns message keys into chat text. Each key is read from the plugin config under messages., then
 * parsed as MiniMessage. send puts the prefix entry ahead of the keyed text and fills
 * placeholders. plain gives the same text with all formatting stripped, for use as a string. A key
 * missing from the config reads as empty text, so sending it shows only the prefix.
 */
package dev.qfx.securetrade;

import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

public final class Messages {

    private final SecureTradePlugin plugin;

    public Messages(SecureTradePlugin plugin) {
        this.plugin = plugin;
    }

    public void send(Player player, String key) {
        send(player, key, Map.of());
    }

    /**
     * Each entry fills the tag of its name; values go in unparsed, so a player's name cannot add
     * formatting.
     */
    public void send(Player player, String key, Map<String, String> replacements) {
        TagResolver[] tags = replacements.entrySet()
            .stream()
            .map(entry -> Placeholder.unparsed(entry.getKey(), entry.getValue()))
            .toArray(TagResolver[]::new);

        player.sendMessage(
            MiniMessage.miniMessage().deserialize(text("prefix") + text(key), tags)
        );
    }

    /**
     * Unlike send, no prefix and no replacements are applied here.
     */
    public String plain(String key) {
        return PlainTextComponentSerializer.plainText().serialize(
            MiniMessage.miniMessage().deserialize(text(key))
        );
    }

    private String text(String key) {
        String text = plugin.getConfig().getString("messages." + key);

        return text == null ? "" : text;
    }
}
