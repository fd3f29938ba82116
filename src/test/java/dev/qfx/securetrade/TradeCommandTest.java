/*
 * Checks the trade command through scripted console sessions. Accepting opens the same window for
 * both players, and denying or a timeout drops the request. Requests and accepts are refused for
 * oneself, absent players, distance, cooldown and players already trading. Money offers parse,
 * show in the window and need Vault.
 */
package dev.qfx.securetrade;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

final class TradeCommandTest extends ConsoleTest {

    @Test
    void acceptOpensOneWindowForBoth() throws Exception {
        assertShows(
            play(TRADING + "show Alice\nshow Bob"),
            "[Alice] [SecureTrade] Trading with Bob.",
            "[Bob] [SecureTrade] Trading with Alice.",
            "[Alice] " + WINDOW,
            "[Bob] " + WINDOW
        );
    }

    @Test
    void denyTellsBothAndDropsTheRequest() throws Exception {
        // The deny names Alice, so the later bare accept finds nothing pending.
        assertShows(
            play("join Alice\njoin Bob\nAlice /trade Bob\nBob /trade deny Alice\nBob /trade accept"),
            "[Alice] [SecureTrade] Bob denied your trade request.",
            "[Bob] [SecureTrade] You denied the trade request from Alice.",
            "[Bob] [SecureTrade] You have no pending trade request."
        );
    }

    @Test
    void unansweredRequestExpiresAfterTheTimeout() throws Exception {
        // The expiry must fall inside the last 2 seconds: the show after 29 seconds has to print
        // before any expired message, which the index check below asserts.
        String output = play("join Alice\njoin Bob\nAlice /trade Bob\nwait 29\nshow Alice\nwait 2\nBob /trade accept");

        assertShows(
            output,
            "[Alice] [SecureTrade] The trade request with Bob expired.",
            "[Bob] [SecureTrade] The trade request with Alice expired.",
            "[Bob] [SecureTrade] You have no pending trade request."
        );
        assertTrue(output.indexOf("[Alice] inventory") < output.indexOf("expired"));
    }

    @Test
    void requestAndAcceptRefusals() throws Exception {
        // Carol stands 100 blocks away and Dave in another world. The assertions show that with
        // the distance bypass, Alice's request reaches Carol, yet Carol, who lacks it, is refused
        // for distance on accepting. Dave never receives one. With the cooldown bypass, Alice can
        // ask Bob straight after. Once Bob accepts, both Carol's accept and Dave's request hit the
        // already-trading check.
        String output = play("""
            join Alice
            join Bob
            join Carol world 100 64 0
            join Dave nether 0 64 0
            Alice /trade Alice
            Alice /trade Nobody
            Alice /trade Carol
            Alice /trade Dave
            perm Alice securetrade.bypass.distance
            Alice /trade Carol
            Alice /trade Dave
            Carol /trade accept
            perm Alice securetrade.bypass.cooldown
            Alice /trade Bob
            Bob /trade accept Nobody
            Bob /trade accept
            Carol /trade accept
            Dave /trade Bob
            """);

        assertShows(
            output,
            "[Alice] [SecureTrade] You cannot trade with yourself.",
            "[Alice] [SecureTrade] That player is not online.",
            "[Carol] [SecureTrade] Alice wants to trade.",
            "[Alice] [SecureTrade] Wait 8s before sending another request.",
            "[Carol] [SecureTrade] You must be within 15.0 blocks",
            "[Bob] [SecureTrade] That player is not online.",
            "[Bob] [SecureTrade] Trading with Alice.",
            "[Carol] [SecureTrade] One of you is already trading.",
            "[Dave] [SecureTrade] One of you is already trading."
        );
        assertFalse(output.contains("[Dave] [SecureTrade] Alice wants"));
    }

    @Test
    void moneyOffers() throws Exception {
        // Both -1 and lots end at the usage text. The 12.50 offer shows in slot 46, the first
        // player's money slot, in Bob's view.
        assertShows(
            play(TRADING + "Alice /trade money 12.5\nAlice /trade money -1\nBob /trade money lots\nshow Bob"),
            "[Alice] [SecureTrade] Your money offer is now $12.50.",
            "46 GOLD_INGOT 'Money: $12.50';",
            "[Alice] [SecureTrade] Usage",
            "[Bob] [SecureTrade] Usage"
        );
        // The second play passes no-economy, so no Economy is registered and the money command
        // answers that Vault is needed.
        assertShows(play(TRADING + "Alice /trade money 5", "no-economy"), "[Alice] [SecureTrade] Money offers need Vault");
    }
}
