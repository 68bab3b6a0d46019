/*
 * On a client joined to a dedicated server, the server's config values override the local file for
 * every read through Config. Local edits made during the session stay hidden behind them. Posting
 * the logout event drops the server values, so the local ones are read again.
 */
package com.sf.friendwinememe;

import static com.sf.friendwinememe.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigSyncTest {
    @BeforeAll
    static void start() throws Exception {
        // True boots a dedicated server, so the client receives the server's values instead of
        // sharing them.
        boot(true);
    }

    @Test
    void aDedicatedServersValuesHoldOnTheClientUntilLogout() {
        // The local value changes to 2.0, but the getter still returns 1.3, the value the server
        // sent.
        Config.MAX_HEIGHT.set(2.0);
        assertEquals(1.3, Config.getMaxHeight());
        type("/friendwinememe rangeRadius 12");
        type("/friendwinememe viewShakeMax 10.0");
        type("/friendwinememe viewShake false");
        type("/friendwinememe musicSelect ba_qian_li_lu_ming_yue_zhao");
        // These local changes come after the server-side commands, and the reads below still
        // return the server's values.
        Config.RANGE_RADIUS.set(3);
        Config.VIEW_SHAKE_MAX.set(1.0);
        Config.VIEW_SHAKE.set(true);
        Config.MUSIC_NAME.set("transparency_mode_music");
        assertEquals(12, Config.getRangeRadius());
        assertEquals(10.0, Config.getViewShakeMax());
        assertFalse(Config.isViewShake());
        assertEquals("ba_qian_li_lu_ming_yue_zhao", Config.getMusicName());

        // After logout each getter returns the local value set above.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(2.0, Config.getMaxHeight());
        assertEquals(3, Config.getRangeRadius());
        assertEquals(1.0, Config.getViewShakeMax());
        assertTrue(Config.isViewShake());
        assertEquals("transparency_mode_music", Config.getMusicName());
    }
}
