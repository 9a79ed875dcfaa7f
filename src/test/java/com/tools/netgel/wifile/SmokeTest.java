package com.tools.netgel.wifile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("SMOKE " + ((android.widget.TextView) a.findViewById(R.id.textView)).getText());
        System.out.println("FILES " + java.util.Arrays.toString(a.getExternalFilesDirs(null)) + " " + android.os.Environment.getExternalStorageDirectory());
    }
}
