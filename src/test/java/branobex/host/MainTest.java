/*
 * Runs Main.main twice on the sample H2 application, first with test and then with get account SA,
 * capturing standard output to check what each prints.
 */
package branobex.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void theStartRunsTestAndGetOnTheSampleApplication() throws Exception {
        // System.out is swapped for a buffer and restored in finally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Main.main(new String[] { "stubs/h2/application.properties", "test" });
            Main.main(new String[] { "stubs/h2/application.properties", "get", "account", "SA" });
        } finally {
            System.setOut(out);
        }
        // contains checks the combined output of both runs, so line order does not matter.
        assertTrue(printed.toString().contains("Test configuration succeeded"), printed.toString());
        assertTrue(printed.toString().contains("account SA [SA] {IS_ADMIN=true, USER_NAME=SA}"), printed.toString());
    }
}
