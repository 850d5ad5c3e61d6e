// Stand-in for the Matter nodes behind the SDK (no radio): their attributes, events and subscriptions, held in memory.
package chip.devicecontroller;

import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.EventState;
import chip.devicecontroller.model.NodeState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tests and local daemons give the nodes their attributes and events here; the controller and the
 * cluster classes read, command and subscribe to them. Every callback runs on one thread, as the
 * SDK's does.
 */
public final class NodeStore {
  static final int FAILURE = 0x01;
  static final int UNSUPPORTED_ENDPOINT = 0x7F;
  static final int UNSUPPORTED_ATTRIBUTE = 0x86;
  static final int CONSTRAINT_ERROR = 0x87;
  static final int NOT_FOUND = 0x8B;
  static final int TIMEOUT = 0x94;
  static final int UNSUPPORTED_CLUSTER = 0xC3;
  static final int NEEDS_TIMED_INTERACTION = 0xC6;
  private static final int RESUBSCRIBE_INTERVAL_MS = 5000;

  /** An interaction-model status other than success. */
  public static final class StatusException extends Exception {
    public final int status;

    StatusException(int status, String message) {
      super(String.format("IM status 0x%02X: %s", status, message));
      this.status = status;
    }
  }

  private static final class Node {
    boolean online = true;
    final TreeMap<Integer, TreeMap<Long, TreeMap<Long, Object>>> attributes = new TreeMap<>();
    final TreeMap<Integer, TreeMap<Long, TreeMap<Long, ArrayList<EventState>>>> events = new TreeMap<>();
  }

  static final class Subscription {
    final long id;
    final Object owner;
    final long nodeId;
    final List<ChipAttributePath> attributePaths;
    final List<ChipEventPath> eventPaths;
    final SubscriptionEstablishedCallback established;
    final ResubscriptionAttemptCallback resubscription;
    final ReportCallback report;
    boolean live;

    Subscription(long id, Object owner, long nodeId, List<ChipAttributePath> attributePaths,
        List<ChipEventPath> eventPaths, SubscriptionEstablishedCallback established,
        ResubscriptionAttemptCallback resubscription, ReportCallback report) {
      this.id = id;
      this.owner = owner;
      this.nodeId = nodeId;
      this.attributePaths = attributePaths;
      this.eventPaths = eventPaths;
      this.established = established;
      this.resubscription = resubscription;
      this.report = report;
    }
  }

  private static final ScheduledExecutorService LOOP = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "chip-stand-in");
    t.setDaemon(true);
    return t;
  });
  private static final Map<Long, Node> nodes = new HashMap<>();
  private static final Map<Long, Long> pointers = new HashMap<>();
  private static final List<Subscription> subscriptions = new ArrayList<>();
  private static long nextPointer = 0x1000;
  private static long nextSubscriptionId = 1;
  private static long nextEventNumber = 1;

  private NodeStore() {}

  /** Sets one attribute of a node (creating node, endpoint and cluster as needed) and reports it. */
  public static void putAttribute(long nodeId, int endpoint, long clusterId, long attributeId, Object value) {
    synchronized (NodeStore.class) {
      nodes.computeIfAbsent(nodeId, k -> new Node()).attributes
          .computeIfAbsent(endpoint, k -> new TreeMap<>())
          .computeIfAbsent(clusterId, k -> new TreeMap<>())
          .put(attributeId, value);
    }
    reportAttribute(nodeId, endpoint, clusterId, attributeId, value);
  }

  /** Records an event on a node, stamped now, and reports it to the subscriptions that ask for it. */
  public static void addEvent(long nodeId, int endpoint, long clusterId, long eventId, Object value) {
    EventState event;
    List<Subscription> targets = new ArrayList<>();
    synchronized (NodeStore.class) {
      Node node = nodes.computeIfAbsent(nodeId, k -> new Node());
      event = new EventState(nextEventNumber++, System.currentTimeMillis(), value);
      node.events.computeIfAbsent(endpoint, k -> new TreeMap<>())
          .computeIfAbsent(clusterId, k -> new TreeMap<>())
          .computeIfAbsent(eventId, k -> new ArrayList<>())
          .add(event);
      for (Subscription s : subscriptions) {
        if (s.live && s.nodeId == nodeId && node.online && wantsEvent(s, endpoint, clusterId, eventId)) {
          targets.add(s);
        }
      }
    }
    for (Subscription s : targets) {
      ArrayList<EventState> list = new ArrayList<>();
      list.add(event);
      Map<Long, ArrayList<EventState>> events = new HashMap<>();
      events.put(eventId, list);
      post(() -> s.report.onReport(single(endpoint, clusterId, new HashMap<>(), events)));
    }
  }

  /** Takes a node off the network or back: reads and connections fail, subscriptions retry until it is back. */
  public static void setOnline(long nodeId, boolean online) {
    List<Subscription> targets = new ArrayList<>();
    synchronized (NodeStore.class) {
      Node node = nodes.get(nodeId);
      if (node == null || node.online == online) {
        return;
      }
      node.online = online;
      for (Subscription s : subscriptions) {
        if (s.nodeId == nodeId) {
          s.live = online;
          targets.add(s);
        }
      }
    }
    for (Subscription s : targets) {
      if (online) {
        post(() -> prime(s));
      } else {
        // Called once per outage with a fixed interval; the SDK calls it before every retry, with
        // a growing interval.
        post(() -> s.resubscription.onResubscriptionAttempt((long) TIMEOUT, (long) RESUBSCRIBE_INTERVAL_MS));
      }
    }
  }

  /** Removes a node from the fabric: its pointers and subscriptions go with it. */
  public static synchronized void removeNode(long nodeId) {
    nodes.remove(nodeId);
    pointers.values().removeIf(n -> n == nodeId);
    subscriptions.removeIf(s -> s.nodeId == nodeId);
  }

  static void post(Runnable task) {
    LOOP.execute(guarded(task));
  }

  static void schedule(Runnable task, long delayMs) {
    LOOP.schedule(guarded(task), delayMs, TimeUnit.MILLISECONDS);
  }

  private static Runnable guarded(Runnable task) {
    return () -> {
      try {
        task.run();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    };
  }

  static synchronized boolean hasNode(long nodeId) {
    return nodes.containsKey(nodeId);
  }

  static synchronized long connect(long nodeId) throws StatusException {
    Node node = nodes.get(nodeId);
    if (node == null) {
      throw new StatusException(NOT_FOUND, "node " + Long.toHexString(nodeId) + " is not on this fabric");
    }
    if (!node.online) {
      throw new StatusException(TIMEOUT, "node " + Long.toHexString(nodeId) + " does not answer");
    }
    long pointer = nextPointer++;
    pointers.put(pointer, nodeId);
    return pointer;
  }

  static synchronized void release(long devicePtr) {
    pointers.remove(devicePtr);
  }

  static synchronized long nodeOf(long devicePtr) throws StatusException {
    Long nodeId = pointers.get(devicePtr);
    if (nodeId == null || !nodes.containsKey(nodeId)) {
      throw new StatusException(FAILURE, "no connected device at pointer " + devicePtr);
    }
    if (!nodes.get(nodeId).online) {
      throw new StatusException(TIMEOUT, "node " + Long.toHexString(nodeId) + " does not answer");
    }
    return nodeId;
  }

  private static TreeMap<Long, Object> cluster(long devicePtr, int endpoint, long clusterId) throws StatusException {
    Node node = nodes.get(nodeOf(devicePtr));
    TreeMap<Long, TreeMap<Long, Object>> clusters = node.attributes.get(endpoint);
    if (clusters == null) {
      throw new StatusException(UNSUPPORTED_ENDPOINT, "endpoint " + endpoint);
    }
    TreeMap<Long, Object> attributes = clusters.get(clusterId);
    if (attributes == null) {
      throw new StatusException(UNSUPPORTED_CLUSTER, "cluster 0x" + Long.toHexString(clusterId) + " on endpoint " + endpoint);
    }
    return attributes;
  }

  static synchronized void requireCluster(long devicePtr, int endpoint, long clusterId) throws StatusException {
    cluster(devicePtr, endpoint, clusterId);
  }

  static synchronized boolean has(long devicePtr, int endpoint, long clusterId, long attributeId) {
    try {
      return cluster(devicePtr, endpoint, clusterId).containsKey(attributeId);
    } catch (StatusException e) {
      return false;
    }
  }

  static synchronized Object read(long devicePtr, int endpoint, long clusterId, long attributeId) throws StatusException {
    TreeMap<Long, Object> attributes = cluster(devicePtr, endpoint, clusterId);
    if (!attributes.containsKey(attributeId)) {
      throw new StatusException(UNSUPPORTED_ATTRIBUTE, "attribute 0x" + Long.toHexString(attributeId)
          + " of cluster 0x" + Long.toHexString(clusterId) + " on endpoint " + endpoint);
    }
    return attributes.get(attributeId);
  }

  /** A device-side change made by a command: the cluster must exist on the node. */
  static void write(long devicePtr, int endpoint, long clusterId, long attributeId, Object value) throws StatusException {
    long nodeId;
    synchronized (NodeStore.class) {
      nodeId = nodeOf(devicePtr);
      cluster(devicePtr, endpoint, clusterId).put(attributeId, value);
    }
    reportAttribute(nodeId, endpoint, clusterId, attributeId, value);
  }

  private static void reportAttribute(long nodeId, int endpoint, long clusterId, long attributeId, Object value) {
    List<Subscription> targets = new ArrayList<>();
    synchronized (NodeStore.class) {
      Node node = nodes.get(nodeId);
      for (Subscription s : subscriptions) {
        if (s.live && s.nodeId == nodeId && node != null && node.online && wantsAttribute(s, endpoint, clusterId, attributeId)) {
          targets.add(s);
        }
      }
    }
    for (Subscription s : targets) {
      Map<Long, AttributeState> attributes = new HashMap<>();
      attributes.put(attributeId, new AttributeState(value));
      post(() -> s.report.onReport(single(endpoint, clusterId, attributes, new HashMap<>())));
    }
  }

  private static NodeState single(int endpoint, long clusterId, Map<Long, AttributeState> attributes,
      Map<Long, ArrayList<EventState>> events) {
    Map<Long, ClusterState> clusters = new HashMap<>();
    clusters.put(clusterId, new ClusterState(attributes, events));
    Map<Integer, EndpointState> endpoints = new HashMap<>();
    endpoints.put(endpoint, new EndpointState(clusters));
    return new NodeState(endpoints);
  }

  private static boolean wantsAttribute(Subscription s, int endpoint, long clusterId, long attributeId) {
    for (ChipAttributePath path : s.attributePaths) {
      if (path.matches(endpoint, clusterId, attributeId)) {
        return true;
      }
    }
    return false;
  }

  private static boolean wantsEvent(Subscription s, int endpoint, long clusterId, long eventId) {
    for (ChipEventPath path : s.eventPaths) {
      if (path.matches(endpoint, clusterId, eventId)) {
        return true;
      }
    }
    return false;
  }

  /** Starts a subscription; the priming report and the established callback follow on the SDK thread. */
  static long subscribe(Object owner, long devicePtr, List<ChipAttributePath> attributePaths,
      List<ChipEventPath> eventPaths, boolean keepSubscriptions, SubscriptionEstablishedCallback established,
      ResubscriptionAttemptCallback resubscription, ReportCallback report) throws StatusException {
    Subscription s;
    synchronized (NodeStore.class) {
      long nodeId = nodeOf(devicePtr);
      if (!keepSubscriptions) {
        subscriptions.removeIf(old -> old.owner == owner && old.nodeId == nodeId);
      }
      s = new Subscription(nextSubscriptionId++, owner, nodeId,
          attributePaths == null ? new ArrayList<>() : attributePaths,
          eventPaths == null ? new ArrayList<>() : eventPaths, established, resubscription, report);
      s.live = true;
      subscriptions.add(s);
    }
    post(() -> prime(s));
    return s.id;
  }

  private static void prime(Subscription s) {
    Map<Integer, EndpointState> endpoints = new TreeMap<>();
    synchronized (NodeStore.class) {
      Node node = nodes.get(s.nodeId);
      if (node == null || !s.live || !subscriptions.contains(s)) {
        return;
      }
      for (Map.Entry<Integer, TreeMap<Long, TreeMap<Long, Object>>> ep : node.attributes.entrySet()) {
        for (Map.Entry<Long, TreeMap<Long, Object>> cl : ep.getValue().entrySet()) {
          for (Map.Entry<Long, Object> at : cl.getValue().entrySet()) {
            if (wantsAttribute(s, ep.getKey(), cl.getKey(), at.getKey())) {
              clusterState(endpoints, ep.getKey(), cl.getKey()).getAttributeStates()
                  .put(at.getKey(), new AttributeState(at.getValue()));
            }
          }
        }
      }
      for (Map.Entry<Integer, TreeMap<Long, TreeMap<Long, ArrayList<EventState>>>> ep : node.events.entrySet()) {
        for (Map.Entry<Long, TreeMap<Long, ArrayList<EventState>>> cl : ep.getValue().entrySet()) {
          for (Map.Entry<Long, ArrayList<EventState>> ev : cl.getValue().entrySet()) {
            if (wantsEvent(s, ep.getKey(), cl.getKey(), ev.getKey())) {
              clusterState(endpoints, ep.getKey(), cl.getKey()).getEventStates()
                  .put(ev.getKey(), new ArrayList<>(ev.getValue()));
            }
          }
        }
      }
    }
    try {
      s.report.onReport(new NodeState(endpoints));
    } finally {
      s.established.onSubscriptionEstablished(s.id);
    }
  }

  private static ClusterState clusterState(Map<Integer, EndpointState> endpoints, int endpoint, long clusterId) {
    return endpoints.computeIfAbsent(endpoint, k -> new EndpointState(new TreeMap<>())).getClusterStates()
        .computeIfAbsent(clusterId, k -> new ClusterState(new TreeMap<>(), new TreeMap<>()));
  }

  static synchronized void unsubscribe(Object owner, Long nodeId) {
    Iterator<Subscription> it = subscriptions.iterator();
    while (it.hasNext()) {
      Subscription s = it.next();
      if ((s.owner == owner || s.owner == null) && (nodeId == null || s.nodeId == nodeId)) {
        it.remove();
      }
    }
  }
}
