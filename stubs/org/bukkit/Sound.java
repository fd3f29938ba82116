// Stands in for Paper's Sound: the sounds that config.yml names.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    UI_BUTTON_CLICK,
    BLOCK_NOTE_BLOCK_HAT,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO
}
