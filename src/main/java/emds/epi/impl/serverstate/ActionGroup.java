/*
 * Keeps, for one named group, each action name's listeners in the order they were added. An action
 * gets its list on its first addListener call, so getServerAction returns null for any action
 * never added; hasServerAction lets callers check first.
 */
package emds.epi.impl.serverstate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionGroup {

    private String group;

    Map<String, List<ServerActionListener>> actionMap;

    public ActionGroup(String group) {
        actionMap = new HashMap<String, List<ServerActionListener>>();
        this.group = group;
    }

    public void addListener(String action, ServerActionListener listener) {
        if (!actionMap.containsKey(action)) {
            actionMap.put(action, new ArrayList<ServerActionListener>());
        }
        getServerAction(action).add(listener);
    }

    public String getGroup() {
        return group;
    }

    public List<ServerActionListener> getServerAction(String action) {
        return actionMap.get(action);
    }

    public boolean hasServerAction(String action) {
        return actionMap.containsKey(action);
    }
}
