/*
 * Fans out frame-data callbacks from QHVCNetGodSees to listeners registered per session id.
 * Listeners live in a static concurrent map of copy-on-write sets, so adding, removing and
 * dispatching can happen on different threads without explicit locking. addListener creates a
 * session's set on first use, removeListener leaves an emptied set in place, and clear drops every
 * session at once. onGodSeesReceiveFrameData looks up the sending session and forwards all
 * arguments unchanged to each of its listeners.
 */
package flutter.player.bridge;

import com.qihoo.videocloud.api.QHVCNetGodSees;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听者注册表
 */
public final class GodSeesRegistry implements QHVCNetGodSees.OnGodSeesReceiveFrameDataListener {

    public static final GodSeesRegistry INSTANCE = new GodSeesRegistry();

    private static final ConcurrentHashMap<String, CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener>>
            listenersBySession = new ConcurrentHashMap<String, CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener>>();

    private GodSeesRegistry() {
    }

    public final void clear() {
        listenersBySession.clear();
    }

    public final void addListener(String sessionId,
                                  QHVCNetGodSees.OnGodSeesReceiveFrameDataListener listener) {
        ConcurrentMap<String, CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener>> listeners = listenersBySession;

        CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener> list = listeners.get(sessionId);
        if (list == null) {
            list = new CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener>();
            // putIfAbsent settles a race with another thread adding the first listener for the
            // same session: whichever set got in first is reused, so neither listener is lost.
            CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener> oldList = listeners.putIfAbsent(sessionId, list);
            if (oldList != null) {
                list = oldList;
            }
        }

        // The set ignores a listener that is already registered for this session, so adding it
        // twice still delivers each frame to it once.
        list.add(listener);
    }

    public final void removeListener(String sessionId,
                                     QHVCNetGodSees.OnGodSeesReceiveFrameDataListener listener) {
        CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener> list = listenersBySession.get(sessionId);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void onGodSeesReceiveFrameData(String sessionId, int type, long size, int length, long timestamp, long currentPts, int channel, long callId) {
        // A null session id is dropped before the lookup, because ConcurrentHashMap.get throws on
        // a null key.
        if (null == sessionId) {
            return;
        }

        CopyOnWriteArraySet<QHVCNetGodSees.OnGodSeesReceiveFrameDataListener> listeners = listenersBySession.get(sessionId);
        if (null != listeners) {
            // Iteration runs over a snapshot of the set, so listeners added or removed during
            // dispatch only take effect from the next frame.
            for (QHVCNetGodSees.OnGodSeesReceiveFrameDataListener listener : listeners) {
                listener.onGodSeesReceiveFrameData(sessionId, type, size, length, timestamp, currentPts, channel, callId);
            }
        }
    }

}
