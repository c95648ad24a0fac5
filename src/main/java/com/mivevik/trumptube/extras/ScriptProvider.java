/*
 * Holds one fixed javascript: URL, so loading it into a WebView runs the function inside the
 * current page. The function does nothing when the bridge object is missing. Each reported element
 * is marked with data-vda, so repeated injections do not report it twice.
 */
package com.mivevik.trumptube.extras;

/**
 * The script WebActivity injects into every page: it reports each not yet reported
 * &lt;video&gt; and &lt;audio&gt; element's address (its src, else its first &lt;source&gt;)
 * with the page title to the page's VDAJSInterface object.
 */
public class ScriptProvider {

    /**
     * Blob URLs are skipped because they resolve only inside the page that made them. The bridge
     * methods are looked up by string name, so these names must match the bridge's methods
     * exactly, spelling included.
     */
    private static final String SCRIPT = "javascript:(function(){"
            + "var b=window.VDAJSInterface;if(!b)return;"
            + "var t=document.title;"
            + "function scan(tag,srcMethod,sourcesMethod){"
            + "var els=document.getElementsByTagName(tag);"
            + "for(var i=0;i<els.length;i++){"
            + "var e=els[i];if(e.getAttribute('data-vda'))continue;"
            + "var s=e.getAttribute('src')?e.src:'';"
            + "if(s&&s.indexOf('blob:')!=0){e.setAttribute('data-vda','1');b[srcMethod](s,t);continue;}"
            + "var ss=e.getElementsByTagName('source');"
            + "for(var j=0;j<ss.length;j++){"
            + "if(ss[j].src&&ss[j].src.indexOf('blob:')!=0){e.setAttribute('data-vda','1');b[sourcesMethod](ss[j].src,t);break;}"
            + "}}}"
            + "scan('video','onVideoSrcItercept','onVideoSourcesItercept');"
            + "scan('audio','onAudioSrcItercept','onAudioSourcesItercept');"
            + "})()";

    public static String getScript() {
        return SCRIPT;
    }
}
