/*
 * Keeps one corner selection per player UUID and creates it on first request, so getSelection
 * never returns null.
 */
package top.eldelin.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import top.eldelin.models.PlayerSelection;

public class SelectionManager {

    private final Map<UUID, PlayerSelection> selections = new ConcurrentHashMap<>();

    public PlayerSelection getSelection(Player player) {
        return selections.computeIfAbsent(player.getUniqueId(), k -> new PlayerSelection());
    }

    /**
     * Resets the selection in place and keeps its entry, unlike removeSelection, which drops the
     * entry so the next request starts fresh.
     */
    public void clearSelection(Player player) {
        var sel = selections.get(player.getUniqueId());
        if (sel != null) sel.clear();
    }

    public void removeSelection(Player player) {
        selections.remove(player.getUniqueId());
    }
}
