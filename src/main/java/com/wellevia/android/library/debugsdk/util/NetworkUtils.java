/*
 * Classifies the device's active network as Wi-Fi, mobile or none, decides whether it is usable,
 * and reports type changes to registered listeners. Queries go through ConnectivityManager, using
 * NetworkInfo before Android M and NetworkCapabilities from M on. addNetworkListener puts the
 * listener in a process-wide ConnectivityReceiver and registers that receiver for connectivity
 * broadcasts. Each broadcast re-runs getNetworkType and notifies only when the type differs from
 * the last one seen and the last notified connected change is at least three seconds old.
 * NetworkCallbackImpl keeps the same kind of listener list and last type for ConnectivityManager
 * callbacks, and both stamp SdkConfig.SdkAppContext.lastNetworkChangeTime.
 */
package com.wellevia.android.library.debugsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;

import com.wellevia.android.library.debugsdk.util.DebugSdkCore.InternalLog;
import com.wellevia.android.library.debugsdk.util.DebugSdkCore.SdkConfig;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

    /**
     * The label is what toString returns, so log lines show "WIFI", "Mobile" or "NO network".
     */
    public static enum NetworkType {
        NETWORK_WIFI("WIFI"), NETWORK_Mobile("Mobile"), NETWORK_NO("NO network");

        private String label;

        NetworkType(String str) {
            this.label = str;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Falls back to NETWORK_NO when the service, the active network or its capabilities are
     * missing, or when the transport is neither cellular nor Wi-Fi. Cellular is tested first, so a
     * network reporting both transports counts as mobile.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                                                  .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetworkType.NETWORK_NO;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return NetworkType.NETWORK_NO;
            }
            // Before M the type must match and isAvailable must be true; an unavailable network or
            // another type such as ethernet falls through to NETWORK_NO.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isAvailable()) {
                return NetworkType.NETWORK_Mobile;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                       && networkInfo.isAvailable()) {
                return NetworkType.NETWORK_WIFI;
            }
        } else {
            try {
                // checkSelfPermission exists only from M on, which is why the check sits in this
                // branch alone; without the permission the method returns before querying the
                // active network.
                if (context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    return NetworkType.NETWORK_WIFI;
                }

                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return NetworkType.NETWORK_NO;
                }
                NetworkCapabilities networkCapabilities = connectivityManager
                                                          .getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    return NetworkType.NETWORK_NO;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return NetworkType.NETWORK_Mobile;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkType.NETWORK_WIFI;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return NetworkType.NETWORK_NO;
    }


    /**
     * 判定网络是否可用：网络已验证或上下行带宽均不低于 128kbps 时返回 true
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only a concrete negative answer gives false: no active network, no capabilities, or an
        // unvalidated link below the bandwidth limit. A missing service, a missing permission or a
        // thrown error all count as available. For example, an unvalidated link with 200 kbps up
        // and 100 kbps down returns false, since 100 < 128.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            // Before M only isAvailable decides; validation and bandwidth are not consulted.
            if (networkInfo.isAvailable()) {
                return true;
            }
        } else {
            try {
                if (context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }

                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities networkCapabilities = connectivityManager
                                                          .getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    return false;
                }
                boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                int upstreamKbps = networkCapabilities.getLinkUpstreamBandwidthKbps();
                int downstreamKbps = networkCapabilities.getLinkDownstreamBandwidthKbps();
                if (validated || (upstreamKbps >= 128 && downstreamKbps >= 128)) {
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkType networkType);
    }

    /**
     * Also drops every listener, so callers must add theirs again after a later register.
     */
    public static void unregisterNetworkListener(Context context) {
        ConnectivityReceiver.getInstance().unregister(context);
    }

    /**
     * 广播方式处理
     */
    public static void addNetworkListener(Context context, NetworkListener networkListener) {
        // Duplicate listeners are ignored, and register does nothing when already registered, so
        // several callers share one receiver.
        ConnectivityReceiver.getInstance().addListener(networkListener);
        ConnectivityReceiver.getInstance().register(context);
    }


    private static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        private ConnectivityManager connectivityManager;
        private List<NetworkListener> listeners;
        /**
         * Tracks whether this callback is currently registered with ConnectivityManager; register
         * and unregister both check it first.
         */
        private boolean registered = false;

        private static NetworkCallbackImpl instance;
        private NetworkType lastNetworkType;

        public static NetworkCallbackImpl getInstance() {
            if (instance == null) {
                instance = new NetworkCallbackImpl();
            }
            return instance;
        }

        /**
         * If the service cannot be obtained here, the method returns before the listener list is
         * cleared.
         */
        public void unregister(Context context) {
            InternalLog.log("NetworkCallbackImp.unRegister");
            if (registered) {
                try {
                    if (connectivityManager == null) {
                        connectivityManager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                    }
                    if (connectivityManager == null) {
                        return;
                    }
                    connectivityManager.unregisterNetworkCallback(this);
                    registered = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listeners != null) {
                listeners.clear();
                listeners = null;
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            InternalLog.log("NetworkCallbackImp.onAvailable");
            // Only the timestamp changes here and in onLost; listeners hear about type changes
            // solely through onCapabilitiesChanged.
            SdkConfig.SdkAppContext.lastNetworkChangeTime = DeviceUtil.getCurrentTime();
        }

        /**
         * Called when the network corresponding to this request changes capabilities but still
         * satisfies the requested {@link NetworkRequest}.
         *
         * @param capabilities The new {@link NetworkCapabilities} for this network.
         */
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            if (capabilities == null) {
                return;
            }
            // Only a validated network counts as mobile or Wi-Fi, so a Wi-Fi network lacking
            // NET_CAPABILITY_VALIDATED is reported as NETWORK_NO.
            NetworkType newType = NetworkType.NETWORK_NO;
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    newType = NetworkType.NETWORK_Mobile;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    newType = NetworkType.NETWORK_WIFI;
                }
            }
            InternalLog.log("NetworkCallbackImp.onCapabilitiesChanged-" + newType.label);
            // The first callback only seeds the last type, so listeners are told about later
            // changes, never the starting state.
            if (lastNetworkType == null) {
                lastNetworkType = newType;
            }
            if (lastNetworkType == newType) {
                return;
            }
            lastNetworkType = newType;
            notifyListeners(newType);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            InternalLog.log("NetworkCallbackImp.onLost");
            SdkConfig.SdkAppContext.lastNetworkChangeTime = DeviceUtil.getCurrentTime();
        }

        public void addListener(NetworkListener networkListener) {
            if (listeners == null) {
                listeners = new ArrayList<NetworkListener>();
            }
            if (!listeners.contains(networkListener)) {
                listeners.add(networkListener);
            }
        }

        public boolean register(Context context) {
            InternalLog.log("NetworkCallbackImp.register");
            if (registered) {
                return true;
            }
            try {
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                if (connectivityManager == null) {
                    return false;
                }
                // From N on the callback follows the system default network; earlier releases
                // request any network with a Wi-Fi or cellular transport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.registerDefaultNetworkCallback(this);
                } else {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                    NetworkRequest networkRequest = builder.build();
                    connectivityManager.registerNetworkCallback(networkRequest, this);
                }
                // Set only when registration throws nothing, so a failure returns false and the
                // next call tries again.
                registered = true;
                InternalLog.log("NetworkCallbackImp.register success");
            } catch (Exception e) {
                InternalLog.log("NetworkCallbackImp.register failed");
                e.printStackTrace();
            }
            return registered;
        }


        private void notifyListeners(NetworkType newType) {
            if (listeners != null && listeners.size() > 0) {
                for (NetworkListener listener : listeners) {
                    if (listener != null) {
                        listener.onNetworkChanged(newType);
                    }
                }
            }
        }


    }

    private static class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * 切换网络间隔阈值
         */
        private final long minChangeIntervalMs = 3000;
        private List<NetworkListener> listeners;
        private boolean registered = false;
        /**
         * Measured in uptimeMillis and starting at 0; it is only updated when a change to a
         * connected type is notified.
         */
        private long lastChangeTime;
        private NetworkType lastNetworkType;

        private ConnectivityReceiver() {
        }

        /**
         * volatile together with the double-checked lock in getInstance makes every thread see a
         * fully built instance.
         */
        private volatile static ConnectivityReceiver instance;

        public static ConnectivityReceiver getInstance() {
            if (instance == null) {
                synchronized (ConnectivityReceiver.class) {
                    if (instance == null) {
                        instance = new ConnectivityReceiver();
                    }
                }
            }
            return instance;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            // The shared timestamp is refreshed for every connectivity broadcast, even when the
            // type is unchanged or the notice is throttled.
            if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {
                SdkConfig.SdkAppContext.lastNetworkChangeTime = DeviceUtil.getCurrentTime();
                NetworkType currentNetWorkType = getNetworkType(context);
                if (currentNetWorkType == null) {
                    return;
                }
                InternalLog.log("network state to:" + currentNetWorkType.toString());
                // The first broadcast after creation only records the type without notifying.
                if (lastNetworkType == null) {
                    lastNetworkType = currentNetWorkType;
                }
                if (lastNetworkType == currentNetWorkType) {
                    return;
                }
                // The type is recorded before the throttle check, so a dropped change is never
                // reported later. Example: Mobile notified at 10000 ms, Wi-Fi at 11000 ms is
                // dropped (1000 < 3000), and later Wi-Fi broadcasts match the stored type and
                // return, so listeners keep seeing Mobile.
                lastNetworkType = currentNetWorkType;
                long nowChangeTime = SystemClock.uptimeMillis();
                boolean isNeedChangeNotify = nowChangeTime - lastChangeTime >= minChangeIntervalMs;
                if (!isNeedChangeNotify) {
                    InternalLog.log("network state change too often.");
                    return;
                }
                // A drop to NETWORK_NO does not start a new interval, so a quick reconnect can
                // still be reported. Example: Wi-Fi notified at 10000 ms, NO at 20000 ms is
                // notified with lastChangeTime left at 10000, and Mobile at 21000 ms passes
                // because 11000 >= 3000.
                if (currentNetWorkType != NetworkType.NETWORK_NO) {
                    //记录此次变化的时间戳
                    lastChangeTime = nowChangeTime;
                }

                notifyListeners(currentNetWorkType);
            }
        }

        public void addListener(NetworkListener networkListener) {
            if (listeners == null) {
                listeners = new ArrayList<NetworkListener>();
            }
            if (!listeners.contains(networkListener)) {
                listeners.add(networkListener);
            }
        }

        /**
         * The listeners are cleared even when unregisterReceiver throws or the receiver was never
         * registered.
         */
        public void unregister(Context context) {
            InternalLog.log("NetworkStateBroadcastReceiver.unRegister");
            if (registered) {
                try {
                    context.unregisterReceiver(this);
                    registered = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listeners != null) {
                listeners.clear();
                listeners = null;
            }
        }


        /**
         * registered becomes true only after registerReceiver returns, so a failed attempt is
         * retried on the next call.
         */
        public void register(Context context) {
            InternalLog.log("NetworkStateBroadcastReceiver.register");
            if (registered) {
                return;
            }
            try {
                IntentFilter mFilter = new IntentFilter();

                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(this, mFilter);
                registered = true;
                InternalLog.log("NetworkStateBroadcastReceiver.register success");
            } catch (Exception e) {
                InternalLog.log("NetworkStateBroadcastReceiver.register failed");
                e.printStackTrace();
            }
        }


        /**
         * Null entries are skipped, and each listener is called in list order on the thread that
         * delivered the broadcast.
         */
        private void notifyListeners(NetworkType currentNetWorkType) {
            if (listeners != null && listeners.size() > 0) {
                for (NetworkListener listener : listeners) {
                    if (listener != null) {
                        listener.onNetworkChanged(currentNetWorkType);
                    }
                }
            }
        }
    }

}
