// Stand-in for DSBridge (wendu.dsbridge): the X5 WebView with a JavaScript bridge. Pages call
// `_dsbridge.call(method, argJson)`, where method is "name" or "namespace.name" and argJson is
// {"data": <argument>, "_dscbstub": <name of a JS callback>}. The call reaches the @JavascriptInterface
// method of that name on the object added with addJavascriptObject: a method (Object, CompletionHandler)
// answers later through window[<callback>](<result>), a method (Object) answers at once with
// {"code":0,"data":<result>}; an unknown method gives {"code":-1}. Native calls the page's functions
// window[<name>] with callHandler; the page's answer comes through the engine's evaluateJavascript.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
    }

    /** The methods of object are called from JavaScript as "namespace.method" (just "method" for null). */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /** Tells existCallback whether the page has a function of that name. */
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        evaluateJavascript("typeof window[" + JSONObject.quote(handlerName) + "]==='function'",
                value -> existCallback.onValue("true".equals(value)));
    }

    /** Calls the page's function window[method] with args. */
    public void callHandler(String method, Object[] args) {
        JSONArray list = new JSONArray();
        if (args != null) for (Object arg : args) list.put(arg == null ? JSONObject.NULL : arg);
        final String script = "try{window[" + JSONObject.quote(method) + "].apply(null," + list + ");}catch(e){}";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private String call(String methodName, String argStr) {
        String namespace = "";
        String name = methodName;
        int dot = methodName.lastIndexOf('.');
        if (dot >= 0) {
            namespace = methodName.substring(0, dot);
            name = methodName.substring(dot + 1);
        }
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            Object jsb = javaScriptNamespaceInterfaces.get(namespace);
            if (jsb == null) return error.toString();
            JSONObject args = argStr == null || argStr.isEmpty() ? new JSONObject() : new JSONObject(argStr);
            Object data = args.opt("data");
            if (data == JSONObject.NULL) data = null;
            final String callback = args.optString("_dscbstub", null);
            Method async = find(jsb, name, true);
            if (async != null && callback != null) {
                async.invoke(jsb, data, (CompletionHandler<Object>) retValue -> answer(callback, retValue));
                JSONObject ok = new JSONObject();
                ok.put("code", 0);
                return ok.toString();
            }
            Method sync = find(jsb, name, false);
            if (sync == null) return error.toString();
            Object ret = sync.invoke(jsb, data);
            JSONObject ok = new JSONObject();
            ok.put("code", 0);
            ok.put("data", ret == null ? JSONObject.NULL : ret);
            return ok.toString();
        } catch (Exception e) {
            return error.toString();
        }
    }

    private static Method find(Object jsb, String name, boolean async) {
        for (Method m : jsb.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getAnnotation(JavascriptInterface.class) == null) continue;
            Class<?>[] p = m.getParameterTypes();
            if (async && p.length == 2 && p[1] == CompletionHandler.class) return m;
            if (!async && p.length == 1) return m;
        }
        return null;
    }

    /** Calls the page's callback with the result, on the main thread. */
    private void answer(String callback, Object retValue) {
        String value;
        try {
            value = retValue == null ? "null"
                    : retValue instanceof JSONObject || retValue instanceof JSONArray || retValue instanceof Number || retValue instanceof Boolean
                    ? retValue.toString() : JSONObject.quote(retValue.toString());
        } catch (Exception e) {
            value = "null";
        }
        final String script = "try{window['" + callback + "'](" + value + ");delete window['" + callback + "'];}catch(e){}";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }
}
