/*
 * Collects timestamped deployment log entries and a loose parameter map handed to server action
 * listeners. addEntry appends every entry to the log and also holds back those with a non-zero
 * category. deploymentFinished then appends the held entries again after all others, so warnings
 * and errors reappear at the end. getCurrentState returns a copy, so callers can iterate it while
 * entries keep arriving.
 */
package emds.epi.impl.serverstate;

import emds.epi.decl.server.deployment.data.DeploymentInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeploymentManager {

    private List<DeploymentInfo> infoObject = new ArrayList<DeploymentInfo>();

    private List<DeploymentInfo> warnErrObject = new ArrayList<DeploymentInfo>();

    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * SimpleDateFormat keeps internal state between calls, so it is only used through the
     * synchronized getNowAsDateString.
     */
    private DateFormat format = new SimpleDateFormat("HH:mm:ss' 'dd.MM.yyyy");

    private synchronized String getNowAsDateString() {
        return format.format(new Date());
    }

    public void addParameter(String name, Object value) {
        params.put(name, value);
    }

    /**
     * A name that is present returns its stored value even when that value is null, and a value of
     * another type makes the cast throw ClassCastException instead of returning the default.
     */
    public <T> T getParameter(String name, Class<T> reqClass, T defaultValue) {
        if (!params.containsKey(name)) {
            return defaultValue;
        }
        return reqClass.cast(params.get(name));
    }

    public synchronized void addEntry(int category, String serviceName, String message) {
        DeploymentInfo info = new DeploymentInfo();
        info.setDate(getNowAsDateString());
        info.setOriginator(serviceName);
        info.setDescription(message);
        info.setCategory(category);
        infoObject.add(info);
        // non-zero categories are repeated once the deployment is finished
        if (category != 0) {
            warnErrObject.add(info);
        }
    }

    public synchronized void deploymentFinished() {
        infoObject.addAll(warnErrObject);
        warnErrObject.clear();
    }

    public synchronized List<DeploymentInfo> getCurrentState() {
        return new ArrayList<DeploymentInfo>(infoObject);
    }
    
}
