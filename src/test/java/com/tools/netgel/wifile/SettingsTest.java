package com.tools.netgel.wifile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class SettingsTest {

    @Test
    public void buildLocaleTakesStoredCodesAndTheDeviceForm() {
        assertEquals(new Locale("de", "DE"), Settings.buildLocale("de_DE"));
        assertEquals(new Locale("en", "US"), Settings.buildLocale("en-US"));
        // A device locale without a country gives "en-".
        assertEquals(new Locale("en"), Settings.buildLocale("en-"));
    }
}
