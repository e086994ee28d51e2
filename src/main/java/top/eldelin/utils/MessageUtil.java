/*
 * Sends messages written with '&' color codes to a command sender as Adventure components, and
 * builds colored coordinate strings. The key-based senders look up text through the
 * LanguageManager given to the constructor and pass it to sendMsg. The static formatters return
 * raw '&' strings for later sending.
 */
package top.eldelin.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * 消息工具类（统一管理消息发送和格式化）
 * 自动解析 & 颜色代码
 */
public class MessageUtil {
    /**
     * One shared serializer reads '&' codes, so "&eHi" becomes a yellow "Hi".
     */
    private static final LegacyComponentSerializer SERIALIZER =
            LegacyComponentSerializer.legacyAmpersand();

    private final LanguageManager languageManager;

    public MessageUtil(LanguageManager languageManager) {
        this.languageManager = languageManager;
    }

    /**
     * 发送消息给指定对象（空消息不发送）
     */
    public void sendMsg(CommandSender sender, String message) {
        // Null or empty text is skipped, so a lookup that yields nothing sends no blank line.
        if (message == null || message.isEmpty()) return;
        Component component = SERIALIZER.deserialize(message);
        sender.sendMessage(component);
    }

    /**
     * 发送多语言文本
     */
    public void sendMsgByKey(CommandSender sender, String key) {
        sendMsg(sender, languageManager.getMessage(key));
    }

    /**
     * 发送带参数的多语言文本
     */
    public void sendMsgByKey(CommandSender sender, String key, String... placeholders) {
        sendMsg(sender, languageManager.getMessage(key, placeholders));
    }

    /**
     * 格式化坐标信息（黄色）
     */
    public static String formatLocation(Location loc) {
        // The location's world must be non-null, and the block coordinates are floored, so x =
        // -0.5 prints as -1.
        return "&e" + loc.getBlockX() + "&7, &e" + loc.getBlockY() + "&7, &e" + loc.getBlockZ() +
                " &7(" + loc.getWorld().getName() + "&7)";
    }

    /**
     * 格式化区域坐标信息
     */
    public static String formatCoords(int x1, int x2, int z1, int z2, String world) {
        // Min and max order each pair, so x1 = 10 and x2 = -5 print as "X: -5 ~ 10".
        return "&7X: &e" + Math.min(x1, x2) + " &7~ &e" + Math.max(x1, x2) +
                "  &7Z: &e" + Math.min(z1, z2) + " &7~ &e" + Math.max(z1, z2) +
                "  &7(World: &e" + world + "&7)";
    }
}
