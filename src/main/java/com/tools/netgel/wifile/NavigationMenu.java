/*
 * Produces the stylesheet and HTML fragment for a fixed left-side menu of a served web page.
 * getNavigationMenuCss returns static CSS with the theme accent color spliced in, and
 * buildNavigationMenu emits a header with an icon and the device model, followed by one hidden
 * radio input plus link per entry. The stylesheet highlights the link that directly follows a
 * checked input, so the builder marks the current page by which input gets checked="true". Entry
 * labels come from Android string resources, the SD card entry depends on a second external files
 * directory, and the logout entry depends on Settings.passwordEnabled.
 */
package com.tools.netgel.wifile;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Holds only static helpers; both methods read static state from Settings, so their output changes
 * whenever that state does.
 */
class NavigationMenu {

    /**
     * The CSS is rebuilt on every call, so a change to Settings.ThemeColors.accentColor shows up
     * on the next render. The accent value is written right after a '#', so it must be a bare hex
     * color such as 00aaff, not one that already starts with '#'. The menu is 200px wide and fixed
     * to the left edge, which is why .main carries a matching 200px left margin; change both
     * together. .navigationMenuClick hides the radio inputs, and the :checked + a rule styles only
     * the anchor placed immediately after a checked input, giving it the darker background and the
     * accent text and right border.
     */
    static String getNavigationMenuCss() {

        return ".navigationMenu {\n" +
                "    height: 100%;\n" +
                "    width: 200px;\n" +
                "    position: fixed;\n" +
                "    top: 0;\n" +
                "    left: 0;\n" +
                "    background-color: #434343;\n" +
                "    padding-top: 20px;\n" +
                "    box-shadow: 5px 0px 5px #cccccc;\n" +
                "}\n" +
                ".navigationMenu a {\n" +
                "    padding: 8px 6px 8px 32px;\n" +
                "    text-decoration: none;\n" +
                "    font-size: 12px;\n" +
                "    color: #dddddd;\n" +
                "    display: block;\n" +
                "}\n" +
                ".navigationMenu a:hover {\n" +
                "    background-color: #565656;\n" +
                "}\n" +
                ".navigationMenuClick {\n" +
                "    display:none;\n" +
                "}\n" +
                ".navigationMenuClick:checked + a {\n" +
                "    display: block;\n" +
                "    background-color: #353535;\n" +
                "    color: #" + Settings.ThemeColors.accentColor + ";\n" +
                "    border-right: 3px solid #" + Settings.ThemeColors.accentColor + ";\n" +
                "}\n" +
                ".main {\n" +
                "    margin-left: 200px;\n" +
                "}\n";

    }

    /**
     * One flag is meant to name the current page. The else-if chain tests them in the order
     * internal, external, device, settings, about, and the first true one wins: isInternal=true
     * with isAbout=true yields a menu with the internal-memory entry checked. If all five are
     * false, no entries are added and the result is just the header and the closing tag. Each flag
     * is unboxed when tested, so a null reaching its test throws NullPointerException; flags after
     * the first true one are never read.
     */
    static String buildNavigationMenu(Context context, Boolean isInternal, Boolean isExternal, Boolean isDevice, Boolean isSettings, Boolean isAbout) {

        // A second external files dir means an SD card is present
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is the primary storage. A second slot may exist but be null when that volume is
        // not available, so both the length check and the null check are needed before treating
        // the card as present. Only index 1 is checked; any further volumes are ignored.
        Boolean hasExternal = false;
        if (files.length > 1) {
            if (files[1] != null) {
                hasExternal = true;
            }
        }

        String navigationMenuHtml;

        // The header opens the outer navigationMenu div and a smartphone div, shows an inline
        // 26x26 PNG and the raw Build.MODEL text, then closes only the inner div; the outer one
        // stays open until the final append.
        navigationMenuHtml = "<div class=\"navigationMenu\">\n" +
                "<div class=\"smartphone\">\n" +
                "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gsIFhY3mbLGzQAABqNJREFUeNrtnU+IG1Ucx3+/abKd9S9CS1vrppvMJN1tQxErFg8ii9CDh+rFgyBe9FDBm3gSBA+e9aRnPZUKXgqKZ7EVUSg6WJudlz+TpgtFa2vt/svM+3loJ05eZvJnd5POy/6+kENmJ29m3uf9/r33kgVgsVgsFmtrwnFfwHGcGdM0zyLim0R0HBFNjfrHJ6IqIp7f2Nj49NixY39pDUQIkSOiC4h4YgoG7w3DMF7J5/M/agnEcZxHZmdnLwFAeYo8yu0gCE6WSiUxrgtkxtWwaZrvqTCIiADgljb+HPFRpY8eNwzjEwA4o5WFEBFWq9UGAMxFDp/b2Nh4dxJ+eKfked7s5ubm+4j4UeTZZCaTeWp+fn5FGyC1Wu2glDJ6w/9ks9mDuVxuTUc/JYS4CADPRw6dsSzrwjiuZYyj0SAI9isW87uuMO7rV8WVHRzXhYwJPZCvcyQnIhl9L6XM6A6E9aCzLMXEzatXrxY07qfHpgoIADybyWQEj392WQyEpYHLIqJ1RLyucT/tm1QcmVQM+dmyrBd0peG67meI+A67LI4hLAbCYiAMhMVAGAiLgTAQFgNhICwGwmIgDIQ1nDK63jgRQbVa7byXUgIiQrPZhKWlJQYyCXmeB+12GwCgCwYAgGHcM/ZcLgeu6wLivT2AlmUxkJ3WlStXIJvNwubmZqej+yk8h4hACKEVmNTHENd1YWZmBhBxKBhJYFzXhXt7vRnIlmOEEKIvBCLqvKLv48AgIgghwHEcdlk7DYOIABHBtu2ev9VqNQiCoMtComBM0wQhRGpdWCqBVKvVRBie5/XNovL5fFc7YfYVhRJa0qgucFcCcV039ngQBFAqlUZqq1AodCxGhRIGewbSR5VKJXbUJsFYWVmB1dXVzogPggAWFhZ6LMZxHDBNs6ft5eVlKBaLDCRJe/bs6Tnm+z4cPXq065gQAogIVldXu4I2InZqkGiMKJfL0Gq1YG1trQNlK1nbrsqyPM/ryZCIKBZGXMBWO1lNcw8fPgyGYfRcI22uKzVA2u12VycTETSbzaHiS1INonZ2oVDoAZm22iS1dQgidmVTSZlXtBZROzd0YYMApAlKKoDEdUhYS4SSUvacI6UE27Y7r7hzVKlWh4hQq9U4qKt1R89IMYy+LkpK2ZMhlUolqFQqXclBnJXEtcUWonR+UoCOvqJKSldLpVKs60pqJylBYJc1ZsC6KBV3PqrLGARwVMDssrbQwdFz+gXiRqMRW88MyugYSETXrl2LzbIsywLLsmJndaWU0Gg0emD4vh9bz4RtFQqFHkBxMwS7OstaWlrqWnaNiwNxo9j3/a4MSi0uo+2HqtfrPefU63W2kEFuQ32ftH4xKINSP6fWNyowBhKxCNWVqPVDnLvpF3cMw+iCVKvVeOpkWOXz+VgricaJcJVwmCSg2Wx2LVYRUWw2pVbuHEOUQK26Ht/3wXEcKJf//3G6EEq9Xu+4oNDCstks5HK5oWYD1PkyBqKoWCzGTnOYpgkrKytw6NChkVPV6FYg9Xga19VTV9JalhU79XH37t2R1y6EELGzxGldT08lEESEdrsdCyUc7eGKYT8QSROKYZHJu05G0OLiYuLmhKROD4FFl2iTZgTSto6eeiBh1hX1/4PqlEFxJYSV9i2lqd7bG3bw8vLytny+DiC0ABLNvkI3FbqdYQCFK4ppDeDaAlGnQYgIarVap26J7kSUUkKr1dL2OyJafmFHpxGvfdq728VAGAiLgTAQFgNhICwGwkBYDISBsBgIK1GT+g87C67rnte1kxDxmakCAgD7EPE1Hv/sshgISwOXRUR/GIbxoa6dJKV8GxFPT1MM+bNQKHylKxDXdZemykJ2qFNeQsQ3iOjhEbIjn4i+s237C3ZZO6hKpWIh4jcAMLOFX5V73XXdO7Ztf81Bfadu0jBKADCzjSaOc5bVPUq3tU1kfX39eyK6vMWP3wCAczudp2jlshDxtpJl2USEiLilBymXy/86jnNq7969Jw3DGDqGSCl93/d/WVxcvLPN55mPgawPEM/zrs/Nzf2NiE/cf6ADQogPiOjjbUDZBIBLDyCZeJmITitG/tvYvMm4GhZCfA4AZ9XDRJSeX3oZrP0AcCLqconoJ9u2T2kHpNFoPOn7/uX7DzUVIqIAAF60bfsH7YL6kSNHrkspXyWim1PCow0Ab40TxtizrGKxeJGIngaAL4loVWOr+NYwjOcmUWBObNdyq9V6aG1trQAAB1CT3dJSypuZTKaaz+dvAYvFYrFYKdd/kvIvMlqrdkkAAAAASUVORK5CYII=\" height=\"26\" width=\"26\" alt=\"\" />\n" + Build.MODEL + "</div>\n";

        // All five branches append the same entries in the same order: internal memory, SD card
        // when present, device, settings, about, and logout when enabled. They differ only in
        // which input carries checked="true". Every input shares the name optionsRadios, so the
        // browser keeps at most one checked.
        if (isInternal) {

            // The internal and SD card links go to the root with internal=true or internal=false;
            // the other links use the fixed paths /device, /settings, /about and /logout.
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickInternal\" checked=\"true\"/><a class=\"item\" for=\"clickInternal\" href=\"/?internal=true\">" + context.getResources().getString(R.string.internal_memory) + "</a>\n";

            if (hasExternal) {
                // The SD card input reuses value option1 from the internal entry. The stylesheet
                // keys only on the class and the checked state, so the highlight still follows the
                // correct link.
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickExternal\" /><a class=\"item\" for=\"clickExternal\" href=\"/?internal=false\">" + context.getResources().getString(R.string.sd_card) + "</a>\n";
            }

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option2\" id=\"clickDevice\" /><a class=\"item\" for=\"clickDevice\" href=\"/device\">" + context.getResources().getString(R.string.device) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option3\" id=\"clickSettings\" /><a class=\"item\" for=\"clickSettings\" href=\"/settings\">" + context.getResources().getString(R.string.settings) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option4\" id=\"clickAbout\" /><a class=\"item\" for=\"clickAbout\" href=\"/about\">" + context.getResources().getString(R.string.about) +"</a>\n";

            // The logout entry is listed only when passwordEnabled is exactly 1.
            if(Settings.passwordEnabled == 1) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option5\" id=\"clickLogout\" /><a class=\"item\" for=\"clickLogout\" href=\"/logout\">" + context.getResources().getString(R.string.logout) + "</a>\n";
            }

        } else if (isExternal) {

            // On the external page with no card detected, the only entry that could be checked is
            // skipped, so the menu renders with no highlighted item: internal, device, settings,
            // about, plus logout when passwordEnabled is 1.
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickInternal\" /><a class=\"item\" for=\"clickInternal\" href=\"/?internal=true\">" + context.getResources().getString(R.string.internal_memory) + "</a>\n";

            if (hasExternal) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickExternal\" checked=\"true\"/><a class=\"item\" for=\"clickExternal\" href=\"/?internal=false\">" + context.getResources().getString(R.string.sd_card) + "</a>\n";
            }

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option2\" id=\"clickDevice\" /><a class=\"item\" for=\"clickDevice\" href=\"/device\">" + context.getResources().getString(R.string.device) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option3\" id=\"clickSettings\" /><a class=\"item\" for=\"clickSettings\" href=\"/settings\">" + context.getResources().getString(R.string.settings) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option4\" id=\"clickAbout\" /><a class=\"item\" for=\"clickAbout\" href=\"/about\">" + context.getResources().getString(R.string.about) +"</a>\n";

            // This is the same test as in the internal branch: any value other than 1, such as 0
            // or 2, leaves out the logout link.
            if(Settings.passwordEnabled == 1) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option5\" id=\"clickLogout\" /><a class=\"item\" for=\"clickLogout\" href=\"/logout\">" + context.getResources().getString(R.string.logout) + "</a>\n";
            }

        } else if (isDevice) {

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickInternal\" /><a class=\"item\" for=\"clickInternal\" href=\"/?internal=true\">" + context.getResources().getString(R.string.internal_memory) + "</a>\n";

            if (hasExternal) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickExternal\" /><a class=\"item\" for=\"clickExternal\" href=\"/?internal=false\">" + context.getResources().getString(R.string.sd_card) + "</a>\n";
            }

            // On the device page the SD card entry, when present, stays unchecked and the device
            // entry is checked, so it alone gets the accent styling.
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option2\" id=\"clickDevice\" checked=\"true\"/><a class=\"item\" for=\"clickDevice\" href=\"/device\">" + context.getResources().getString(R.string.device) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option3\" id=\"clickSettings\"/><a class=\"item\" for=\"clickSettings\" href=\"/settings\">" + context.getResources().getString(R.string.settings) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option4\" id=\"clickAbout\"/><a class=\"item\" for=\"clickAbout\" href=\"/about\">" + context.getResources().getString(R.string.about) +"</a>\n";

            if(Settings.passwordEnabled == 1) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option5\" id=\"clickLogout\" /><a class=\"item\" for=\"clickLogout\" href=\"/logout\">" + context.getResources().getString(R.string.logout) + "</a>\n";
            }

        } else if (isSettings) {

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickInternal\" /><a class=\"item\" for=\"clickInternal\" href=\"/?internal=true\">" + context.getResources().getString(R.string.internal_memory) + "</a>\n";

            if (hasExternal) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickExternal\" /><a class=\"item\" for=\"clickExternal\" href=\"/?internal=false\">" + context.getResources().getString(R.string.sd_card) + "</a>\n";
            }

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option2\" id=\"clickDevice\" /><a class=\"item\" for=\"clickDevice\" href=\"/device\">" + context.getResources().getString(R.string.device) + "</a>\n";
            // Here the settings input is checked. Each branch repeats the full list, so a new
            // entry must be added to every branch to appear on every page.
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option3\" id=\"clickSettings\" checked=\"true\"/><a class=\"item\" for=\"clickSettings\" href=\"/settings\">" + context.getResources().getString(R.string.settings) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option4\" id=\"clickAbout\" /><a class=\"item\" for=\"clickAbout\" href=\"/about\">" + context.getResources().getString(R.string.about) +"</a>\n";

            if(Settings.passwordEnabled == 1) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option5\" id=\"clickLogout\" /><a class=\"item\" for=\"clickLogout\" href=\"/logout\">" + context.getResources().getString(R.string.logout) + "</a>\n";
            }

        } else if(isAbout) {

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickInternal\" /><a class=\"item\" for=\"clickInternal\" href=\"/?internal=true\">" + context.getResources().getString(R.string.internal_memory) + "</a>\n";

            if (hasExternal) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option1\" id=\"clickExternal\" /><a class=\"item\" for=\"clickExternal\" href=\"/?internal=false\">" + context.getResources().getString(R.string.sd_card) + "</a>\n";
            }

            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option2\" id=\"clickDevice\" /><a class=\"item\" for=\"clickDevice\" href=\"/device\">" + context.getResources().getString(R.string.device) + "</a>\n";
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option3\" id=\"clickSettings\"/><a class=\"item\" for=\"clickSettings\" href=\"/settings\">" + context.getResources().getString(R.string.settings) + "</a>\n";
            // The about entry is checked here. The logout entry after it, when shown, is unchecked
            // in every branch, so /logout is never highlighted.
            navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option4\" id=\"clickAbout\" checked=\"true\"/><a class=\"item\" for=\"clickAbout\" href=\"/about\">" + context.getResources().getString(R.string.about) +"</a>\n";

            if(Settings.passwordEnabled == 1) {
                navigationMenuHtml += "<input type=\"radio\" class=\"navigationMenuClick\" name=\"optionsRadios\" value=\"option5\" id=\"clickLogout\" /><a class=\"item\" for=\"clickLogout\" href=\"/logout\">" + context.getResources().getString(R.string.logout) + "</a>\n";
            }
        }

        // Closes the outer navigationMenu div opened in the header; the inner smartphone div was
        // already closed there.
        navigationMenuHtml += "</div>";

        // The fragment carries no styles of its own; it only looks like a menu when the page also
        // includes the CSS from getNavigationMenuCss.
        return navigationMenuHtml;

    }
}
