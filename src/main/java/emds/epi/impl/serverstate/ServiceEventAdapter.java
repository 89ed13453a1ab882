/*
 * Listener type made from the configured adapter class; initialize receives the listener element's
 * service attribute.
 */
package emds.epi.impl.serverstate;

public interface ServiceEventAdapter extends ServerActionListener {

    public void initialize(String service);
}
