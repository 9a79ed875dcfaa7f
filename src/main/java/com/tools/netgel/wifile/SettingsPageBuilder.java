/*
 * Assembles the settings page from the current static Settings values each time render runs. The
 * port field shows Settings.port, the language button the name for Settings.language, and the
 * theme button the entry for Settings.ThemeColors.color. Changes go back as GET queries on the
 * page's own path, ?port= from the script and ?language= or ?theme= from the dropdown links, and
 * the browser then loads the page again. The static buildHead is the head every page builder uses,
 * while the instance methods need the context that render stores first.
 */
package com.tools.netgel.wifile;

import android.content.Context;

/**
 * Builds the web settings page as one HTML string: a head with the favicon, jQuery, the
 * port-change script and the styles, then a body with a "settings" section holding the port field
 * and a "customization" section holding the language and theme dropdowns. The script, the CSS
 * class names and the query links are tied to each other inside this class, so renaming one side
 * means renaming the other.
 */
class SettingsPageBuilder {

    /**
     * Assigned only by render. Every build method reads it for resource strings, so calling them
     * before render would dereference null. The field keeps the last context after render returns.
     */
    private Context context;

    /**
     * Returns the complete head element. Its pieces must appear in the order shown here.
     */
    private String buildHead()
    {
        // Passes this page's port script to the shared head. The other builders pass their own
        // script or an empty string, so the port-change handler exists only on the settings page.
        return buildHead(buildScript());
    }

    /**
     * The head that every served page shares, with the page's own script. The other page
     * builders call it too.
     */
    static String buildHead(String script)
    {
        // The jQuery tag must come before the script. Classic scripts run in document order, and
        // the inline script calls $(document).ready as soon as it is parsed. If the order were
        // swapped, $ would be undefined when that call runs.
        return  "<head>" +
                "<link href=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAgAAAAIACAYAAAD0eNT6AAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gofFiUfqMJNkQAAFqNJREFUeNrt3cuOHNd5B/CvqnuGnCEpXgJbDhBwIS+y8s4BDCTLcEhzJUCIH8F6hGjjnRfSI0QPoI2h7YhD6g2SrAMIoQVQgaRIFiVeNJfuqTpZkCMzwyHn0peqOuf3AwIEXlDdVafO/19fV/dEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB0r3IIIpqvPkn7Terv62tf/t9G9ez/Rs6L+vzV8bvVpY0PrW4ABSDS03tvxXZzPw5l/e5eG8layGpRr6xUMf7b3yq4ACUXgPT03lsxbe/HJMXupI3DaS/887R2vo7q57eUAIAj1EW8y+3m/nS7jb1pGyk9C/wX/4887ey2kb7bcooBSpsApG/vpGgi9vbbaFsnu9hJwBujqK7cNAkAyL0ApIdbKVLE3k4TqXWXX7q6jjh3afx9dXnjmqMB8HxvzCr4n9z9fXpy9/3JdhOTnSZa4U9EtG1E82NzNT2++76jAZDhBGD/y09SShHTRuzzsrWLo6iu+SgAICJinM1d3td30u7EB/28punWjgPAgSy2xPSt8OckLdEhAMimAKSHW2lnx87O8ZrdNtKju//hSAAM/BmA9MNWmjxtivqZW2Zb7KsrddSXRr+sLt74syMCmAAMMfwf332/2W6FPydfMxExmbYRPzb3HQ3ATdFQN/Ov76Qdn/tzxkV/fq2O6md+Jhgo1yC/BZC+uZN2d/sT/uvXbwuSOdh+sLmU72+miEiN4w24GRpW+H+3lfae/8iPsFcGzmplVMX40uhP1Rsbv3O0AQWg7+H//Vaa/NjNQ3+CP68i4E8GAwrAgHTxYz+CP+8i4E8GA6Ua3LcAlrVTr1+/XQn//ljUudjzIClgAtBv6fnd/6KfEhP6ZU0DRnXE6htjzwIAJgB91aYk/Jn7eWrbiMnj/X9xVAEFoKeqarHZLPzLLAHpeQkAUAD6OgFoF3f/L/xNAtJf7vgb0oAC0Lvw//pOmjaL2Z+FvxKQImJnu430aEsJABSAPtlv2kgL2JqFPy+aPPHzgIAC0CvVAr6sIPxNAQ7zh6UABaBn5n3zL/yVgFeute98DAAoAL3QfHUnNY09meWUgJ0fm0iP7j50NAEFoGOT6Xx//MfdvxJwnN1H+1fT03tvOZqAAtDlC6ydJJZbAlJETH6Y3nckAQUACtO0z75+6kgACoA7Qwbk/peTP8z6b+xN2kjfKgGAAgCD8avfvP3HWf+NFBF7e61vBgBZGjsE5Gr9+u1q1r8c2LYR09020v+WOQmYTE//4wirK+4r6LEqIs7V31eXN645FD239z+baR4/0GL8X655/PngUhdPcqzIMPXOrdRRrVYRK9UH1aWN90wAeqj56k46yx0I9CEIHSvo5wLdm7RR70esjut/TU/vfVpdvPFpiYei17O6vTn/BgBlMv0BDpfUpo3YnbTRPNm/lwr9xk+vC4BdGyUAWGQRmExT7EzaSN/cSembsoqAp3UAKN7Obhs7u22kH8r51o8CgCkAwHO7j5tIT+7+swJg4wegICkipo+bewoAKINAYfabVMRvfygAKAEAh+w+/xXQ9H2+zwQoAABwSIqIyU4T0+0m0sM8S4ACgCkAwBGaNmK/iZjutJEe5VcCFACUAIDX2G9StNttpCd3f68AgBIAFGRvmiIm6d8UAFACgILkuEkoAKAEAMdIEbG73UT6Lp9nAcZOKygBMFTz+HPfJy4BKbL6c5cmAAAMurgvs7y303weBlQAAFAETmiynyJ+bLN4GFABAEAROKGUInanbaRvh/9TwQoAAFkWgUWWgGY6/IcBFAAAlIBTqurhPzOsAACgBJx6CmACAAC9LwHzLgLT/RTpm2E/B6AAAGAacOoJQMR02poAAECJJSA9uvtQAQCAgrRtxP7T5qoCAAAFTQFSPPtTwQoAABSmHnCKKgAAmAKUWF4sAwCUAAUAAFAAACBf97+c/EEBAIDC/Oo3b/9RAQAAFAAAKMEsDwM2bcT2g81B/hiAAgCAEjBDCRjqVwkUAAAokAIAAAoAAKAAAAAKAACgAAAACgAAlCcN9HUrAAAwA78DAAAoAACAAgAAKAAAgAIAACgAAIACAAAoAACAAgAAKAAAgAIAACgAADBf/hgQABTIHwMCAAZjXMKb3H6wmZxqACisAFTOMwDHKO1OceykAkB5PAMAAAXeZCoAADAD3wIAABQAAEABAAAUAABAAQAAFAAAQAEAgP4G6UCTVAEAgBm0KSL9ZWtwvwfU7wLgR/wB6LmUIna2GxMAACjNEO9XFQAAKNDYIXhm/fptHzgAZGr7waY/DKsACHyAkvd8ZaDQAiD4AZQBRcAzAACYCigATjYAckEBcJIBQAEAADeICgAAoAAAAApAr/j8HwBMAACg+BtFBQAATAAAAAUAAFAAAAAFAABQAAAABQAAUAAAAAUAAFAAAAAFAABQAAAABQAAUAAAAAUAAFAAAAAFAABQAABAAQAAFAAAQAEAABQAAEABAAAUAABAAQAAFAAAQAEAABQAAEABAAAUAABAAQAAzmDsEEDeth9spsP/2/r125UjAwoAMKDw7sO/q0CAAgD0NOS7fM2vKgjbDzaT8gAKAAjyAo/FWcsDoACAsC/o2CoEoACAsHf8lQJQAEDoOz8KASgAIPCLP3+KACgAIPidz58KgW8fgAKAgKfQ8//i/68MgAKA4Mf6UAhQAEDgU/r6UQZQAEDoU/C6UgRQAED4YyqgDKAAgLBHGQAFAAQ+1qdigAIAgp+y168igAIAQh9FABQAEPooAtAftUOA8IfFrnnrHhMABD+YCJgIoAAg8KH0a0MhQAFA8HNqiwoP59FkAAUABMaAg7yL12MtnP24KQEoAAh+QZ/de7RWTnc9KQMoAAh/YZ/t8bCGjr++rCMUAIS+sM/+uFlfR19z1hcKAIJf4Bd5XEtffy9OAxQCFAAEv2B3XgpbowfvVQlAAUDwC3vloNCpgRKAAoDgF/wcc55zXdceFEQBQPALfQouA74+iAKA4Bf6nHBd5DwVsPZRABD8cMJ1ktM18WIJUAhQAMhuo7OpsajJQA4fGbz4upUAFADBP/jgt4mx7DV28N37nKYCEBFROwRlBL/wh9nWXg7rzw96YQLgjl/ww4xrcegfDbiuMAHAXRcUWExzmQxiAkAmd/0CHxOB5e8ZrjsFAOHf2QZqEyK3icCQrkcfC5TJRwDCvxcbpo2HHAvB0Na1jwRMAHDBLvVOCUqYDAzlWjUNUAAQ/kIf5nwN+FgABQDBDwVPA4Z2HZMnzwAIf+EPro/X7jm+MmgCgOB/7WbmSX6YvQT0+Vr3sYAJAML/yE3MpgDlTAYwAUDwAwu4tkwCMAEQ/sIfCi0Bfb/OPBdgAoDgBxZ8zfV1bzANMAGggCbtAgcTAdMAEwAWcOH07QLyZL/NVRE0ETjtOrU+FAAyac0uZuvgNK/VelEEfCSgADDgTd+FK+zn/d6sqcVer6YBKABCQPA7z4M5DtZbGdMA51kBQPg7rygFBU4DfCSgANDzOwcEfh+PqfWZRwkwDVAAEP5Cnrkdf+v3+Gv7IHT7so6VAAXAxdnxBekCFPi5nStrejjXuo8E+qPXJ2Dni82UUp4XQRdh44IT/ELPOneuFnN8qohYG9ja80uANsXiN0Thn+c5dV7zDlxm5yOAji/GZVwAwt+G43y7Dg4fB9cCPgLIOJRseEKf46+Nkh9M8xPT8zseQ/wIwAQg00mADQ1Ovk5KLQF9/cogCoALUfALfTpZRyVdR4enIaXe/SsADLYECH6Y/9oSTOTMtwB63MaF/6s3Z+GPtZZHoVayTABw8bjjx0RA+GMCINRdPO74sRaFPyYAFHXh9O33y+G40BzqNSn8FQB6HPIl/XW0F9+r8GeIa3dI16fwx0cAA7rbLyX8YcjreAhruYvXuH79diX8TQDQmAU/2RcBf4QMBQBsQoMshc5RfiXA2B8FAOEv6Ofy33YuT358ug5B4Y8CQGd3QsIivw3yqNfuPL8+gLs438IfBYDONp3SQqHkje9V7/3wSLzUorDsIiD8UQAo4o7DJjecY/W6Y1fC+llGEejqaX+rXQFA+At85nacc11XiyoCPopBAUDoC/3szkOO622e3xow9kcBQPDbyLIuAzn+Lv+sa0/4owAg+G1ipgIDv7ZOux6FPwoAgt+GVXQZyGW9nub5AOGPAoDwt1mR2YSgrz8t7HpSABD+Qp/BrIOhruXXTQN83Q8FAOFvg6KgImDsjwKA4LdBMcMaGeJa9z1/FABsLIKfOawbgeoaUwAQ/jYjTAT8ASvXmwKA8LcRUWrQKQGuNwUAwW8TovDwK7EIuObyVjsEwt9GBCdbg9YhJgAIf8GPiYDnA1AAEPzCH0Ugz/eHAoDgX/hm09efO4WTFoFcHhp0HSoACP+lbjY2HXIIzaGWANefAoDgt+HAHKcCjgZ95VsAwl/4Q+Hr3PVoAoDwt9GAaQAmALjzEP6Q+/p3XZoAkOmG04e7DhvM4iz6/Dp3eU8DnF8FACXA5lJguM/rNTjPs10bXZxn5wwFAIT93F+7cBlO+aBsvV4IO19sppQs+CEHjGOfX+BbA8NdD87F4s5DFRFrAzu+JgCFbcKeRBb4Xb53AeT6xATABKCwMCr1HNjQrYu+rBvH2gRAAUAJEPDKQWFryx6oABzFRwAs9eLKYSMS+ss/ziUG2Lw+FhD+mADQmyAb6vkQ/KYCQ1p/9j0TgOP4JUCbqSA95rUe/J8V05/z4XoV/igAKAGKiiJQ1PUq3FEAUALc8SsCzpW7f87MMwB0HshdnJ+DBxKFR74hmMtDp6e5Zu113e2BngHAncMAisfBf0/457+R5z4hePGaFf6YAJgAmAT07H2h5GICYAKATbKDgPY5MdYCKAAUVAJs9iy7bIICgBLQ4eYs+LFOQAGgoBJgQ0cRAAWAgkqADZx5FgFrCQUAel4CbNaYCoACgEkAWHtwCv4cMKcuAV1sii/+qptNeT6lzXE8XQnwGwIoAAiVDkuAMO/231MaQAFACfA7+gMK+0W+rlLWwYvv0zQABQDIKuAX9V5yKwk+FkABwBTAFKCYoDc5OLoIOMcMlW8BIOAWdFwcm5Mdo6EfJyUYEwBMAhQh5nD8hriWfCSACQA2cHf6FDwZMA3ABACTAIWHOR7nIa0r3xbABACTgMzeUy6fWTsHJgIQEdHri2jni82U5nD52LBtfNaNdWY9scj1VEXE2sDOsQkANrsjXrvN2rlSismdAoAS4C5NEVACUACgzEB1168IgAIABZUAgWHNgQIAhWzInuYvbxrQl3NtzaEAoAS422fJ667r82/t0Td+CIilb4LLfhDKxou7fjABoKAN0R0/hymfoADgrgjhb41TNB8B0GkJWMSmbOOly+AHEwBYUlj35SEvhL8SigIAHZUAEP6gAFBACbDZIvxBAaCgEmDcTy4lFhQAOOEmaqOlT3f/yihD5VsA9LIEHLWJ22TpU/CDAgALLgGCv18B18fz4TN/UADIrAQI/P6/rq7Pk/AHBQAEfseve9mhKPxBAQChX3gZEP6gAIDgL6AMdHEMhT858TVAWHIolvi0+rzfs/AHEwBwpz+wYzFLkPrMHxQAEPoZHZ+TBKzwh/nyEQAI/14ct9cdO+EPJgAg+As4jn0IXuGPCQBw5jtXZi9UHvgDEwBwx+8YC39QAEDoI/zhrHwEAMIf4Y8JACD4hT+YAIDwR/iDAgCCAecYFAAA4Q8KAIDwBwUABAXOKSgAIDBwLqE/fA0QThgcff9WwLzCLddvPwh/UABAmJ3i3/Z1SFAAwBSgwN+nf/G/PdQy4O4fXuYZAOhhkBz8d9av3676FF4Hr2dIgSr8wQQAejkJOPj3DgdV34Prda+vL5MC4Q8KAPQ6QHMLqoP302UREP6gAEBvpgClhVJXzw8IfzieZwBAKGX1/oU/KADQm6ARSn89Dsv8CiOgAECWgWcaIPxBAYAeBZngP105mvVYOdZweh4ChDkE2VFf42M54e24gwkADDbEONvUxHEHBQAorEwJf1AAgMJKgPAHBQDIuAQcFfTCHxQAoLAiIPxBAQAKLAKOAigAAIACAAAoAACAAgAA/H9+ChgysP1gM83r3/KwHSgAQCGh/6p/VxmAfPkIAAbm888/rxcV/keVgXv37tknQAEAuvLZZ5/V2w8205uj/2qW+d/9x7+fNtsPNtNHH31kGgAKALBM2w8209+d/++my9fw9j9daZc1eQAUABD+PQtdJQDXmQLgxEKha9c1BQoAUGjIKgGgAABzDtahhKsSAAoAUGigKgGgAACKC6AAACWFqBKAtasAOMFgfQIKAFBK+CsyoAAACg1YrwqAEw3WJKAAAIoNWKcKwCvZQrD5eH+ACYBNCYC+ZUEVEefPDS9Oe/2Kz63WUfX8xAOv9vHHH1eOArnfCNZ1RPXmrcGt9V4XgPoXt6q6HsYCAF72239Yax0FUADOpHL/gDsQwLU3d+O+v8CUFrsQ1q/fVjHI1uvWt40Q4W8CYEFAhmvuuHK7rPLrGsNerwBYGNCDO/8uSgDY4xWAXi8Qi4SSwl8JQPjPIUTriNW1kQKwCKvn6qU+CKgEUFL4g/Cfzbiuovqbm4O87vr/LYCf3apWRlV2iwbm7ZN/3znz9aw4kFvwL2sfTwNOi0F8BNDFAfaRAEPzzjvv9Ha9upbIca3VdcR4ZbjdeTyIFzmuYr9NnRUBd0gAgv+lbKqrqH5+a7DZMIgCUL15q2q++iTtTVPni0sRACg39H/KpSpiNB52HIyH8kLruoo+/HlAo0xw7cC5lXrQd/8RQ/oaoK0DXmkek6n167crEy444QRgNPz3MJwCcKF+d3VsbwKg47v/1TpibfRLBWBZbevSxoejS6MbqytKAAAd5FBErJ2rY/SLW1V18cafFYDlloBPRxfHN86v1qEGALB0GU2iB/dTwNWlG59WpgAALNnqShWxWt1QADo9C9UHK54HAGBJzq1UUV8cfVBd2vhUAeh0CrDx3uhCHR4KBGAhOXPozr++MPpTdWnjvZze42D/GmB1+WY1ulDH4b8ToBIAMGv4H3zzfHVcxWh99J/VGxu/y+19DvrPAVeXb1bjC/Wzdlb/9aQpAQDMGv4roypGF0bfV5c3fp3je60Hf7Ku3KxGF0fvnlsfxcFzAX4zCICzOMiP8aiK8cU6qssb13J9r3UOb6K6tPFhde1mNVqvY1RbwACc3aiOWLlQR3X5ZtYD5azisrpys1q9OFICADi18aiKtbU6Vi+OorpyM/tPk8e5vaHqys0qPdxKMU0x3W9jv7GoATjBXf96HdXVm8U8RjbO8U1V156dwPRwK9V7bTRNiqa1wAF4OfhHoypG58oK/2wLwEtF4IetNHnaRIqIVhEAKD70qyoipShm3F9cAfipCDw/uenR3Ye7j/ev/vRdQV8XgJevF4eATBd1Ss/Cf/Xy+IPcftQHAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAYDD+D8UlP+0U9gynAAAAAElFTkSuQmCC\" rel=\"icon\" type=\"image/x-icon\" />" +
                "<script src=\"https://code.jquery.com/jquery-1.9.1.js\"></script>" +
                script +
                buildStyle() +
                "</head>";
    }

    // Script that sends a GET request to the given URL expression and reloads the current page once it succeeds.
    private String buildReloadRequest(String url)
    {
        // The url argument is pasted in as a JavaScript expression, not as a quoted string. The
        // caller must pass valid JS, such as the concatenation built in buildScript. The snippet
        // also reads currentUrl, which it does not declare, so it only works where currentUrl is
        // already in scope. The page is only reloaded when readyState is 4 and the status is 200.
        // Any other outcome leaves the page as it is and shows nothing.
        return  "var xhr = new XMLHttpRequest();\n    xhr.onreadystatechange = function() {\n        if (this.readyState == 4 && this.status == 200) {\n            window.location.href = currentUrl;\n        }\n    };\n    xhr.open('GET', " +
                url + ");\n    xhr.send();\n";
    }

    // Sends the new port value to the server whenever the input field changes.
    private String buildScript()
    {
        // currentUrl is built from origin plus pathname, which drops any existing query string.
        // The port request therefore goes to the same page with only ?port=, and the reload
        // afterwards lands on the bare page. Refreshing then does not resend the port. Because
        // $("input") binds to every input on the page, any input that changes sends the value of
        // the first element with class txt. That is only the port field while buildPortTable holds
        // the sole such element. currentUrl is declared before the inserted snippet because the
        // snippet reads it.
        return  "<script type=\"text/javascript\">\n$(document).ready(function () {\n    $(\"input\").change(function(){\n        portvalue = document.getElementsByClassName('txt')[0].value;\n        var currentUrl = window.location.origin + window.location.pathname;\n" +
                buildReloadRequest("currentUrl + \"?port=\" + portvalue") + "    });\n});\n</script>";
    }

    /**
     * Returns one style element. The body rule comes first, then the shared menu rules from
     * NavigationMenu.getNavigationMenuCss, then this page's rules. At equal specificity the later
     * rule wins, so page rules override shared ones.
     */
    private static String buildStyle()
    {
        // The dropdown menus open through the :hover rules on .dropdown, with no script involved.
        // .stripMenuDiv is fixed at the top, and .path uses margin-top 50px so section headers
        // start below it. Both .stripMenuDiv and .path use margin-left 200px, so the strip and the
        // section headers line up; change them together.
        return  "<style>\nbody {\n    margin: 0;\n    padding: 0;\n    font-family: \"Lato\", sans-serif;\n    background-color: #f7f5f7;\n}\n" +
                NavigationMenu.getNavigationMenuCss() +
                ".smartphone {\n   display: flex;\n   align-items:center;\n   padding-left: 15px;\n   padding-bottom: 15px;  \n   font-family: \"Lato\", sans-serif;\n   font-size: 14px;\n   color: #dddddd;\n}\n.params {\n    table-layout: fixed;\n    width: 84%;\n    margin: auto;\n    margin-bottom: 50px;\n    margin-top: 40px;\n    border: 1px solid #dddddd;   \n    box-shadow: 0px 1px 5px #cccccc;\n    background-color: #fefefe;\n}\n.dropbtn {\n    color: #434343;\n    padding: 10px;\n    font-family: \"Lato\", sans-serif;\n    font-size: 12px;\n    border: none;\n    cursor: pointer;\n    background-color: #fefefe;\n    //border-bottom: 1px solid #dddddd;\n    width: 300px;\n    text-align: left;\n}\n.dropdown {\n    position: relative;\n    display: inline-block;\n}\n.dropdown-content-language {\n    display: none;\n    position: absolute;\n    background-color: #f7f5f7;\n    min-width: 250px;\n    //box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2);\n    box-shadow: 0px 1px 5px #cccccc;\n    z-index: 1;\n}\n.dropdown-content-theme {\n    display: none;\n    position: absolute;\n    background-color: #f7f5f7;\n    min-width: 120px;\n    //box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2);\n    box-shadow: 0px 1px 5px #cccccc;\n    z-index: 1;\n}\n.dropdown-content-theme a {\n    color: #434343;\n    width: 300px;\n    padding-top: 9px;\n    padding-bottom: 9px;\n    padding-left: 10px;\n    text-decoration: none;\n    display: block;\n}\n.dropdown-content-language a {\n    color: #434343;\n    width: 300px;\n    padding-top: 13px;\n    padding-bottom: 13px;\n    padding-left: 10px;\n    text-decoration: none;\n    display: block;\n}\n.dropdown-content-language a:hover {\n    background-color: #ededed\n}\n.dropdown-content-theme a:hover {\n    background-color: #ededed\n}\n.dropdown:hover .dropdown-content-language {\n    display: block;\n}\n.dropdown:hover .dropdown-content-theme {\n    display: block;\n}\nimg {\n    vertical-align: middle\n}\nspan {\n    display: inline-block;\n    vertical-align: middle;\n    font-family: \"Lato\", sans-serif;\n    font-size: 12px;\n    padding-left: 3px;\n    vertical-align: middle\n}\n.txt {\n    padding-left: 10px;\n    border: none;\n    //border-bottom: 1px solid #dddddd;\n    padding-top: 5px;\n    padding-bottom: 5px;\n    width: 300px;\n}.foldersAndFiles {\n    table-layout: fixed;\n    width: 84%;\n    margin: auto;\n    margin-bottom: 50px;\n    border: 1px solid #dddddd;   \n    box-shadow: 0px 1px 5px #cccccc;\n    background-color: #fefefe;\n\n}\n\n\n.border_bottom > td {\n    height:40px;\n    border-bottom: 1px solid #f5f5f5;\n}\n\n.param {\n    display: block;\n    height:22px;\n    line-height: 22px;\n    padding-left: 5px;\n    //margin-left: 10px;\n    font-size: 12px;\n    color: #434343;\n}\n.stripMenu {\n    border-bottom: 1px solid #dddddd;\n}\n\n.stripMenuDiv {\n    margin-left: 200px;\n    overflow: hidden;\n    background-color: #f7f5f7;\n    position: fixed;\n    top: 0;\n    width: 100%;\n}\n\n.stripItem:hover{\n    background-color: #ededed;\n}\n\n.empty{\n    cursor: pointer;\n    margin-top: 10px;\n    margin-left: 10px;\n    margin-right: 10px;\n    margin-bottom: 10px;\n}\n\n\n\n.path {\n    margin-top: 50px;\n    margin-left: 200px;\n}\n.currentPath {\n    table-layout: fixed;\n    width: 84%;\n    margin: auto;\n    color: #434343;\n    font-family: \"Lato\", sans-serif;\n    font-size: 12px;\n}\n\n.column_path > td {\n    padding-top: 5px;\n    font-family: \"Lato\", sans-serif;\n    font-size: 13px;  \n    color: #434343;\n}\n\n.folderItemPath {\n    padding: 5px 5px 5px 10px;\n}\n\n.p {\n    font-family: \"Lato\", sans-serif;\n    font-size: 13px;  \n}\n\n\n</style>";
    }

    /**
     * Body order: the fixed strip menu, the shared menu from NavigationMenu.buildNavigationMenu,
     * the "settings" header, the port table, the "customization" header, and the customization
     * table. Each header
     * and its table are separate divs, so reordering must move them as pairs. Resource strings are
     * inserted as they are, with no HTML escaping.
     */
    private String buildBody()
    {
        // The five boolean flags are passed to NavigationMenu.buildNavigationMenu unchanged; what
        // they select is decided there.
        return  "<body>" +
                "<div class=\"stripMenuDiv\">\n<table class=\"stripMenu\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n<tr>\n<td class=\"stripItem\" style=\"height=16\"><img title=\"Select/Unselect All\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH4gkIFicyVUVmkAAAAB1pVFh0Q29tbWVudAAAAAAAQ3JlYXRlZCB3aXRoIEdJTVBkLmUHAAAAIElEQVRo3u3BAQEAAACCIP+vbkhAAQAAAAAAAAAAwKMBJ0IAAdpgWFMAAAAASUVORK5CYII=\" class=\"empty\" height=\"16\" width=\"16\"></td>\n<td width=\"100%\">\n</td>\n</tr>\n</table>\n</div>" +
                NavigationMenu.buildNavigationMenu(context, false, false, false, true, false) +
                "<div class=\"path\">\n    <table class=\"currentPath\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr class=\"column_path\">\n            <td width=\"4\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAimSURBVGhD7ZkLkJZTGMc397shI+R+GXejlpG1bFvtliwjrEtuGeSW69AQWQxmkNG4TpNrYZSIlBEaud/JMozkkiLrXmQlyu9//M/rvF/froydbzY8M//vvO//ec45z3nP7TnnK/tf/svSo0ePy3r27Lk4wZxevXptZPWyIzj+SUFDhIFWt38pLy9fsbq6+mg5Tq80QXWgJ070+7NVVVVb/2HZjgVnjwGz5LQdv0t8TU3NFjwvMPcb6YO9e/feMGRqD4JTN+HUFNLB4E43YBEYTy8cVF9fv5JNy+ilrbAZgm627Hj+kvR0MBK8BHa3aWkFRw6UQyngZtKASpsUlW7duq2K3fVF8jbS8OVtVhrp06fPylQ83U4M5/lm8BCN2NQmmTCsVm9oaFjOr5lgfxJ5J4NzwAcqS5zVpREqrHfFcysqKtY0nQkTehX0l6L/VHZgIZjM8KqwSU6wG+zyppsqjdTW1m5CpZ/byae1UllVVldXtxq656wTfkqeF9KYI2waBG4/7Odbf5Xp0okmLxV/Jwf0bFqOXWenZjDUqjTuKysr18HZq8XLaX0Im8v+DvMjTJVW1As40IwDc+Mc0NyB+wEsYm7sGgwTgb/fTjeY0rA6y9xlpkorzIPN7cD7pjTktjP3oamcoDvM+gdMqSGHiAOjTZVWtKHZgRmm4nAT94WpnOD08dKT3mcqaxy43VRpRcMJh77HgWYNqYT7zM72C4YWzRX4l60bZFqNu9DcYFOlFSreFwfCipTGT/Cn2bH5YAi9VA768jzV/Ezs17C5emSU+Se04pkujcg5Kg6xExhuOkoHuButy4E8n4OutgvCyrY9uo9tM8F0aYSG1LrieQyrtUznBIdr0N8LpoFneL+YxWBdq6N00A86xWBq6KuBbWPp4JVpS4HldH3zQag0DpUnSaeRKgjsbnWromASW+0f88g3jjTsR/ROb5u0nVBBmIQJFNVmjvLcBRuF5KlNMzgvjXoLhd7ckXwvFOQTJtmkbYWCFVqrgndAHMO5+YBTR8BdTroP6UCghshOofo18JvZVIerQ2nAxKTxz/PcFQzgeRj6tj0GKwik4DPAQir5WWE3DlW48tlw9Qy5FWyeE3/tceBX2ZM+Jp60q/MLs7A7t6Uy2kSocBCYGyvleZx4h+0fJc58gjM9QqYioh0e+9/Aj3zp3bC/yvnuTQPMNhMKvhXoK99NOt6V/QJGdu/efY/0HMEXXAU77R2Pys6OjuB5EviK59xZgvdG2aWAO1w697L2l4B/dOyl4F5FKvqQtItNWhRsDsb2xzQvmEdjN7BJsAHayV8zxqMPGyHPD4I0b3MaES+1KFzAkbddyBXgFHBD4ZfRl2PZ3Ymvtq3ymA6iIUMZN5NPsdLDQB/iNqtbFA0tfQSgSa8GfuG8J9hk6QXHwuRVYXLUdCb6cuhvQB8PPLJtAmeiDptYKuiPtd3C1iYxus0pQxcWsp0mjncdeVV+I371LXYsblG8IU1xAU1UsLFV8YT3onWaBzqbp1c8N9k0CFwfEJfdoic8ytfR9xbyhtVM4DkEiW7c15EH7xQ7y7QoKpwC3nWh1abl2KXmpqe9xdc6AC7Mi3QHhovR6z2mouOvgzngDnRv2uZr2VNW3F+C+GalHzbPyw7owKYLjVd4/gn7WpsWF4zCHVMaL0WOQvY2lQkNON+6MaZij4hLzxgXiCuA7r862aQlUcB5OnZZzwm8T49HhaKCgSZcs1/DsHLm5mJjlS9T7oLfMKUywmZH+qLe6Y0NeJ/ncvrDDyIdWugIfCd6fC/SHQrrUg/AX0lK8seixPO5Vi8pGIXJHAtSyrv2kcW6MAhGiVBYX+nAM6bSheMJvfOsFVDvTTiaCzQlcFugn4Q+i9N41rVRf5vkBF28zAuLQ1FBGU5sOLOtKXG6NFPGa0wF4UuvQKHPSkd6sWlVFI6vIMRhpB2B4jPZNaY7OfXo2rTJOs031Z8tJOAcmwaJQxkoXKo3nRcU+4OfZUiGKtNl2tHh46FJu/2RQAGhJq+42Wlv8T408gpNxNHo9ezo4vQMwnuICsBk2ZgWr/IVXf+ixpqWj/fZPtfATNQD0VnSa01nAqebRF3rqJAUHxcujQoysZ9o/Sz1gJz0e3YxobmDnZbz+WkjosDHS/ChptTA88Shu9BUXhQOoFRv6Cvs7J0+t6Jol4cbAsZgM5r0JC2TVgehJ0PoLZ0rDNdAaqzewUt6l/C8p7mXTeWEvArnpR9lSnnCRouu5cs7DIbZSPHVHFJNvgusblW0AmE71vnfB9/oGRwsvYaHdY0hAwK3o21m81osOrjI+htNiTvVXG6+5oSvuTYV6XgqQ1UaV5HxWllstoSg2wsbncOVJ92pp9okxnKKpzSMQsiiFZH3mbbNRcqUuT68Nk+VtZ9pNSRcYvARjjNVXChwFzCAyrYmg46u8a8C3Z4/znuNTWV7Mlyc8MLjvqTrAgbKGZvKtkE2pAvSyc77Uc67iOc7wQCgyCAGjvoYWW/BhV4HuhP4q830T9EOr4JBvGT7VDxpZxcovKUvVGzDlGAbr0C1Hy2xN8CdjU1cFTPAPVW4CMB1QqcIWTZTTC+9OKgMXc0QPJEC4036RJu0KNhUu+JvQUd6avW4KESB183MUGzvBtrw6qCznlD9fKwQj6HTX3Mqb2xQ/l2hgriGZ4BTGP+Xgq1OjcozAygAXACOsrpVwa4zCKdL0vfAr2ABH2Mbm/w9IfMO4C4K1DgVbtECYXWroo0R+xDqAO3KWki01I/kubPNcqJFAb3+Ff4KqBHp8Btms9ILja7EmX5qPKluHcNQ5Vn71ySGTrnsaIBCfm0FIeoGavBw7Vmku4NjNNRCoe1BtKrRiCtxLHxx8Kh40jq9o9Ou/wgNz8Kldi04q5VIy6+unRRjTVBDwCU2WXYEp0N0nIKhto/Vy47QG3vjvM7wIwSG0/nQS4Qt/3IpK/sdjuQq6PM7rMwAAAAASUVORK5CYII=\" class=\"folderItemPath\" width=\"21\" height=\"21\" /></td>\n            <td width=\"93\">\n" +
                context.getResources().getString(R.string.settings) +
                "\n            </td>\n        </tr>\n    </table>\n</div>" +
                "<div class=\"main\">" +
                buildPortTable() +
                "</div>" +
                "<div class=\"path\">\n    <table class=\"currentPath\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr class=\"column_path\">\n            <td width=\"4\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAd8SURBVGhD7Zp5jJ5TFIc79iUoQqm9VNVOixpDZzqd6cSMUMkgioQ/moqIEIlEwiSCqq21tSlFVatUtQ3dadqqWEKJsbSplA6tXY0WsfM8t+cdn+nMNNrv+yYRN/n1nN85573vPd9d3nvvtEt9ff12AwYMuB18WllZ+WcR8QdYDoZ0yUcxiZzKOwN/0IaqaM7mFyr6zAqp7HXkrDCXoL8Gpkv69++/Df434U/Ia2pqtoe/Ax6W19XV7YT+PnhAPnDgwN3QVxA/Ul5dXb0HfCUYLkd2w/cRWAp892Pat6hYkQhaQqXvwBdIGHZbo9v9s+WRgA16Rl5VVbUzvlXwSXIS7oq+BqQE8e2J/gVICQ4aNGhfbF+BO+UkXIZuIjPlW1SsSKCWBF9MxTa0pKGhYSv0V4ANLenTp8+2+N8Aj+jr16/fjvjeAqP1l5aW7oLvXWBPlJgY+nL89kQJP8Re6CtAg7wgiVBZI3i5rKxsd4dCNGCRPBrwIZgrp4H7oH9MzDQ5+n7gU/Bk+A9G/xKMD34Y+jdgrJz6j0Bv5nmHb34T6UzkO5G1nYB1IO9zpOilUJO96OX/RNoqHSXid8NVpjVYhbaJkI2KS3Jbz7hcR0hLKUoiVH4V9l8zfyusw39WhLYUbMPB723E29gvkadGaCoFTyS+6D/aKLAS3e2Ecb/Cm9SRb0Z4Kn5rsLtv+hn5ScT85PNgTfDnIjyVgifCC3aLFzS7DWEo7QCfBUaBw8PXFOGpYDsm7Mvi+RfRr/drD+8fviURnkoxE/kB+MV+WXvstRwi7SYSmKaNmG7ge/gq7eidlsh3yOlgJEnsau9gmxO+9nrkZ3A9vdjVetAXghnh67REmuVx+HLvtATfgeFrL5FGEt4baU9M0ZfT4M5LRD2269PACHjv8P0jkYqKil7YXBhmuwQj52G7Vh/P9NUHnkrBUTI7sePCtPnFRomgqTiMtPES54hzwgNQD3etSPdIGyViweaBqUexwA98iKMlvRzDRolYaFRaMjvAvAhNBX5fK3+xsNpjQruJMCxKSeZ5fB6k/gHsMxgWPSPUOvYE1vNjFlMMOCqQvndEu4n8m0JS2QLQGKaiFN55ebx39P+J5Jb/XCLgA+ZWn2KBBIbnJuKNX74S6RSkRPjHizTJVW1lvSnw7DG5iUR92aryNdJ7sWylWYttWQ7/FryXcXxuibxOyvweFxpz+Hrwdsbx/YDckAiNuVSyuaCSplY9Mj96qTv6L+BZOWu9V0S/wdO2Ja6EPLtMkNOO49A9BjwoLy8vPwVu/feG/ww5GBG8OviGRCyQOsiT4PnNwKScRNbDh/nFdb8Ffxxc5gcL7IM+mQZcnHFin+LZ87D1gu8PnwrOwdabRA8g3m1RLf6jwEHo0/FTddXR6H7dsyvXDYlsackSocLGaLAny3TNqg+7PZHukeE90Z2Xk+U2Uk7M+OAOV3+UMcFLg4+S8zxqepcT/e9VKx8lJ5GV0ROPgsti+Lj/mgCGENfb+19sk+DnI48E+6FPRg72l7Zn4FNAHcjm3xT89sTx+B2iU7GVI29C5j+RQLoAj6FiT6QbfmQPuEfnqXKTwmZPTAz/CcBGpQvwbI6A+8NfHv67gteEvyCJrGcoXErFR8YQexT9XqTjwV94NXiI+ErieqFPwG9P+EubuPPtXIcTej1w530HGIh+AXIBsoKYvjxzCDy7Oy7MHEH+BlwI5mhvC/g8SZ6Fnh3IHoujtH+nae+Z78GNofsHqoLNEW/sHfNjkA3agCtZ65UuNRb5Es92R46H22OXxDNf5cRm8O82+ly5JvJcGfLvL3s+SpZIVLpQG3rL0TcF5RQbkcWDtHoRd2JmQ9/o6Iv9wvClPyox/M7Mic97jzSDi3iJHzfnxaYS8a9XtcSc7HcDOTOeaTcR8ATz4zTnCHEvRXz+5wi6Q8XV6vPMFmEtJUsE35JIWn0isjb0jnrEbY8J3QkKM0fAqtBHUnm2xnfUI+/GF3wMtkHIq+OZjhKZixxHfD+kyRQkEbFYG/JfzRHkSZltE4mkOYLu4pDFF2SO1KOfiqwKW5O2XGC/IXxrGFrV4AxwEPwZ7WBpbnzgnvC5f3P++YFdpA2Z/zkCXH7dS70KnMzpV2sLxN7qxzB0l1R3zF5gtBkf8A7a+LuRBfuONLkXQr8NfTDySqQrkXsn90tfIL3cdqd9HXptxDun/GJXIn1uHHga3R5+Ad3nJ4NniemJ7QGkl3upl5AFmSMv5tjsmXT/hUy3+CCdT3j5scHT+QR+cvDHg58uR46VOwTDf58cWbg5AryFPDvG/KHoNyPP5EUV6J4fbrFBxFfaE9j9zzyYKqpj73QH3ARqwn+3m0frCP8oewLpMm1980FBhpZ7Lbfh7mqzL7wvNMl0PqFRnj+MnSFHZl/0tHr5sQt/Op8g/RFaGmtSwfM/R+JbYGNWU+kwJfB0NxT4Mj+OjvOh+K8A3ux7JtHvPPIj55lFv3/y82z/cPivQXeujJWTyLXonu3vR1qH701b/S0u9IL/e8j/0mGlnYH8/J8vC7+Uc2KEv1wRMXpDEl1K/gJi1+RVRMsyCgAAAABJRU5ErkJggg==\" class=\"folderItemPath\" width=\"21\" height=\"21\" /></td>\n            <td width=\"93\">\n" +
                context.getResources().getString(R.string.customization) +
                "\n            </td>\n        </tr>\n    </table>\n</div>" +
                "<div class=\"main\">" +
                buildCustomizationTable() +
                "</div>" +
                "</body>";
    }

    /**
     * Renders the single port row. The input's class "txt" is what buildScript reads with
     * getElementsByClassName('txt')[0], so the class name and this row's position as the first
     * .txt element must be kept.
     */
    private String buildPortTable()
    {
        // Settings.port is concatenated into the value attribute as it stands. What the field
        // shows is whatever its string form is when render runs.
        return  "<table class=\"foldersAndFiles\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n    <tr class=\"border_bottom\">\n        <td width=\"4\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH4gkIFicyVUVmkAAAAB1pVFh0Q29tbWVudAAAAAAAQ3JlYXRlZCB3aXRoIEdJTVBkLmUHAAAAIElEQVRo3u3BAQEAAACCIP+vbkhAAQAAAAAAAAAAwKMBJ0IAAdpgWFMAAAAASUVORK5CYII=\" class=\"folderItemPath\" width=\"21\" height=\"21\" /></td>\n        <td width=\"12\">\n            <label class=\"param\">" +
                context.getResources().getString(R.string.port) +
                "</label>\n        </td>\n        <td width=\"88\">\n            <div>\n                <input type=\"text\" class=\"txt\" value=\"" +
                Settings.port + "\"/>\n            </div>\n        </td>\n    </tr>\n</table>";
    }

    /**
     * Renders the language and theme rows. The button label shows the current setting, and each
     * dropdown entry is a query link that selects a value.
     */
    private String buildCustomizationTable()
    {
        // Stays empty if no case matches. The button then shows no text, but its dropdown list
        // still renders and works.
        String languageName = "";
        // A switch on a String throws NullPointerException when the value is null, so
        // Settings.language must be set before render. The case codes must match the ?language=
        // codes in the links below. Adding a language means adding both a case here and a link
        // there.
        switch (Settings.language) {
            // Cases compare the exact stored text, and only the underscore form matches. A code
            // such as "de-DE", which Settings.buildLocale also accepts, takes the default branch.
            case "de_DE":
                // Resource strings resolve through the context that render stored, so the names
                // follow that context's current locale.
                languageName = context.getResources().getString(R.string.german);
                // Each case ends in break. Without it, control would fall into the next case and
                // overwrite languageName with the following language's name.
                break;
            case "el_GR":
                languageName = context.getResources().getString(R.string.greek);
                break;
            // en_GB and en_US differ only in region, so each has its own case and its own resource
            // string.
            case "en_GB":
                languageName = context.getResources().getString(R.string.english_gb);
                break;
            case "en_US":
                languageName = context.getResources().getString(R.string.english_us);
                break;
            case "es_ES":
                languageName = context.getResources().getString(R.string.spanish_es);
                break;
            case "it_IT":
                languageName = context.getResources().getString(R.string.italian);
                break;
            case "pl_PL":
                languageName = context.getResources().getString(R.string.polish);
                break;
            case "ru_RU":
                languageName = context.getResources().getString(R.string.russian);
                break;
            case "tr_TR":
                languageName = context.getResources().getString(R.string.turkish);
                break;
            // An unknown or differently cased code, such as "en_us", matches nothing and falls
            // through here.
            default:
                break;
        }
        // Both stay empty when the color matches none of the five branches. The button then gets
        // an img with an empty src and no label.
        String themeName = "";
        String themeIcon = "";
        // Enum constants are compared by identity. ThemeColors.color comes from
        // Color.values()[theme] in Settings.applyTheme, so the button matches the ?theme= link
        // that set it only while Color is declared as Yellow, Orange, Red, Green, Blue. Before
        // applyTheme runs the field is null and no branch matches.
        if (Settings.ThemeColors.color == Color.Yellow) {
            themeName = context.getResources().getString(R.string.yellow);
            // This data URI is repeated in the ?theme=0 link below. The button icon and the list
            // icon for a color are separate copies and must be changed together. The same holds
            // for each branch and its link.
            themeIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB0NnW1R7AAAAQ5JREFUaN7t2T9KA0EcxfH3fskiFoJg5QFsNQk5RyobEURsBW9g5TnsvICFiiKksl5LwV4RbYQIsuzMs1As1N6d8L7lVPNh/hUDOOdcSfHngKboYwVLnZ1xg8wxXv+ESGC6rXbBfABxg/wN7FIS3ghcRC8Oud7cfUNS3TsGuVfadpIwEzSphmnKto5tMk5KPRsCHgPtWoDcL/yQr+YcmwFwUPyNFRwEgcXi715hIeblHTHEEEMMMcQQQwwxxBBDDDHEEEMMMcSQIiESnubA8RIErkpXELwMKo4kzAp2nMawvYkYNfeCJgKeC0Sc8b3d+VyVr1RjObG/RWkMsrt/iEIG9ZAzzqtRuoZzzrn/7ANlJ0oZXxUX3AAAAABJRU5ErkJggg==";
        } else if (Settings.ThemeColors.color == Color.Orange) {
            // Under that order, this branch is the one ?theme=1 leads to.
            themeName = context.getResources().getString(R.string.orange);
            // Used verbatim as an img src, so it must stay a complete data URI; the button draws
            // it at 20 by 20.
            themeIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB808F67ZgAAARBJREFUaN7t2b8uREEcxfFzfvZGtthEJx5AbQvPsZVGJCJayZKtNKLYnvUAOi+gQIhE5R0keiI0ZDXrzhydCHp3NudbTjWfzL9iAOecKyn+HNA+WphHp7EzfkPmLl7/hEhgOqo2gNyHuET+BjYpAe8ELiJij/3J3RckjWaOAW6Wtp0kjBXqVdvphvVBrDHipNSzIeAxPurFQHCr8EO+kKtYCYDd8m8sdoNAewpu39mYlnfEEEMMMcQQQwwxxBBDDDHEEEMMMcQQQ4qESHgqXiG8BIGr0h0UL4OMoYRxwatxGoP6NmJncq9QT8JzgYwzRr0OfPtD1CHmElqrpJYBdho8+QzpIQvn1SBdwznn3H/2CYueSWQ2Blb1AAAAAElFTkSuQmCC";
        } else if (Settings.ThemeColors.color == Color.Red) {
            // Under that order, this branch is the one ?theme=2 leads to.
            themeName = context.getResources().getString(R.string.red);
            themeIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gsBEDUeHCwa+AAAASZJREFUaN7t2TFKA0EUxvH3vWxYgmww1Zpea1PoDawUUqURQcRW8AZWnsPOCygYNQpWegbBSpQsQYuEjeCaOM9OROzdF75/OdX8ZnZmihVhjDFP4fdAvppGsihJaWf8KCG5G4z+hAzzFNKp7kgU9mUiy4iBMq++mb0BOFfoQXL6dP8NGW00j0R119vnZIWNLbJ2o5vdYLi2sIVa5djr2TCzTPPpkkqse64POdAMc9pRgbTc31hASwHUZuD2jXVW3hFCCCGEEEIIIYQQQgghhBBCCCGEEEIIcQmxwgbuFR/yqgB63h0ALhXAoRU2drwbJ/Ve/1brF88PFlnbCntxyDhDPNkW+fEPMV9P5z+nlU1UbUVUkxJPPsh76AeRbuMquxbGGGP/2RfSilCZUw++fwAAAABJRU5ErkJggg==";
        } else if (Settings.ThemeColors.color == Color.Green) {
            // Under that order, this branch is the one ?theme=3 leads to.
            themeName = context.getResources().getString(R.string.green);
            themeIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB8TVVQODQAAASFJREFUaN7t1bFKA0EUheFzZzdGi4CtDyBImqSw32zENpWNCCJpBd8glc9h5wtYqBjXrI3PEI1gqYgiCAlKNHMsFAu1dyecv5xqPrh3BlBKqZCynwdJnsRP8aRS1AuPXmf9zWr2/DeEsOp5uuVpOwarwX4DixTBEWjH3qLOIO1efkOW8uaewdqhjROJIR1bV41ebtXeygYN+8EuB3lXeosWHcHtsLfcFsYlv+YAq0/Bi1V3MMyFDiFYdtPyjwgiiCCCCCKIIIIIIogggggiiCCCCCJIkBAC96EjDHh0ILqhQyaITpw52yUxDBVB8GDQPL1w/UZ2TccWyIcAGYfvLzObX+P1WS1P5seI1wkug1Yp7kLQG3ELs6N+epZBKaXUf/YB0yJXvgVQWnYAAAAASUVORK5CYII=";
        } else if (Settings.ThemeColors.color == Color.Blue) {
            // The last branch, reached through ?theme=4; a new colour needs its own branch here
            // and its own link below.
            themeName = context.getResources().getString(R.string.blue);
            themeIcon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB4o/UTWaAAAARtJREFUaN7t2T1KQ0EYheFzviTEFIKdWPkD1qawdwepbEQQEeUigjsQC3cRFBs3YKGiCFbuQRBuSKOINkIiCLn3WCgWYu8dOW851TzD/BQDOOdcSvHnwNK+6r1JjFd1wvUayjzj6+8QiXOHxbqAXQgLIFnp5ZeGIi9Uxl4/4903ZKZbHJHYSG07CRqI6vQ3Gzec7Y5WQZ6kezr0+NaM+QCwk/gxn2q9l8sBop3+jcV2AGylDpHQjP/yjhhiiCGGGGKIIYYYYoghhhhiiCGGGGJIkhBJT6kjCLwEwavkIeRlsOCBoEHCjtN8K24j3457UR1Jz6kJJJzVxrj2tb0+mz7WRIyKFYmLRHX/EAGUAh6o8ryXNa7hnHPuL/sAcTtSQws/iIoAAAAASUVORK5CYII=";
        }
        // The language links carry the same codes as the switch above. The theme links pair index
        // 0 with Yellow, 1 with Orange, 2 with Red, 3 with Green and 4 with Blue, in the same
        // order as the if/else branches. Reordering the entries changes which label each index
        // shows. Each href starts with "?", so the browser keeps the current path and replaces
        // only the query.
        return  "<table class=\"foldersAndFiles\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n     <tr class=\"border_bottom\">\n         <td width=\"4\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH4gkIFicyVUVmkAAAAB1pVFh0Q29tbWVudAAAAAAAQ3JlYXRlZCB3aXRoIEdJTVBkLmUHAAAAIElEQVRo3u3BAQEAAACCIP+vbkhAAQAAAAAAAAAAwKMBJ0IAAdpgWFMAAAAASUVORK5CYII=\" class=\"folderItemPath\" width=\"21\" height=\"21\" /></td>\n         <td width=\"12\">\n             <label class=\"param\">" +
                context.getResources().getString(R.string.language) +
                "</label>\n         </td>\n        <td width=\"88\">\n            <div class=\"dropdown\">\n                <button class=\"dropbtn\">\n                <span>" +
                languageName +
                "</span></button>\n                <div class=\"dropdown-content-language\">\n                    <a href=\"?language=de_DE\">\n                <span>" +
                context.getResources().getString(R.string.german) +
                "</span></a>\n                    <a href=\"?language=el_GR\">\n                <span>" +
                context.getResources().getString(R.string.greek) +
                "</span></a>\n                    <a href=\"?language=en_GB\">\n                <span>" +
                context.getResources().getString(R.string.english_gb) +
                "</span></a>\n                    <a href=\"?language=en_US\">\n                <span>" +
                context.getResources().getString(R.string.english_us) +
                "</span></a>\n                    <a href=\"?language=es_ES\">\n                <span>" +
                context.getResources().getString(R.string.spanish_es) +
                "</span></a>\n                    <a href=\"?language=it_IT\">\n                <span>" +
                context.getResources().getString(R.string.italian) +
                "</span></a>\n                    <a href=\"?language=pl_PL\">\n                <span>" +
                context.getResources().getString(R.string.polish) +
                "</span></a>\n                    <a href=\"?language=ru_RU\">\n                <span>" +
                context.getResources().getString(R.string.russian) +
                "</span></a>\n                    <a href=\"?language=tr_TR\">\n                <span>" +
                context.getResources().getString(R.string.turkish) +
                "</span></a>\n                </div>\n            </div>\n          </td>\n    </tr>\n    <tr class=\"border_bottom\">\n       <td width=\"4\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH4gkIFicyVUVmkAAAAB1pVFh0Q29tbWVudAAAAAAAQ3JlYXRlZCB3aXRoIEdJTVBkLmUHAAAAIElEQVRo3u3BAQEAAACCIP+vbkhAAQAAAAAAAAAAwKMBJ0IAAdpgWFMAAAAASUVORK5CYII=\" class=\"folderItemPath\" width=\"21\" height=\"21\" /></td>\n       <td width=\"12\">\n           <label class=\"param\">" +
                context.getResources().getString(R.string.theme) +
                "</label>\n       </td>\n       <td width=\"88\">\n           <div class=\"dropdown\">\n               <button class=\"dropbtn\"><img src=\"" +
                themeIcon + "\" height=\"20\" width=\"20\" alt=\"\" />\n               <span>" + themeName +
                "</span></button>\n               <div class=\"dropdown-content-theme\">\n                        <a href=\"?theme=0\">\n                        <img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB0NnW1R7AAAAQ5JREFUaN7t2T9KA0EcxfH3fskiFoJg5QFsNQk5RyobEURsBW9g5TnsvICFiiKksl5LwV4RbYQIsuzMs1As1N6d8L7lVPNh/hUDOOdcSfHngKboYwVLnZ1xg8wxXv+ESGC6rXbBfABxg/wN7FIS3ghcRC8Oud7cfUNS3TsGuVfadpIwEzSphmnKto5tMk5KPRsCHgPtWoDcL/yQr+YcmwFwUPyNFRwEgcXi715hIeblHTHEEEMMMcQQQwwxxBBDDDHEEEMMMcSQIiESnubA8RIErkpXELwMKo4kzAp2nMawvYkYNfeCJgKeC0Sc8b3d+VyVr1RjObG/RWkMsrt/iEIG9ZAzzqtRuoZzzrn/7ANlJ0oZXxUX3AAAAABJRU5ErkJggg==\" height=\"20\" width=\"20\" alt=\"\" />\n                    <span>" +
                context.getResources().getString(R.string.yellow) +
                "</span></a>\n                        <a href=\"?theme=1\">\n                        <img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB808F67ZgAAARBJREFUaN7t2b8uREEcxfFzfvZGtthEJx5AbQvPsZVGJCJayZKtNKLYnvUAOi+gQIhE5R0keiI0ZDXrzhydCHp3NudbTjWfzL9iAOecKyn+HNA+WphHp7EzfkPmLl7/hEhgOqo2gNyHuET+BjYpAe8ELiJij/3J3RckjWaOAW6Wtp0kjBXqVdvphvVBrDHipNSzIeAxPurFQHCr8EO+kKtYCYDd8m8sdoNAewpu39mYlnfEEEMMMcQQQwwxxBBDDDHEEEMMMcQQQ4qESHgqXiG8BIGr0h0UL4OMoYRxwatxGoP6NmJncq9QT8JzgYwzRr0OfPtD1CHmElqrpJYBdho8+QzpIQvn1SBdwznn3H/2CYueSWQ2Blb1AAAAAElFTkSuQmCC\" height=\"20\" width=\"20\" alt=\"\" />\n                    <span>" +
                context.getResources().getString(R.string.orange) +
                "</span></a>\n                        <a href=\"?theme=2\">\n                        <img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gsBEDUeHCwa+AAAASZJREFUaN7t2TFKA0EUxvH3vWxYgmww1Zpea1PoDawUUqURQcRW8AZWnsPOCygYNQpWegbBSpQsQYuEjeCaOM9OROzdF75/OdX8ZnZmihVhjDFP4fdAvppGsihJaWf8KCG5G4z+hAzzFNKp7kgU9mUiy4iBMq++mb0BOFfoQXL6dP8NGW00j0R119vnZIWNLbJ2o5vdYLi2sIVa5djr2TCzTPPpkkqse64POdAMc9pRgbTc31hASwHUZuD2jXVW3hFCCCGEEEIIIYQQQgghhBBCCCGEEEIIcQmxwgbuFR/yqgB63h0ALhXAoRU2drwbJ/Ve/1brF88PFlnbCntxyDhDPNkW+fEPMV9P5z+nlU1UbUVUkxJPPsh76AeRbuMquxbGGGP/2RfSilCZUw++fwAAAABJRU5ErkJggg==\" height=\"20\" width=\"20\" alt=\"\" />\n                    <span>" +
                context.getResources().getString(R.string.red) +
                "</span></a>\n                        <a href=\"?theme=3\">\n                        <img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB8TVVQODQAAASFJREFUaN7t1bFKA0EUheFzZzdGi4CtDyBImqSw32zENpWNCCJpBd8glc9h5wtYqBjXrI3PEI1gqYgiCAlKNHMsFAu1dyecv5xqPrh3BlBKqZCynwdJnsRP8aRS1AuPXmf9zWr2/DeEsOp5uuVpOwarwX4DixTBEWjH3qLOIO1efkOW8uaewdqhjROJIR1bV41ebtXeygYN+8EuB3lXeosWHcHtsLfcFsYlv+YAq0/Bi1V3MMyFDiFYdtPyjwgiiCCCCCKIIIIIIogggggiiCCCCCJIkBAC96EjDHh0ILqhQyaITpw52yUxDBVB8GDQPL1w/UZ2TccWyIcAGYfvLzObX+P1WS1P5seI1wkug1Yp7kLQG3ELs6N+epZBKaXUf/YB0yJXvgVQWnYAAAAASUVORK5CYII=\" height=\"20\" width=\"20\" alt=\"\" />\n                    <span>" +
                context.getResources().getString(R.string.green) +
                "</span></a>\n                        <a href=\"?theme=4\">\n                        <img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABmJLR0QAQwBDAEN7GbpVAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gkHFB4o/UTWaAAAARtJREFUaN7t2T1KQ0EYheFzviTEFIKdWPkD1qawdwepbEQQEeUigjsQC3cRFBs3YKGiCFbuQRBuSKOINkIiCLn3WCgWYu8dOW851TzD/BQDOOdcSvHnwNK+6r1JjFd1wvUayjzj6+8QiXOHxbqAXQgLIFnp5ZeGIi9Uxl4/4903ZKZbHJHYSG07CRqI6vQ3Gzec7Y5WQZ6kezr0+NaM+QCwk/gxn2q9l8sBop3+jcV2AGylDpHQjP/yjhhiiCGGGGKIIYYYYoghhhhiiCGGGGJIkhBJT6kjCLwEwavkIeRlsOCBoEHCjtN8K24j3457UR1Jz6kJJJzVxrj2tb0+mz7WRIyKFYmLRHX/EAGUAh6o8ryXNa7hnHPuL/sAcTtSQws/iIoAAAAASUVORK5CYII=\" height=\"20\" width=\"20\" alt=\"\" />\n                    <span>" +
                context.getResources().getString(R.string.blue) +
                "</span></a>\n                </div>\n            </div>\n        </td>\n    </tr>\n</table>";
    }

    /**
     * The only entry point. The context given here is used for every resource string on the page.
     * Because it is stored in a shared field, calls on one instance with different contexts must
     * not overlap.
     */
    String render(Context context) {
        // Must run before buildHead and buildBody, because both reach the context through
        // buildStyle's neighbours and the table builders.
        this.context = context;
        // The head is built before the body, but neither depends on the other's result. Only the
        // concatenation order matters here.
        return "<html>" + buildHead() + buildBody() + "</html>";
    }
}
