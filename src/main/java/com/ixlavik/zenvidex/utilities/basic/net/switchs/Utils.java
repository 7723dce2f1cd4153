/*
 * Writes text to a path, replacing earlier content, and closes the writer even if writing throws.
 */
package com.ixlavik.zenvidex.utilities.basic.net.switchs;

import java.io.FileWriter;
import java.io.IOException;

public class Utils {
    public static void writeFile(String content, String path) throws IOException {
        try (FileWriter writer = new FileWriter(path, false)) {
            writer.write(content);
        }
    }
}
