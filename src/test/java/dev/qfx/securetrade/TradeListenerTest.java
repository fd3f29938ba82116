package dev.qfx.securetrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

final class TradeListenerTest extends ConsoleTest {

    /**
     * Each player presses their own button: 47 for the first player, 51 for the second.
     */
    static final String CONFIRMED = "click Alice 47\nclick Bob 51\n";

    @Test
    void fullTradeSwapsItemsAndMoneyAndRecordsIt() throws Exception {
        // Alice starts at 100 and offers 12.5, so she ends at 87.50 and Bob at 12.50, with the
        // swapped items in slot 0.
        assertShows(
            play(OFFERS + "balance Alice 100\nAlice /trade money 12.5\n" + CONFIRMED + "wait 4\nshow Alice\nshow Bob"),
            "[Bob] [SecureTrade] Trading in 1...",
            "[Alice] [SecureTrade] Trade with Bob completed.",
            "[Alice] inventory: 0 STONE x3; balance: $87.50\n",
            "[Bob] inventory: 0 DIAMOND x5; balance: $12.50\n"
        );

        try (
            Connection database = DriverManager.getConnection("jdbc:sqlite:" + server.resolve("plugins/SecureTrade/trades.db"));
            ResultSet row = database.createStatement().executeQuery("SELECT group_concat(first_name || ' ' || second_name || ' ' || first_items || ' ' "
                + "|| second_items || ' ' || first_money || ' ' || second_money, ';') FROM trades")
        ) {
            // group_concat joins every row with ';', so an exact match also proves one row was
            // written.
            assertEquals("Alice Bob DIAMOND x5 STONE x3 12.5 0.0", row.getString(1));
        }
    }

    @Test
    void changedOfferWithdrawsConfirmationsAndStopsTheCountdown() throws Exception {
        // The 2 new diamonds sit in inventory slot 0 and the drag splits them 1 each onto grid
        // slots 11 and 12. That change, one second into the countdown, must clear both
        // confirmations before Trading in 2 is shown.
        String output = play(OFFERS + "give Alice DIAMOND 2\n" + CONFIRMED + "wait 1\ndrag Alice 0 11 12\nwait 4\nshow Alice");

        assertShows(
            output,
            "[Alice] [SecureTrade] Trading in 3...",
            "[Bob] [SecureTrade] The offer changed; confirm again.",
            "47 RED_CONCRETE 'Player 1 Click to Confirm'; 49 BARRIER 'Cancel Trade'; 51 RED_CONCRETE"
        );
        assertFalse(output.contains("Trading in 2"));
    }

    @Test
    void clicksAndDragsOutsideTheOwnGridMoveNothing() throws Exception {
        // Alice is refused five times: putting into Bob's slot 14, putting into slot 0, pressing
        // Bob's button 51, the shift-click, and the drag that reaches 14. Bob's press of 47 prints
        // under his name, and the plain click at 60, in Alice's own inventory, goes through, so
        // neither is counted.
        String output = play(TRADING + """
            give Alice DIAMOND 5
            put Alice 0 14
            put Alice 0 0
            click Alice 51
            click Bob 47
            click Alice 60
            click Alice 60 shift
            drag Alice 0 10 14
            show Alice
            """);

        assertEquals(5, output.split("\\[Alice] cancelled").length - 1);
        assertShows(output, "[Alice] inventory: 0 DIAMOND x5; balance: $0.00\n[Alice] " + WINDOW);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "click Alice 49|the trade was cancelled",
        "close Bob|a player closed the window",
        "quit Bob|a player left",
        "damage Alice|a player took damage"
    })
    void cancelPathsReturnTheItems(String line, String reason) throws Exception {
        String output = play(OFFERS + line + "\nshow Alice");

        assertShows(output, "[Alice] [SecureTrade] Trade cancelled: " + reason);
        assertTrue(output.endsWith("[Alice] inventory: 0 DIAMOND x5; balance: $0.00\n"), output);
    }

    @Test
    void damageGoesUnheededWhenTurnedOff() throws Exception {
        Path config = Files.createDirectories(server.resolve("plugins/SecureTrade")).resolve("config.yml");

        // The config is written before play starts the console, so the plugin loads it with damage
        // cancelling off.
        Files.writeString(config, new String(getClass().getResourceAsStream("/config.yml").readAllBytes())
            .replace("cancel-if-damaged: true", "cancel-if-damaged: false"));

        assertShows(play(TRADING + "damage Alice\nshow Alice"), "[Alice] " + WINDOW);
    }

    @Test
    void failedChecksAtCompletionGiveEverythingBack() throws Exception {
        // The extra stone leaves Bob no room for Alice's diamonds, so the check at completion
        // cancels and she keeps them.
        assertShows(
            play(OFFERS + "give Bob STONE 2304\n" + CONFIRMED + "wait 4\nshow Alice"),
            "[Alice] [SecureTrade] Trade cancelled: a player has no room for the items",
            "[Alice] inventory: 0 DIAMOND x5;"
        );
        // Alice holds 5 but offers 10, so the money check fails at completion and both balances
        // and items stay as they were.
        assertShows(
            play(OFFERS + "balance Alice 5\nAlice /trade money 10\n" + CONFIRMED + "wait 4\nshow Alice\nshow Bob"),
            "[Alice] [SecureTrade] Trade cancelled: a player lacks the money offered",
            "[Alice] inventory: 0 DIAMOND x5; balance: $5.00\n",
            "[Bob] inventory: 0 STONE x3; balance: $0.00\n"
        );
    }

    @Test
    void stopReturnsOpenOffers() throws Exception {
        assertShows(
            play(OFFERS + "stop\nshow Alice\nshow Bob"),
            "[Alice] [SecureTrade] Trade cancelled: the trade was cancelled",
            "[Alice] inventory: 0 DIAMOND x5; balance: $0.00\n",
            "[Bob] inventory: 0 STONE x3; balance: $0.00\n"
        );
    }
}
