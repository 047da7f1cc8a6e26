/*
 * Checks the text form of two data beans. DataForm prints only the fields that are set, while
 * VideoInfo prints quoted key-value lines, adding name and path once they are set.
 */
package com.jieli.lib.stream.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void dataFormPrintsOnlyTheFieldsThatAreSet() {
        DataForm form = new DataForm();
        // With nothing set, the form prints an empty string rather than blank lines.
        assertEquals("", form.toString());
        form.setCmd("0043");
        form.setParams("a|b");
        assertEquals("cmd : 0043\nparams : a|b", form.toString());
        form.setId("1");
        // Setting id last still puts it first, so the printed order is fixed and does not follow
        // the order of setting.
        assertEquals("id : 1\ncmd : 0043\nparams : a|b", form.toString());
    }

    @Test
    public void videoInfoPrintsItsFieldsAsKeyValueLines() {
        VideoInfo info = new VideoInfo();
        // Unset name and path are left out, while the numeric and boolean fields print their
        // defaults.
        assertEquals("\"duration\" : 0,\n\"isLocked\" : false,\n\"type\" : 0,\n\"frame rate\" : 0,\n\"is capture\" : false",
                info.toString());
        info.setFileName("a.avi");
        info.setFilePath("/mnt/DCIM/1/a.avi");
        info.setDuration(9);
        info.setIsCapture(true);
        assertEquals("\"name\" : \"a.avi\",\n\"path\" : \"/mnt/DCIM/1/a.avi\",\n\"duration\" : 9,\n"
                + "\"isLocked\" : false,\n\"type\" : 0,\n\"frame rate\" : 0,\n\"is capture\" : true", info.toString());
    }
}
