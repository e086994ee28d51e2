/*
 * Turns clicks made while holding a bow or any arrow type into region corner picks. A right-click
 * stores the player's current position as the first corner and a left-click stores it as the
 * second. Each pick is confirmed by a message, and a size report follows once the selection is
 * complete and in one world. Selections live in the plugin's selection manager and are dropped
 * when the player quits.
 */
package top.eldelin.listeners;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

import top.eldelin.BuildMap;
import top.eldelin.models.PlayerSelection;
import top.eldelin.utils.MessageUtil;

public class PlayerListener implements Listener {

    private final BuildMap plugin;

    /**
     * Holding any of these four item types makes a click count as a corner pick; any other item,
     * or an empty hand, leaves the event untouched.
     */
    private static final Set<Material> SELECTION_TOOLS = Set.of(
            Material.BOW, Material.ARROW, Material.TIPPED_ARROW, Material.SPECTRAL_ARROW);

    public PlayerListener(BuildMap plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || !SELECTION_TOOLS.contains(item.getType())) return;

        // This is fetched before the action is checked, so an interaction that matches neither
        // branch still creates an empty selection entry.
        PlayerSelection selection = plugin.getSelectionManager().getSelection(player);

        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // The corner is the player's own standing position, not the clicked block, so clicking
            // air works the same as clicking a block.
            selection.setPos1(player.getLocation().clone());
            plugin.getMessageUtil().sendMsgByKey(player, "selection-pos1-set",
                    "{location}", MessageUtil.formatLocation(player.getLocation()));
            if (selection.isComplete() && selection.isSameWorld()) {
                plugin.getMessageUtil().sendMsgByKey(player, "selection-complete");
                plugin.getMessageUtil().sendMsgByKey(player, "selection-size", "{info}", selection.getSizeInfo());
            }
            // Cancelling keeps the tool's normal use and any block interaction from also
            // happening.
            event.setCancelled(true);
        } else if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            selection.setPos2(player.getLocation().clone());
            plugin.getMessageUtil().sendMsgByKey(player, "selection-pos2-set",
                    "{location}", MessageUtil.formatLocation(player.getLocation()));
            if (selection.isComplete() && selection.isSameWorld()) {
                plugin.getMessageUtil().sendMsgByKey(player, "selection-complete");
                plugin.getMessageUtil().sendMsgByKey(player, "selection-size", "{info}", selection.getSizeInfo());
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Without this, the entry would stay in the manager after the player leaves; on rejoin
        // getSelection starts a blank one.
        plugin.getSelectionManager().removeSelection(event.getPlayer());
    }
}
