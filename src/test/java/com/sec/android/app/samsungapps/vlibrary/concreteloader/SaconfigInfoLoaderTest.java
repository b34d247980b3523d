/*
 * Checks that SaconfigInfoLoader reads a config file from external storage by line position rather
 * than by key. The helper pulls the file name out of the loader's own class file and runs it
 * through the loader's coverLang method, so the test writes to whatever name the loader looks for.
 * The test checks the loader both before and after that file exists.
 */
package com.sec.android.app.samsungapps.vlibrary.concreteloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaconfigInfoLoaderTest {

    /** The config file's name, as the class itself works it out from the form it keeps it in. */
    private static String configFileName() throws Exception {
        String classFile;
        try (InputStream in = SaconfigInfoLoader.class.getResourceAsStream("SaconfigInfoLoader.class")) {
            // ISO-8859-1 maps each byte to exactly one char, so the binary class bytes become a
            // string the regex can scan with no decoding failures.
            classFile = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // Takes the first run of four or more comma-terminated, one- or two-digit lowercase hex
        // values; the match keeps its trailing comma.
        Matcher kept = Pattern.compile("(?:[0-9a-f]{1,2},){4,}").matcher(classFile);
        assertTrue(kept.find());
        Method coverLang = SaconfigInfoLoader.class.getDeclaredMethod("coverLang", String.class);
        coverLang.setAccessible(true);
        return (String) coverLang.invoke(new SaconfigInfoLoader(), kept.group());
    }

    @Test
    public void theConfigFileGivesTheValuesOfLinesNineToFifteen() throws Exception {
        // Fresh loaders made before the file is written find no file and so give no values.
        assertFalse(new SaconfigInfoLoader().isExistSaconfig());
        assertNull(new SaconfigInfoLoader().getMCC());

        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            lines.append("unused").append(i).append(" = x\n");
        }
        // Only indexes 9 to 15 are read. A blank value after '=' gives null, a line with no '='
        // still gives its trimmed text, and the later imei line at index 16 does not replace the
        // first.
        lines.append("imei = 356938035643809\nmcc=450\nmnc =   \n  SM-T001  \ncsc=KOO\nodc=6.2\napi = 35\nimei=overflow\n");
        Files.write(new File(Environment.getExternalStorageDirectory(), configFileName()).toPath(),
                lines.toString().getBytes(StandardCharsets.UTF_8));

        SaconfigInfoLoader loader = new SaconfigInfoLoader();
        assertTrue(loader.isExistSaconfig());
        assertEquals("356938035643809", loader.getIMEI());
        assertEquals("450", loader.getMCC());
        assertNull(loader.getMNC());
        assertEquals("SM-T001", loader.getModelName());
        assertEquals("KOO", loader.getCSC());
        assertEquals("6.2", loader.getODCVersion());
        assertEquals("35", loader.getOpenAPIVersion());
    }
}
