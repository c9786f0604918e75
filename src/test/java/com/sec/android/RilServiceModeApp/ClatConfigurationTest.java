/*
 * Checks how ClatConfiguration reads and edits the clatd settings, with both of its file paths
 * pointed into a per-test temporary folder. The fields are filled from the original file. Update
 * writes the whole edited file to the copy and leaves the original as it was. A second Update with
 * nothing changed only shows a toast, and Restore puts back the original values and rewrites the
 * copy.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class ClatConfigurationTest extends OnPhone {
    /**
     * Four "key value" lines, each ending in a newline; the expected copy keeps this exact layout.
     */
    private static final String CONF = "ipv6_host_id ::464:464:464:464\nipv4_local_subnet 192.0.0.4\n"
            + "plat_from_dns64 yes\nplat_from_dns64_hostname ipv4only.arpa\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File original;
    private File copy;

    @Before
    public void setUp() throws Exception {
        original = new File(folder.getRoot(), "clatd.conf");
        copy = new File(folder.getRoot(), ".clatd.mod.conf");
        // Set before each test opens the activity, because TemporaryFolder gives every test a new
        // root.
        ReflectionHelpers.setStaticField(ClatConfiguration.class, "PATH_CLATD_CONF", original.getPath());
        ReflectionHelpers.setStaticField(ClatConfiguration.class, "PATH_MODIFIED_CONF", copy.getPath());
    }

    private static String field(ClatConfiguration activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editedValueIsWrittenToTheCopyOnly() throws Exception {
        Files.writeString(original.toPath(), CONF);
        ClatConfiguration activity = Host.open(Host.dial("36764"));
        assertEquals("::464:464:464:464", field(activity, R.id.ipv6_host_id));
        assertEquals("192.0.0.4", field(activity, R.id.ipv4_local_subnet));
        // The spinner is at position 0 when the file says plat_from_dns64 yes.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.plat_from_dns64)).getSelectedItemPosition());
        assertEquals("ipv4only.arpa", field(activity, R.id.plat_from_dns64_hostname));

        ((EditText) activity.findViewById(R.id.ipv6_host_id)).setText("::464:2");
        Host.click(activity, "Update");
        // Only the edited value differs in the copy, and the other lines keep their order and
        // trailing newline.
        assertEquals(CONF.replace("::464:464:464:464", "::464:2"), Files.readString(copy.toPath()));
        assertEquals(CONF, Files.readString(original.toPath()));

        // Nothing was edited since the last Update, so nothing is written and the toast appears.
        Host.click(activity, "Update");
        assertEquals("Non of configuration is changed.", ShadowToast.getTextOfLatestToast());

        // Restore reloads the fields from the original and writes the original text to the copy.
        Host.click(activity, "Restore");
        assertEquals("::464:464:464:464", field(activity, R.id.ipv6_host_id));
        assertEquals(CONF, Files.readString(copy.toPath()));
    }

    @Test
    public void missingOriginalLeavesTheFieldsEmpty() throws Exception {
        // With no original file, the text fields stay empty and the spinner rests at position 1.
        ClatConfiguration activity = Host.open(Host.dial("36764"));
        assertEquals("", field(activity, R.id.ipv6_host_id));
        assertEquals("", field(activity, R.id.plat_from_dns64_hostname));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.plat_from_dns64)).getSelectedItemPosition());
    }
}
