package dev.qfx.securetrade;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Console;
import org.junit.jupiter.api.io.TempDir;

abstract class ConsoleTest {

    static final String TRADING = "join Alice\njoin Bob\nAlice /trade Bob\nBob /trade accept\n";

    static final String OFFERS = TRADING + "give Alice DIAMOND 5\ngive Bob STONE 3\nput Alice 0 10\nput Bob 0 14\n";

    static final String WINDOW = "view 'SecureTrade: Alice ↔ Bob': 46 GOLD_INGOT 'Money: $0.00'; "
        + "47 RED_CONCRETE 'Player 1 Click to Confirm'; 49 BARRIER 'Cancel Trade'; "
        + "51 RED_CONCRETE 'Player 2 Click to Confirm'; 52 GOLD_INGOT 'Money: $0.00';\n";

    @TempDir
    Path server;

    // Starts the stand-in server on the plug-in as exec:java does, plays the lines and returns what they printed.
    String play(String lines, String... economy) throws Exception {
        PrintStream standard = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        System.setOut(new PrintStream(output, true, "UTF-8"));

        try {
            // Each play builds a new console, so state lasts for one script only. Passing
            // no-economy as economy leaves Vault's economy out.
            lines.lines().forEach(new Console(server.toString(), economy.length > 0 ? economy[0] : "")::line);
        } finally {
            System.setOut(standard);
        }

        return output.toString("UTF-8");
    }

    static void assertShows(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), text + " is not in:\n" + output);
        }
    }
}
