// Stand-in for the native (cocos2d-x C++) game behind Plugin.notifySignal: it records each signal it receives,
// in order, and prints it. A Robolectric shadow, named in robolectric.properties.
package host;

import com.syreza.shared.Plugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Plugin.class)
public class NativeSide {
    /** Each signal as its id, a space and its data. */
    public static final List<String> received = new ArrayList<String>();

    @Implementation
    protected static void notifySignal(int id, String data) {
        received.add(id + " " + data);
        System.out.println("native game received: " + id + " " + data);
    }
}
