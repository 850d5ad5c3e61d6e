package ck.javax.jmdns.impl;

import ck.javax.jmdns.JmDNS;
import ck.javax.jmdns.NetworkTopologyEvent;
import ck.javax.jmdns.NetworkTopologyListener;

import java.net.InetAddress;

/**
 * This Event is sent when network topology chages, for example if you plug or unplug a network wire,
 * an IPv4 address is removed.
 */
public class NetworkTopologyEventImpl extends NetworkTopologyEvent implements Cloneable {

    private static final long serialVersionUID = 1445606146153550463L;
    
    private final InetAddress _inetAddress;

    /**
     * Constructs a NetworkTopologyEvent
     */
    public NetworkTopologyEventImpl(JmDNS source, InetAddress inetAddress) {
        super(source);
        _inetAddress = inetAddress;
    }

    /**
     * Constructs a NetworkTopologyEvent
     */
    NetworkTopologyEventImpl(NetworkTopologyListener source, InetAddress inetAddress) {
        super(source);
        _inetAddress = inetAddress;
    }

    /**
     * Returns the jmdns in which the change occured.
     * 
     * @return JmDNS
     */
    @Override
    public JmDNS getDNS() {
        // Null when the event was built with a listener as its source, since only a JmDNS source
        // is returned here.
        return (getSource() instanceof JmDNS ? (JmDNS) getSource() : null);
    }

    /**
     * Returns the IP address concerned by the change.
     * 
     * @return InetAddress
     */
    @Override
    public InetAddress getInetAddress() {
        return _inetAddress;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        // The identity hash, not a field hash, tells two events with the same address apart in
        // logs.
        buf.append('[').append(this.getClass().getSimpleName()).append('@').append(System.identityHashCode(this)).append(
                "\n\tinetAddress: '").append(this.getInetAddress()).append("']");
        return buf.toString();
    }

    @Override
    public NetworkTopologyEventImpl clone() throws CloneNotSupportedException {
        // Rebuilt from getDNS(), so a clone of a listener-sourced event gets a null source, which
        // the EventObject constructor rejects with IllegalArgumentException.
        return new NetworkTopologyEventImpl(getDNS(), getInetAddress());
    }

}
