/*
 * Builds, as one HTML string, the password login page that a browser gets from the app's server.
 * buildPage stores the Android Context and then builds the head and the body. The head holds an
 * inline icon, the jQuery include, the login script and the stylesheet. The body holds the centred
 * login form. Pressing Enter or clicking the button sends the typed password in a GET request back
 * to the page origin. A "PasswordWrong" reply shows an inline message, and any other 200 reply
 * sends the browser to the origin root. The Context is shared state: it must be set before the
 * form is built.
 */
package com.tools.netgel.wifile;

import android.content.Context;

/**
 * Stateless apart from the Context field. Every buildPage call rebuilds the whole page from string
 * pieces, so repeated calls give equal output for the same Context and resources.
 */
class LoginPageBuilder {
    /**
     * Assigned only in buildPage and read in buildLoginForm to look up the localized button label.
     * It stays null until the first buildPage call, so calling the private builders before that
     * would throw a NullPointerException. It keeps the last Context passed in.
     */
    private Context context;

    /**
     * Returns browser JavaScript that is spliced into the request callback. The messagePassword
     * div starts with one element child, the empty #wrongPassword label. The first wrong attempt
     * inserts a second label before it, giving two children. On later attempts the count is 2, so
     * the old label (children[0]) is removed before a new one is added, and at most one message is
     * ever shown.
     */
    private String buildWrongPasswordScript() {
        // Despite the indentation, the if guards only the remove line. The create, set-attribute
        // and insert lines always run whenever this snippet executes.
        return "if(document.getElementById(\"messagePassword\").childElementCount == 2)\n" +
                "    document.getElementById(\"messagePassword\").children[0].remove();\n" +
                "    var x = document.createElement(\"LABEL\");\n" +
                "    var t = document.createTextNode(\"Wrong password\");\n" +
                "    x.setAttribute(\"for\", \"wrongPassword\");\n" +
                "    x.setAttribute(\"class\", \"wp\");\n" +
                "    x.appendChild(t);\n" +
                "    document.getElementById(\"messagePassword\").insertBefore(x,document.getElementById(\"wrongPassword\"));\n";
    }

    /**
     * Returns an XMLHttpRequest snippet. The url argument is pasted in as a JavaScript expression,
     * not quoted as a string literal. Callers therefore pass code such as currentUrl +
     * "?password=" + ..., which the browser evaluates when xhr.open runs.
     */
    private String buildLoginRequestScript(String url) {
        // Each call emits its own copy of this request code, so the Enter handler and the click
        // handler each hold an independent request with identical behaviour.
        return "var xhr = new XMLHttpRequest();\n" +
                "    xhr.onreadystatechange = function() {\n" +
                "        if (this.readyState == 4 && this.status == 200) {\n" +
                "            if(this.response == \"PasswordWrong\") {\n" +
                buildWrongPasswordScript() +
                "            } else\n" +
                "                window.location.href = window.location.origin;\n" +
                "        }\n" +
                "    };\n" +
                "    xhr.open('GET', " + url + ");\n" +
                "    xhr.send();\n";
    }

    /**
     * Assembles the head in a fixed order: icon link, jQuery include, login script, then
     * stylesheet. The script must come after the jQuery tag because its document-ready binding
     * calls $ as soon as it runs.
     */
    private String buildHead() {
        String head = "<head>";
        // The favicon is embedded as a base64 PNG data URI, so the browser needs no separate
        // request to the app's server to show it.
        head = head + "<link href=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAgAAAAIACAYAAAD0eNT6AAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gofFiUfqMJNkQAAFqNJREFUeNrt3cuOHNd5B/CvqnuGnCEpXgJbDhBwIS+y8s4BDCTLcEhzJUCIH8F6hGjjnRfSI0QPoI2h7YhD6g2SrAMIoQVQgaRIFiVeNJfuqTpZkCMzwyHn0peqOuf3AwIEXlDdVafO/19fV/dEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB0r3IIIpqvPkn7Terv62tf/t9G9ez/Rs6L+vzV8bvVpY0PrW4ABSDS03tvxXZzPw5l/e5eG8layGpRr6xUMf7b3yq4ACUXgPT03lsxbe/HJMXupI3DaS/887R2vo7q57eUAIAj1EW8y+3m/nS7jb1pGyk9C/wX/4887ey2kb7bcooBSpsApG/vpGgi9vbbaFsnu9hJwBujqK7cNAkAyL0ApIdbKVLE3k4TqXWXX7q6jjh3afx9dXnjmqMB8HxvzCr4n9z9fXpy9/3JdhOTnSZa4U9EtG1E82NzNT2++76jAZDhBGD/y09SShHTRuzzsrWLo6iu+SgAICJinM1d3td30u7EB/28punWjgPAgSy2xPSt8OckLdEhAMimAKSHW2lnx87O8ZrdNtKju//hSAAM/BmA9MNWmjxtivqZW2Zb7KsrddSXRr+sLt74syMCmAAMMfwf332/2W6FPydfMxExmbYRPzb3HQ3ATdFQN/Ov76Qdn/tzxkV/fq2O6md+Jhgo1yC/BZC+uZN2d/sT/uvXbwuSOdh+sLmU72+miEiN4w24GRpW+H+3lfae/8iPsFcGzmplVMX40uhP1Rsbv3O0AQWg7+H//Vaa/NjNQ3+CP68i4E8GAwrAgHTxYz+CP+8i4E8GA6Ua3LcAlrVTr1+/XQn//ljUudjzIClgAtBv6fnd/6KfEhP6ZU0DRnXE6htjzwIAJgB91aYk/Jn7eWrbiMnj/X9xVAEFoKeqarHZLPzLLAHpeQkAUAD6OgFoF3f/L/xNAtJf7vgb0oAC0Lvw//pOmjaL2Z+FvxKQImJnu430aEsJABSAPtlv2kgL2JqFPy+aPPHzgIAC0CvVAr6sIPxNAQ7zh6UABaBn5n3zL/yVgFeute98DAAoAL3QfHUnNY09meWUgJ0fm0iP7j50NAEFoGOT6Xx//MfdvxJwnN1H+1fT03tvOZqAAtDlC6ydJJZbAlJETH6Y3nckAQUACtO0z75+6kgACoA7Qwbk/peTP8z6b+xN2kjfKgGAAgCD8avfvP3HWf+NFBF7e61vBgBZGjsE5Gr9+u1q1r8c2LYR09020v+WOQmYTE//4wirK+4r6LEqIs7V31eXN645FD239z+baR4/0GL8X655/PngUhdPcqzIMPXOrdRRrVYRK9UH1aWN90wAeqj56k46yx0I9CEIHSvo5wLdm7RR70esjut/TU/vfVpdvPFpiYei17O6vTn/BgBlMv0BDpfUpo3YnbTRPNm/lwr9xk+vC4BdGyUAWGQRmExT7EzaSN/cSembsoqAp3UAKN7Obhs7u22kH8r51o8CgCkAwHO7j5tIT+7+swJg4wegICkipo+bewoAKINAYfabVMRvfygAKAEAh+w+/xXQ9H2+zwQoAABwSIqIyU4T0+0m0sM8S4ACgCkAwBGaNmK/iZjutJEe5VcCFACUAIDX2G9StNttpCd3f68AgBIAFGRvmiIm6d8UAFACgILkuEkoAKAEAMdIEbG73UT6Lp9nAcZOKygBMFTz+HPfJy4BKbL6c5cmAAAMurgvs7y303weBlQAAFAETmiynyJ+bLN4GFABAEAROKGUInanbaRvh/9TwQoAAFkWgUWWgGY6/IcBFAAAlIBTqurhPzOsAACgBJx6CmACAAC9LwHzLgLT/RTpm2E/B6AAAGAacOoJQMR02poAAECJJSA9uvtQAQCAgrRtxP7T5qoCAAAFTQFSPPtTwQoAABSmHnCKKgAAmAKUWF4sAwCUAAUAAFAAACBf97+c/EEBAIDC/Oo3b/9RAQAAFAAAKMEsDwM2bcT2g81B/hiAAgCAEjBDCRjqVwkUAAAokAIAAAoAAKAAAAAKAACgAAAACgAAlCcN9HUrAAAwA78DAAAoAACAAgAAKAAAgAIAACgAAIACAAAoAACAAgAAKAAAgAIAACgAADBf/hgQABTIHwMCAAZjXMKb3H6wmZxqACisAFTOMwDHKO1OceykAkB5PAMAAAXeZCoAADAD3wIAABQAAEABAAAUAABAAQAAFAAAQAEAgP4G6UCTVAEAgBm0KSL9ZWtwvwfU7wLgR/wB6LmUIna2GxMAACjNEO9XFQAAKNDYIXhm/fptHzgAZGr7waY/DKsACHyAkvd8ZaDQAiD4AZQBRcAzAACYCigATjYAckEBcJIBQAEAADeICgAAoAAAAApAr/j8HwBMAACg+BtFBQAATAAAAAUAAFAAAAAFAABQAAAABQAAUAAAAAUAAFAAAAAFAABQAAAABQAAUAAAAAUAAFAAAAAFAABQAABAAQAAFAAAQAEAABQAAEABAAAUAABAAQAAFAAAQAEAABQAAEABAAAUAABAAQAAzmDsEEDeth9spsP/2/r125UjAwoAMKDw7sO/q0CAAgD0NOS7fM2vKgjbDzaT8gAKAAjyAo/FWcsDoACAsC/o2CoEoACAsHf8lQJQAEDoOz8KASgAIPCLP3+KACgAIPidz58KgW8fgAKAgKfQ8//i/68MgAKA4Mf6UAhQAEDgU/r6UQZQAEDoU/C6UgRQAED4YyqgDKAAgLBHGQAFAAQ+1qdigAIAgp+y168igAIAQh9FABQAEPooAtAftUOA8IfFrnnrHhMABD+YCJgIoAAg8KH0a0MhQAFA8HNqiwoP59FkAAUABMaAg7yL12MtnP24KQEoAAh+QZ/de7RWTnc9KQMoAAh/YZ/t8bCGjr++rCMUAIS+sM/+uFlfR19z1hcKAIJf4Bd5XEtffy9OAxQCFAAEv2B3XgpbowfvVQlAAUDwC3vloNCpgRKAAoDgF/wcc55zXdceFEQBQPALfQouA74+iAKA4Bf6nHBd5DwVsPZRABD8cMJ1ktM18WIJUAhQAMhuo7OpsajJQA4fGbz4upUAFADBP/jgt4mx7DV28N37nKYCEBFROwRlBL/wh9nWXg7rzw96YQLgjl/ww4xrcegfDbiuMAHAXRcUWExzmQxiAkAmd/0CHxOB5e8ZrjsFAOHf2QZqEyK3icCQrkcfC5TJRwDCvxcbpo2HHAvB0Na1jwRMAHDBLvVOCUqYDAzlWjUNUAAQ/kIf5nwN+FgABQDBDwVPA4Z2HZMnzwAIf+EPro/X7jm+MmgCgOB/7WbmSX6YvQT0+Vr3sYAJAML/yE3MpgDlTAYwAUDwAwu4tkwCMAEQ/sIfCi0Bfb/OPBdgAoDgBxZ8zfV1bzANMAGggCbtAgcTAdMAEwAWcOH07QLyZL/NVRE0ETjtOrU+FAAyac0uZuvgNK/VelEEfCSgADDgTd+FK+zn/d6sqcVer6YBKABCQPA7z4M5DtZbGdMA51kBQPg7rygFBU4DfCSgANDzOwcEfh+PqfWZRwkwDVAAEP5Cnrkdf+v3+Gv7IHT7so6VAAXAxdnxBekCFPi5nStrejjXuo8E+qPXJ2Dni82UUp4XQRdh44IT/ELPOneuFnN8qohYG9ja80uANsXiN0Thn+c5dV7zDlxm5yOAji/GZVwAwt+G43y7Dg4fB9cCPgLIOJRseEKf46+Nkh9M8xPT8zseQ/wIwAQg00mADQ1Ovk5KLQF9/cogCoALUfALfTpZRyVdR4enIaXe/SsADLYECH6Y/9oSTOTMtwB63MaF/6s3Z+GPtZZHoVayTABw8bjjx0RA+GMCINRdPO74sRaFPyYAFHXh9O33y+G40BzqNSn8FQB6HPIl/XW0F9+r8GeIa3dI16fwx0cAA7rbLyX8YcjreAhruYvXuH79diX8TQDQmAU/2RcBf4QMBQBsQoMshc5RfiXA2B8FAOEv6Ofy33YuT358ug5B4Y8CQGd3QsIivw3yqNfuPL8+gLs438IfBYDONp3SQqHkje9V7/3wSLzUorDsIiD8UQAo4o7DJjecY/W6Y1fC+llGEejqaX+rXQFA+At85nacc11XiyoCPopBAUDoC/3szkOO622e3xow9kcBQPDbyLIuAzn+Lv+sa0/4owAg+G1ipgIDv7ZOux6FPwoAgt+GVXQZyGW9nub5AOGPAoDwt1mR2YSgrz8t7HpSABD+Qp/BrIOhruXXTQN83Q8FAOFvg6KgImDsjwKA4LdBMcMaGeJa9z1/FABsLIKfOawbgeoaUwAQ/jYjTAT8ASvXmwKA8LcRUWrQKQGuNwUAwW8TovDwK7EIuObyVjsEwt9GBCdbg9YhJgAIf8GPiYDnA1AAEPzCH0Ugz/eHAoDgX/hm09efO4WTFoFcHhp0HSoACP+lbjY2HXIIzaGWANefAoDgt+HAHKcCjgZ95VsAwl/4Q+Hr3PVoAoDwt9GAaQAmALjzEP6Q+/p3XZoAkOmG04e7DhvM4iz6/Dp3eU8DnF8FACXA5lJguM/rNTjPs10bXZxn5wwFAIT93F+7cBlO+aBsvV4IO19sppQs+CEHjGOfX+BbA8NdD87F4s5DFRFrAzu+JgCFbcKeRBb4Xb53AeT6xATABKCwMCr1HNjQrYu+rBvH2gRAAUAJEPDKQWFryx6oABzFRwAs9eLKYSMS+ss/ziUG2Lw+FhD+mADQmyAb6vkQ/KYCQ1p/9j0TgOP4JUCbqSA95rUe/J8V05/z4XoV/igAKAGKiiJQ1PUq3FEAUALc8SsCzpW7f87MMwB0HshdnJ+DBxKFR74hmMtDp6e5Zu113e2BngHAncMAisfBf0/457+R5z4hePGaFf6YAJgAmAT07H2h5GICYAKATbKDgPY5MdYCKAAUVAJs9iy7bIICgBLQ4eYs+LFOQAGgoBJgQ0cRAAWAgkqADZx5FgFrCQUAel4CbNaYCoACgEkAWHtwCv4cMKcuAV1sii/+qptNeT6lzXE8XQnwGwIoAAiVDkuAMO/231MaQAFACfA7+gMK+0W+rlLWwYvv0zQABQDIKuAX9V5yKwk+FkABwBTAFKCYoDc5OLoIOMcMlW8BIOAWdFwcm5Mdo6EfJyUYEwBMAhQh5nD8hriWfCSACQA2cHf6FDwZMA3ABACTAIWHOR7nIa0r3xbABACTgMzeUy6fWTsHJgIQEdHri2jni82U5nD52LBtfNaNdWY9scj1VEXE2sDOsQkANrsjXrvN2rlSismdAoAS4C5NEVACUACgzEB1168IgAIABZUAgWHNgQIAhWzInuYvbxrQl3NtzaEAoAS422fJ667r82/t0Td+CIilb4LLfhDKxou7fjABoKAN0R0/hymfoADgrgjhb41TNB8B0GkJWMSmbOOly+AHEwBYUlj35SEvhL8SigIAHZUAEP6gAFBACbDZIvxBAaCgEmDcTy4lFhQAOOEmaqOlT3f/yihD5VsA9LIEHLWJ22TpU/CDAgALLgGCv18B18fz4TN/UADIrAQI/P6/rq7Pk/AHBQAEfseve9mhKPxBAQChX3gZEP6gAIDgL6AMdHEMhT858TVAWHIolvi0+rzfs/AHEwBwpz+wYzFLkPrMHxQAEPoZHZ+TBKzwh/nyEQAI/14ct9cdO+EPJgAg+As4jn0IXuGPCQBw5jtXZi9UHvgDEwBwx+8YC39QAEDoI/zhrHwEAMIf4Y8JACD4hT+YAIDwR/iDAgCCAecYFAAA4Q8KAIDwBwUABAXOKSgAIDBwLqE/fA0QThgcff9WwLzCLddvPwh/UABAmJ3i3/Z1SFAAwBSgwN+nf/G/PdQy4O4fXuYZAOhhkBz8d9av3676FF4Hr2dIgSr8wQQAejkJOPj3DgdV34Prda+vL5MC4Q8KAPQ6QHMLqoP302UREP6gAEBvpgClhVJXzw8IfzieZwBAKGX1/oU/KADQm6ARSn89Dsv8CiOgAECWgWcaIPxBAYAeBZngP105mvVYOdZweh4ChDkE2VFf42M54e24gwkADDbEONvUxHEHBQAorEwJf1AAgMJKgPAHBQDIuAQcFfTCHxQAoLAiIPxBAQAKLAKOAigAAIACAAAoAACAAgAA/H9+ChgysP1gM83r3/KwHSgAQCGh/6p/VxmAfPkIAAbm888/rxcV/keVgXv37tknQAEAuvLZZ5/V2w8205uj/2qW+d/9x7+fNtsPNtNHH31kGgAKALBM2w8209+d/++my9fw9j9daZc1eQAUABD+PQtdJQDXmQLgxEKha9c1BQoAUGjIKgGgAABzDtahhKsSAAoAUGigKgGgAACKC6AAACWFqBKAtasAOMFgfQIKAFBK+CsyoAAACg1YrwqAEw3WJKAAAIoNWKcKwCvZQrD5eH+ACYBNCYC+ZUEVEefPDS9Oe/2Kz63WUfX8xAOv9vHHH1eOArnfCNZ1RPXmrcGt9V4XgPoXt6q6HsYCAF72239Yax0FUADOpHL/gDsQwLU3d+O+v8CUFrsQ1q/fVjHI1uvWt40Q4W8CYEFAhmvuuHK7rPLrGsNerwBYGNCDO/8uSgDY4xWAXi8Qi4SSwl8JQPjPIUTriNW1kQKwCKvn6qU+CKgEUFL4g/Cfzbiuovqbm4O87vr/LYCf3apWRlV2iwbm7ZN/3znz9aw4kFvwL2sfTwNOi0F8BNDFAfaRAEPzzjvv9Ha9upbIca3VdcR4ZbjdeTyIFzmuYr9NnRUBd0gAgv+lbKqrqH5+a7DZMIgCUL15q2q++iTtTVPni0sRACg39H/KpSpiNB52HIyH8kLruoo+/HlAo0xw7cC5lXrQd/8RQ/oaoK0DXmkek6n167crEy444QRgNPz3MJwCcKF+d3VsbwKg47v/1TpibfRLBWBZbevSxoejS6MbqytKAAAd5FBErJ2rY/SLW1V18cafFYDlloBPRxfHN86v1qEGALB0GU2iB/dTwNWlG59WpgAALNnqShWxWt1QADo9C9UHK54HAGBJzq1UUV8cfVBd2vhUAeh0CrDx3uhCHR4KBGAhOXPozr++MPpTdWnjvZze42D/GmB1+WY1ulDH4b8ToBIAMGv4H3zzfHVcxWh99J/VGxu/y+19DvrPAVeXb1bjC/Wzdlb/9aQpAQDMGv4roypGF0bfV5c3fp3je60Hf7Ku3KxGF0fvnlsfxcFzAX4zCICzOMiP8aiK8cU6qssb13J9r3UOb6K6tPFhde1mNVqvY1RbwACc3aiOWLlQR3X5ZtYD5azisrpys1q9OFICADi18aiKtbU6Vi+OorpyM/tPk8e5vaHqys0qPdxKMU0x3W9jv7GoATjBXf96HdXVm8U8RjbO8U1V156dwPRwK9V7bTRNiqa1wAF4OfhHoypG58oK/2wLwEtF4IetNHnaRIqIVhEAKD70qyoipShm3F9cAfipCDw/uenR3Ye7j/ev/vRdQV8XgJevF4eATBd1Ss/Cf/Xy+IPcftQHAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAYDD+D8UlP+0U9gynAAAAAElFTkSuQmCC\" rel=\"icon\" type=\"image/x-icon\" />";
        // The page loads jQuery from an external host. Without network access to that host, $ is
        // undefined and the button click binding fails, while the Enter-key path still works
        // because it uses plain DOM calls.
        head = head + "<script src=\"https://code.jquery.com/jquery-1.9.1.js\"></script>";

        head = head + buildScript();
        head = head + buildStyle();

        head = head + "</head>";

        return head;
    }

    /**
     * Produces one script block with two entry points that both read the psw field and send the
     * same login request. The global pressEnter function is called from the input's onkeypress
     * attribute, and a jQuery click handler covers the button.
     */
    private String buildScript() {
        String scripts = "<script type=\"text/javascript\">\n";
        // Declared at top level so that the inline onkeypress="pressEnter(event)" attribute in
        // buildLoginForm can find it by name.
        scripts += "function pressEnter(e) {\n";
        // Checking both which and keyCode for 13 (Enter) covers browsers that fill in only one of
        // them. Any other key falls through with no request.
        scripts += "if (e.which == 13 || e.keyCode == 13) {\n";
        scripts += "        var password = document.getElementsByName('psw')[0].value;\n";
        scripts += "        var currentUrl = window.location.origin;\n";
        // The password is passed through encodeURIComponent so that reserved characters survive
        // the query string. For example, a b&c becomes ?password=a%20b%26c instead of breaking the
        // parameter at the ampersand.
        scripts += buildLoginRequestScript("currentUrl + \"?password=\" + encodeURIComponent(password)");
        scripts += "}\n";//if enter pressed
        scripts += "}\n";//function

        // The binding waits for document ready because this script sits in the head and runs
        // before the .loginButton element exists. Binding immediately would match nothing.
        scripts += "$(document).ready(function () {\n";
        scripts += "    $('.loginButton').click(function(){\n";
        scripts += "        var password = document.getElementsByName('psw')[0].value;\n";
        scripts += "        var currentUrl = window.location.origin;\n";
        scripts += buildLoginRequestScript("currentUrl + \"?password=\" + encodeURIComponent(password)");
        scripts += "    });\n";
        scripts += "});\n";//document ready
        scripts += "</script>";
        return scripts;
    }

    /**
     * Returns the page's CSS as one style block. Class names here must match those used in
     * buildLoginForm (center, login, loginButton, txt) and the wp class set by the wrong-password
     * script.
     */
    private String buildStyle() {
        String style = "<style>\n";
        style += "body {\n";
        style += "    margin: 0;\n";
        style += "    padding: 0;\n";
        style += "    font-family: \"Lato\", sans-serif;\n";
        style += "    background-color: #f7f5f7;\n";
        style += "}\n";
        style += "img {\n";
        style += "    vertical-align: middle\n";
        style += "}\n";

        // Dark panel that fills its table cell. The white title text in the form depends on this
        // dark background to be visible.
        style += ".login {\n";
        style += "    width: 100%;\n";
        style += "    height: 100%;\n";
        style += "    border: 1px solid #dddddd;   \n";
        style += "    background-color: #434343;\n";
        style += "}\n";

        style += "\n";

        // Centres the table in the viewport. With top and left at 50%, the box's top-left corner
        // lands on the centre, and translate(-50%, -50%) moves it back by half its own size. On a
        // 1000px-wide window, the 30% width is 300px, left is 500px and the shift is -150px, so
        // the box spans 350px to 650px.
        style += ".center {\n";
        style += "    position: absolute;\n";
        style += "    top: 50%;\n";
        style += "    left: 50%;\n";
        style += "    width: 30%;\n";
        style += "    height: 35%;\n";
        style += "    transform: translate(-50%, -50%);\n";
        style += "    border: 1px solid #dddddd;   \n";
        style += "    box-shadow: 0px 1px 5px #cccccc;\n";
        style += "    background-color: #fefefe;\n";
        style += "}\n";

        style += ".loginButton{\n";
        style += "    background: #565656;\n";
        style += "    border: 2px solid #565656;\n";
        style += "    color: #dddddd;\n";
        style += "    margin-top: 10px;\n";
        style += "    margin-bottom: 10px;\n";
        style += "}\n";


        // The hover rule keeps the same background and border and changes only the text colour.
        style += ".loginButton:hover{\n";
        style += "    background: #565656;\n";
        style += "    border: 2px solid #565656;\n";
        // The theme value is appended directly after "#", so it must hold only the hex colour
        // digits, without its own "#".
        style += "    color: #" + Settings.ThemeColors.hoverTextColor + ";\n";
        style += "}\n";

        // Styles both the initially empty #wrongPassword label and every "Wrong password" label
        // the script inserts, because the script sets class "wp" on each new label.
        style += ".wp{\n";
        style += "    color: #f6e2b6;\n";
        style += "    font-family: \"Lato\", sans-serif;\n";
        style += "    font-size: 12px;\n";
        style += "}\n";

        // Fixed 300px width for the password input. Because .center is a percentage width, very
        // narrow windows can make the input wider than the panel.
        style += ".txt {\n";
        style += "    padding-left: 10px;\n";
        style += "    border: none;\n";
        style += "    //border-bottom: 1px solid #dddddd;\n";
        style += "    padding-top: 5px;\n";
        style += "    padding-bottom: 5px;\n";
        style += "    width: 300px;\n";
        style += "}";


        style += "</style>";

        return style;
    }

    /**
     * Wraps the login form in a div of class main. No rule in buildStyle targets main.
     */
    private String buildBody() {
        String body =  "<body>";
        body += "<div class=\"main\">";
        body += buildLoginForm();
        body += "</div>";//main
        body += "</body>";
        return body;
    }

    /**
     * Builds the centred login table. It needs the context field already set, because the button
     * label is read from the app's string resources. Element names and ids here (psw, loginButton,
     * messagePassword, wrongPassword) are the hooks the head scripts look up, so renaming any of
     * them breaks login or the error message.
     */
    private String buildLoginForm() {
        String loginForm = "<table class=\"center\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n";
        loginForm += "    <tr>\n";
        loginForm += "        <td>\n";
        loginForm += "            <div class=\"login\">\n";
        loginForm += "                <br></br>\n";
        // The title lines use white text, readable only against the dark .login background.
        loginForm += "                    <center><font size=\"4\" color=\"#ffffff\"><i>WiFile</i></font></center>\n";
        loginForm += "                    <center><font size=\"3\" color=\"#ffffff\"><i>Explorer</i></font></center>\n";
        // The underscores use the panel's own background colour, so they act as invisible spacers
        // around the logo.
        loginForm += "                    <center><font size=\"2\" color=\"#434343\"><i>___</i></font></center>\n";
        // The logo is an inline base64 PNG data URI, drawn at 64 by 64 pixels whatever its
        // intrinsic size.
        loginForm += "                    <center><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAgAAAAIACAYAAAD0eNT6AAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAA7DAAAOwwHHb6hkAAAAB3RJTUUH4gofFiUfqMJNkQAAFqNJREFUeNrt3cuOHNd5B/CvqnuGnCEpXgJbDhBwIS+y8s4BDCTLcEhzJUCIH8F6hGjjnRfSI0QPoI2h7YhD6g2SrAMIoQVQgaRIFiVeNJfuqTpZkCMzwyHn0peqOuf3AwIEXlDdVafO/19fV/dEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB0r3IIIpqvPkn7Terv62tf/t9G9ez/Rs6L+vzV8bvVpY0PrW4ABSDS03tvxXZzPw5l/e5eG8layGpRr6xUMf7b3yq4ACUXgPT03lsxbe/HJMXupI3DaS/887R2vo7q57eUAIAj1EW8y+3m/nS7jb1pGyk9C/wX/4887ey2kb7bcooBSpsApG/vpGgi9vbbaFsnu9hJwBujqK7cNAkAyL0ApIdbKVLE3k4TqXWXX7q6jjh3afx9dXnjmqMB8HxvzCr4n9z9fXpy9/3JdhOTnSZa4U9EtG1E82NzNT2++76jAZDhBGD/y09SShHTRuzzsrWLo6iu+SgAICJinM1d3td30u7EB/28punWjgPAgSy2xPSt8OckLdEhAMimAKSHW2lnx87O8ZrdNtKju//hSAAM/BmA9MNWmjxtivqZW2Zb7KsrddSXRr+sLt74syMCmAAMMfwf332/2W6FPydfMxExmbYRPzb3HQ3ATdFQN/Ov76Qdn/tzxkV/fq2O6md+Jhgo1yC/BZC+uZN2d/sT/uvXbwuSOdh+sLmU72+miEiN4w24GRpW+H+3lfae/8iPsFcGzmplVMX40uhP1Rsbv3O0AQWg7+H//Vaa/NjNQ3+CP68i4E8GAwrAgHTxYz+CP+8i4E8GA6Ua3LcAlrVTr1+/XQn//ljUudjzIClgAtBv6fnd/6KfEhP6ZU0DRnXE6htjzwIAJgB91aYk/Jn7eWrbiMnj/X9xVAEFoKeqarHZLPzLLAHpeQkAUAD6OgFoF3f/L/xNAtJf7vgb0oAC0Lvw//pOmjaL2Z+FvxKQImJnu430aEsJABSAPtlv2kgL2JqFPy+aPPHzgIAC0CvVAr6sIPxNAQ7zh6UABaBn5n3zL/yVgFeute98DAAoAL3QfHUnNY09meWUgJ0fm0iP7j50NAEFoGOT6Xx//MfdvxJwnN1H+1fT03tvOZqAAtDlC6ydJJZbAlJETH6Y3nckAQUACtO0z75+6kgACoA7Qwbk/peTP8z6b+xN2kjfKgGAAgCD8avfvP3HWf+NFBF7e61vBgBZGjsE5Gr9+u1q1r8c2LYR09020v+WOQmYTE//4wirK+4r6LEqIs7V31eXN645FD239z+baR4/0GL8X655/PngUhdPcqzIMPXOrdRRrVYRK9UH1aWN90wAeqj56k46yx0I9CEIHSvo5wLdm7RR70esjut/TU/vfVpdvPFpiYei17O6vTn/BgBlMv0BDpfUpo3YnbTRPNm/lwr9xk+vC4BdGyUAWGQRmExT7EzaSN/cSembsoqAp3UAKN7Obhs7u22kH8r51o8CgCkAwHO7j5tIT+7+swJg4wegICkipo+bewoAKINAYfabVMRvfygAKAEAh+w+/xXQ9H2+zwQoAABwSIqIyU4T0+0m0sM8S4ACgCkAwBGaNmK/iZjutJEe5VcCFACUAIDX2G9StNttpCd3f68AgBIAFGRvmiIm6d8UAFACgILkuEkoAKAEAMdIEbG73UT6Lp9nAcZOKygBMFTz+HPfJy4BKbL6c5cmAAAMurgvs7y303weBlQAAFAETmiynyJ+bLN4GFABAEAROKGUInanbaRvh/9TwQoAAFkWgUWWgGY6/IcBFAAAlIBTqurhPzOsAACgBJx6CmACAAC9LwHzLgLT/RTpm2E/B6AAAGAacOoJQMR02poAAECJJSA9uvtQAQCAgrRtxP7T5qoCAAAFTQFSPPtTwQoAABSmHnCKKgAAmAKUWF4sAwCUAAUAAFAAACBf97+c/EEBAIDC/Oo3b/9RAQAAFAAAKMEsDwM2bcT2g81B/hiAAgCAEjBDCRjqVwkUAAAokAIAAAoAAKAAAAAKAACgAAAACgAAlCcN9HUrAAAwA78DAAAoAACAAgAAKAAAgAIAACgAAIACAAAoAACAAgAAKAAAgAIAACgAADBf/hgQABTIHwMCAAZjXMKb3H6wmZxqACisAFTOMwDHKO1OceykAkB5PAMAAAXeZCoAADAD3wIAABQAAEABAAAUAABAAQAAFAAAQAEAgP4G6UCTVAEAgBm0KSL9ZWtwvwfU7wLgR/wB6LmUIna2GxMAACjNEO9XFQAAKNDYIXhm/fptHzgAZGr7waY/DKsACHyAkvd8ZaDQAiD4AZQBRcAzAACYCigATjYAckEBcJIBQAEAADeICgAAoAAAAApAr/j8HwBMAACg+BtFBQAATAAAAAUAAFAAAAAFAABQAAAABQAAUAAAAAUAAFAAAAAFAABQAAAABQAAUAAAAAUAAFAAAAAFAABQAABAAQAAFAAAQAEAABQAAEABAAAUAABAAQAAFAAAQAEAABQAAEABAAAUAABAAQAAzmDsEEDeth9spsP/2/r125UjAwoAMKDw7sO/q0CAAgD0NOS7fM2vKgjbDzaT8gAKAAjyAo/FWcsDoACAsC/o2CoEoACAsHf8lQJQAEDoOz8KASgAIPCLP3+KACgAIPidz58KgW8fgAKAgKfQ8//i/68MgAKA4Mf6UAhQAEDgU/r6UQZQAEDoU/C6UgRQAED4YyqgDKAAgLBHGQAFAAQ+1qdigAIAgp+y168igAIAQh9FABQAEPooAtAftUOA8IfFrnnrHhMABD+YCJgIoAAg8KH0a0MhQAFA8HNqiwoP59FkAAUABMaAg7yL12MtnP24KQEoAAh+QZ/de7RWTnc9KQMoAAh/YZ/t8bCGjr++rCMUAIS+sM/+uFlfR19z1hcKAIJf4Bd5XEtffy9OAxQCFAAEv2B3XgpbowfvVQlAAUDwC3vloNCpgRKAAoDgF/wcc55zXdceFEQBQPALfQouA74+iAKA4Bf6nHBd5DwVsPZRABD8cMJ1ktM18WIJUAhQAMhuo7OpsajJQA4fGbz4upUAFADBP/jgt4mx7DV28N37nKYCEBFROwRlBL/wh9nWXg7rzw96YQLgjl/ww4xrcegfDbiuMAHAXRcUWExzmQxiAkAmd/0CHxOB5e8ZrjsFAOHf2QZqEyK3icCQrkcfC5TJRwDCvxcbpo2HHAvB0Na1jwRMAHDBLvVOCUqYDAzlWjUNUAAQ/kIf5nwN+FgABQDBDwVPA4Z2HZMnzwAIf+EPro/X7jm+MmgCgOB/7WbmSX6YvQT0+Vr3sYAJAML/yE3MpgDlTAYwAUDwAwu4tkwCMAEQ/sIfCi0Bfb/OPBdgAoDgBxZ8zfV1bzANMAGggCbtAgcTAdMAEwAWcOH07QLyZL/NVRE0ETjtOrU+FAAyac0uZuvgNK/VelEEfCSgADDgTd+FK+zn/d6sqcVer6YBKABCQPA7z4M5DtZbGdMA51kBQPg7rygFBU4DfCSgANDzOwcEfh+PqfWZRwkwDVAAEP5Cnrkdf+v3+Gv7IHT7so6VAAXAxdnxBekCFPi5nStrejjXuo8E+qPXJ2Dni82UUp4XQRdh44IT/ELPOneuFnN8qohYG9ja80uANsXiN0Thn+c5dV7zDlxm5yOAji/GZVwAwt+G43y7Dg4fB9cCPgLIOJRseEKf46+Nkh9M8xPT8zseQ/wIwAQg00mADQ1Ovk5KLQF9/cogCoALUfALfTpZRyVdR4enIaXe/SsADLYECH6Y/9oSTOTMtwB63MaF/6s3Z+GPtZZHoVayTABw8bjjx0RA+GMCINRdPO74sRaFPyYAFHXh9O33y+G40BzqNSn8FQB6HPIl/XW0F9+r8GeIa3dI16fwx0cAA7rbLyX8YcjreAhruYvXuH79diX8TQDQmAU/2RcBf4QMBQBsQoMshc5RfiXA2B8FAOEv6Ofy33YuT358ug5B4Y8CQGd3QsIivw3yqNfuPL8+gLs438IfBYDONp3SQqHkje9V7/3wSLzUorDsIiD8UQAo4o7DJjecY/W6Y1fC+llGEejqaX+rXQFA+At85nacc11XiyoCPopBAUDoC/3szkOO622e3xow9kcBQPDbyLIuAzn+Lv+sa0/4owAg+G1ipgIDv7ZOux6FPwoAgt+GVXQZyGW9nub5AOGPAoDwt1mR2YSgrz8t7HpSABD+Qp/BrIOhruXXTQN83Q8FAOFvg6KgImDsjwKA4LdBMcMaGeJa9z1/FABsLIKfOawbgeoaUwAQ/jYjTAT8ASvXmwKA8LcRUWrQKQGuNwUAwW8TovDwK7EIuObyVjsEwt9GBCdbg9YhJgAIf8GPiYDnA1AAEPzCH0Ugz/eHAoDgX/hm09efO4WTFoFcHhp0HSoACP+lbjY2HXIIzaGWANefAoDgt+HAHKcCjgZ95VsAwl/4Q+Hr3PVoAoDwt9GAaQAmALjzEP6Q+/p3XZoAkOmG04e7DhvM4iz6/Dp3eU8DnF8FACXA5lJguM/rNTjPs10bXZxn5wwFAIT93F+7cBlO+aBsvV4IO19sppQs+CEHjGOfX+BbA8NdD87F4s5DFRFrAzu+JgCFbcKeRBb4Xb53AeT6xATABKCwMCr1HNjQrYu+rBvH2gRAAUAJEPDKQWFryx6oABzFRwAs9eLKYSMS+ss/ziUG2Lw+FhD+mADQmyAb6vkQ/KYCQ1p/9j0TgOP4JUCbqSA95rUe/J8V05/z4XoV/igAKAGKiiJQ1PUq3FEAUALc8SsCzpW7f87MMwB0HshdnJ+DBxKFR74hmMtDp6e5Zu113e2BngHAncMAisfBf0/457+R5z4hePGaFf6YAJgAmAT07H2h5GICYAKATbKDgPY5MdYCKAAUVAJs9iy7bIICgBLQ4eYs+LFOQAGgoBJgQ0cRAAWAgkqADZx5FgFrCQUAel4CbNaYCoACgEkAWHtwCv4cMKcuAV1sii/+qptNeT6lzXE8XQnwGwIoAAiVDkuAMO/231MaQAFACfA7+gMK+0W+rlLWwYvv0zQABQDIKuAX9V5yKwk+FkABwBTAFKCYoDc5OLoIOMcMlW8BIOAWdFwcm5Mdo6EfJyUYEwBMAhQh5nD8hriWfCSACQA2cHf6FDwZMA3ABACTAIWHOR7nIa0r3xbABACTgMzeUy6fWTsHJgIQEdHri2jni82U5nD52LBtfNaNdWY9scj1VEXE2sDOsQkANrsjXrvN2rlSismdAoAS4C5NEVACUACgzEB1168IgAIABZUAgWHNgQIAhWzInuYvbxrQl3NtzaEAoAS422fJ667r82/t0Td+CIilb4LLfhDKxou7fjABoKAN0R0/hymfoADgrgjhb41TNB8B0GkJWMSmbOOly+AHEwBYUlj35SEvhL8SigIAHZUAEP6gAFBACbDZIvxBAaCgEmDcTy4lFhQAOOEmaqOlT3f/yihD5VsA9LIEHLWJ22TpU/CDAgALLgGCv18B18fz4TN/UADIrAQI/P6/rq7Pk/AHBQAEfseve9mhKPxBAQChX3gZEP6gAIDgL6AMdHEMhT858TVAWHIolvi0+rzfs/AHEwBwpz+wYzFLkPrMHxQAEPoZHZ+TBKzwh/nyEQAI/14ct9cdO+EPJgAg+As4jn0IXuGPCQBw5jtXZi9UHvgDEwBwx+8YC39QAEDoI/zhrHwEAMIf4Y8JACD4hT+YAIDwR/iDAgCCAecYFAAA4Q8KAIDwBwUABAXOKSgAIDBwLqE/fA0QThgcff9WwLzCLddvPwh/UABAmJ3i3/Z1SFAAwBSgwN+nf/G/PdQy4O4fXuYZAOhhkBz8d9av3676FF4Hr2dIgSr8wQQAejkJOPj3DgdV34Prda+vL5MC4Q8KAPQ6QHMLqoP302UREP6gAEBvpgClhVJXzw8IfzieZwBAKGX1/oU/KADQm6ARSn89Dsv8CiOgAECWgWcaIPxBAYAeBZngP105mvVYOdZweh4ChDkE2VFf42M54e24gwkADDbEONvUxHEHBQAorEwJf1AAgMJKgPAHBQDIuAQcFfTCHxQAoLAiIPxBAQAKLAKOAigAAIACAAAoAACAAgAA/H9+ChgysP1gM83r3/KwHSgAQCGh/6p/VxmAfPkIAAbm888/rxcV/keVgXv37tknQAEAuvLZZ5/V2w8205uj/2qW+d/9x7+fNtsPNtNHH31kGgAKALBM2w8209+d/++my9fw9j9daZc1eQAUABD+PQtdJQDXmQLgxEKha9c1BQoAUGjIKgGgAABzDtahhKsSAAoAUGigKgGgAACKC6AAACWFqBKAtasAOMFgfQIKAFBK+CsyoAAACg1YrwqAEw3WJKAAAIoNWKcKwCvZQrD5eH+ACYBNCYC+ZUEVEefPDS9Oe/2Kz63WUfX8xAOv9vHHH1eOArnfCNZ1RPXmrcGt9V4XgPoXt6q6HsYCAF72239Yax0FUADOpHL/gDsQwLU3d+O+v8CUFrsQ1q/fVjHI1uvWt40Q4W8CYEFAhmvuuHK7rPLrGsNerwBYGNCDO/8uSgDY4xWAXi8Qi4SSwl8JQPjPIUTriNW1kQKwCKvn6qU+CKgEUFL4g/Cfzbiuovqbm4O87vr/LYCf3apWRlV2iwbm7ZN/3znz9aw4kFvwL2sfTwNOi0F8BNDFAfaRAEPzzjvv9Ha9upbIca3VdcR4ZbjdeTyIFzmuYr9NnRUBd0gAgv+lbKqrqH5+a7DZMIgCUL15q2q++iTtTVPni0sRACg39H/KpSpiNB52HIyH8kLruoo+/HlAo0xw7cC5lXrQd/8RQ/oaoK0DXmkek6n167crEy444QRgNPz3MJwCcKF+d3VsbwKg47v/1TpibfRLBWBZbevSxoejS6MbqytKAAAd5FBErJ2rY/SLW1V18cafFYDlloBPRxfHN86v1qEGALB0GU2iB/dTwNWlG59WpgAALNnqShWxWt1QADo9C9UHK54HAGBJzq1UUV8cfVBd2vhUAeh0CrDx3uhCHR4KBGAhOXPozr++MPpTdWnjvZze42D/GmB1+WY1ulDH4b8ToBIAMGv4H3zzfHVcxWh99J/VGxu/y+19DvrPAVeXb1bjC/Wzdlb/9aQpAQDMGv4roypGF0bfV5c3fp3je60Hf7Ku3KxGF0fvnlsfxcFzAX4zCICzOMiP8aiK8cU6qssb13J9r3UOb6K6tPFhde1mNVqvY1RbwACc3aiOWLlQR3X5ZtYD5azisrpys1q9OFICADi18aiKtbU6Vi+OorpyM/tPk8e5vaHqys0qPdxKMU0x3W9jv7GoATjBXf96HdXVm8U8RjbO8U1V156dwPRwK9V7bTRNiqa1wAF4OfhHoypG58oK/2wLwEtF4IetNHnaRIqIVhEAKD70qyoipShm3F9cAfipCDw/uenR3Ye7j/ev/vRdQV8XgJevF4eATBd1Ss/Cf/Xy+IPcftQHAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAYDD+D8UlP+0U9gynAAAAAElFTkSuQmCC\" width=\"64\" height=\"64\" /></center>\n";
        loginForm += "                    <center><font size=\"2\" color=\"#434343\"><i>___</i></font></center>\n";
        // Its name psw is what both script paths read via getElementsByName('psw')[0]. The
        // required attribute has no effect here because the page has no form submit and the
        // request is sent by script.
        loginForm += "                    <center><input type=\"password\" class=\"txt\" onkeypress=\"pressEnter(event)\" placeholder=\"Password\" name=\"psw\" required></center>\n";
        // Only the label text comes from resources, so it follows the device language. The click
        // handler finds this button by its loginButton class.
        loginForm += "                    <center><input type=\"button\" class=\"loginButton\" value=\""+ context.getResources().getString(R.string.login) +"\"></center>\n";
        // The label is left unclosed, so the HTML parser closes it at the div end, leaving it as
        // the div's single element child. The wrong-password script's count of 2 relies on this
        // starting count of one.
        loginForm += "                    <center><div id=\"messagePassword\"><label id=\"wrongPassword\" class=\"wp\"></div></center>\n";
        loginForm += "            </div>\n";
        loginForm += "        </td>\n";
        loginForm += "    </tr>\n";
        loginForm += "</table>";

        return loginForm;
    }

    /**
     * Entry point. It stores the Context first, because buildLoginForm reads it, and then joins
     * head and body into one html element. The result is a plain string with no doctype, ready to
     * be written as the HTTP response body.
     */
    String buildPage(Context context) {
        // Must happen before buildBody runs. Moving it after the builders would make
        // buildLoginForm dereference a null context.
        this.context = context;

        String html = "<html>";

        // Head before body keeps the script and style definitions ahead of the elements that use
        // them. The click binding still waits for document ready anyway.
        html = html + buildHead();
        html = html + buildBody();

        html = html + "</html>";
        return html;
    }
}
