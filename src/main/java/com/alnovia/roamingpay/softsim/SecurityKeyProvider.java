/*
 * Hands out RSA public keys read from the soft SIM (COS) service, serving one KeyRequester at a
 * time. Requests are queued. requestNext polls a requester only when the service is ready and no
 * usage lease is pending. It then starts a lease, which is a delayed STOP_USING_ENCRYPT_KEY
 * message lasting the requester's duration, and fetches the key. A fetched key is cached by type
 * in currentKey and reused for later requesters of the same type. Otherwise a worker thread reads
 * the key and posts the result to a main-looper handler, which notifies the requester. When the
 * lease expires or stopUsingEncryptKey is called, the next queued requester is served. If the
 * service is not bound, it is bound, and onServiceReady resumes the queue.
 */
package com.alnovia.roamingpay.softsim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.util.LinkedList;
import java.util.Queue;

// 安全管理器 (获得密钥)
public class SecurityKeyProvider {
    /**
     * An empty array used only as a monitor guarding the busy flag between the caller thread and
     * the worker thread.
     */
    private static final byte[] LOCK = new byte[0];
    private static final int MSG_ASYNC_FETCH_KEY_SUCCEEDED = 1;
    private static final int MSG_ASYNC_FETCH_KEY_FAILED = 2;
    private static final int STOP_USING_ENCRYPT_KEY = 11;
    private static SecurityKeyProvider instance = null;
    /**
     * The last successfully fetched key; it is reused only when the next requester asks for the
     * same type. It is cleared on disconnect, on reset and whenever a new fetch starts.
     */
    private EncryptKey currentKey;
    /**
     * True while a worker thread is fetching a key; the handler clears it when the result arrives.
     */
    private boolean busy;
    /**
     * Pending requesters in FIFO order; a null requester can be queued too.
     */
    private Queue<KeyRequester> requesterQueue;
    private SoftSimServiceProxy cosService;

    private SecurityKeyProvider() {
        this.requesterQueue = new LinkedList();
    }

    public static SecurityKeyProvider getInstance() {
        synchronized (SecurityKeyProvider.class) {
            if (instance == null) {
                instance = new SecurityKeyProvider();
            }
            return instance;
        }
    }

    // 请求公钥
    public synchronized void requestEncryptKey(KeyRequester keyRequester) {
        // The computed type is only logged; the queue stores the requester itself.
        int type = keyRequester == null ? 0 : keyRequester.getType();
        if (DebugHelper.test8Enabled) {
            type = 0;
        }
        requesterQueue.add(keyRequester);
        LogUtils.debug("SecurityKeyProvider", "requestEncryptKey(pubKeyType:" + type + ") from " + keyRequester);
        // "Idle" means no STOP_USING_ENCRYPT_KEY lease is pending; otherwise the request stays
        // queued until stopUsingEncryptKey runs.
        if (isIdle()) {
            requestNext();
        } else {
            LogUtils.debug("SecurityKeyProvider", "requestEncryptKey() wait, mRequesterQueue: " + requesterQueue);
        }
    }

    // 从COS获取公钥
    private String getEncryptKeyInternal(boolean isRoaming) {
        // The service calls block, so this must run on a worker thread.
        ThreadUtils.assertNotMainThread();
        LogUtils.verbose("SecurityKeyProvider", "getEncryptKeyInternal(encrypt:" + isRoaming + ") from COS...");
        // The roaming key is read into a 1024-byte buffer and the other key into a 512-byte
        // buffer. A returned length larger than the buffer makes arraycopy throw, which is caught
        // and results in null.
        int keyLength = isRoaming ? 1024 : 512;// 缓冲区长度
        String key = null;
        try {
            // 从COS获取公钥
            byte[] buffer = new byte[keyLength];
            int ret;// 返回公钥长度
            if (isRoaming) {
                ret = SoftSimServiceProxy.getDefaultInstance().getRsaEncryptPublicKey(buffer);
            } else {
                ret = SoftSimServiceProxy.getDefaultInstance().getRsaPublicKey(buffer);
            }
            // The return value is the key length; anything of 2 or less counts as no key. For
            // example, a return of 162 copies 162 bytes and Base64-encodes them.
            if (ret > 2) {
                byte[] pubKey = new byte[ret];// 公钥数据
                System.arraycopy(buffer, 0, pubKey, 0, ret);
                // Base64编码
                key = CryptoUtil.bytesToKeyString(pubKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    // 异步获取公钥
    private void asyncGetEncryptKey(final KeyRequester requester) {
        if (requester == null) {
            return;
        }
        final int type = requester.getType();
        // On a cache hit the requester is called back synchronously on the caller's thread, with
        // no worker thread and no handler message.
        if (currentKey != null && currentKey.type == type) {
            notifyRequester(requester, currentKey);
            return;
        }

        // The cache is dropped before fetching so a key of another type is never returned while
        // the new fetch is in flight.
        currentKey = null;
        final boolean alreadyBusy;
        synchronized (LOCK) {
            // If a fetch is already running, this requester gets a failure callback from this call.
            alreadyBusy = busy;
            busy = true;
        }
        if (alreadyBusy) {
            requester.onKeyFailed();
            return;
        }
        // The result is posted to the main-looper handler, so callbacks on success or failure run
        // on the main thread.
        new Thread() {//从cos获取公钥
            @Override
            public void run() {
                String key = getEncryptKeyInternal(type == KeyRequester.TYPE_ROAMING);
                synchronized (LOCK) {
                    if (!TextUtils.isEmpty(key)) {
                        EncryptKey key1 = EncryptKey.create(key, type);
                        handler.obtainMessage(MSG_ASYNC_FETCH_KEY_SUCCEEDED, PendingKeyRequest.of(requester, key1)).sendToTarget();
                    } else {
                        LogUtils.debug("SecurityKeyProvider", "asyncGetEncryptKey, FAILURE");
                        handler.obtainMessage(MSG_ASYNC_FETCH_KEY_FAILED, requester).sendToTarget();
                    }
                }
            }
        }
                .start();
    }

    private void notifyRequester(KeyRequester requester, EncryptKey key) {
        if (requester != null) {
            requester.onKeyReceived(key);
        }
    }

    /**
     * The pending delayed STOP_USING_ENCRYPT_KEY message is the only record of a lease; no
     * separate flag is kept.
     */
    private boolean isIdle() {
        return !handler.hasMessages(STOP_USING_ENCRYPT_KEY);
    }

    // 启动使用密钥
    private synchronized void startToUseEncryptKey(KeyRequester requester) {
        if (handler.hasMessages(STOP_USING_ENCRYPT_KEY)) {
            LogUtils.warn("SecurityKeyProvider", "startToUseEncryptKey() break, key in use");
            return;
        }

        // Duration is in milliseconds because it is passed to sendMessageDelayed. For example,
        // getDuration returning 30000 ends the lease after 30 s; a null requester gets 120000 ms.
        long delay;// required use duration
        if (requester != null) {
            delay = requester.getDuration();
        } else {
            delay = 120000;
        }
        LogUtils.verbose("SecurityKeyProvider", "startToUseEncryptKey()..., max duration: " + delay);

        // The requester travels as msg.obj so the handler's null check lets the message through.
        handler.sendMessageDelayed(handler.obtainMessage(STOP_USING_ENCRYPT_KEY, requester), delay);
    }

    /**
     * Bound to the main looper, so busy and currentKey updates from here run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.verbose("SecurityKeyProvider", "handleMessage() " + msg.what + ", msg.obj: " + msg.obj);
            // Messages without an object are dropped before the switch, including a stop message
            // created for a null requester.
            if (msg.obj == null) {
                return;
            }
            switch (msg.what) {
                case STOP_USING_ENCRYPT_KEY:
                    stopUsingEncryptKey();
                    break;

                case MSG_ASYNC_FETCH_KEY_SUCCEEDED:
                    busy = false;
                    PendingKeyRequest pair = (PendingKeyRequest) msg.obj;
                    notifyRequester(pair.requester, pair.key);
                    // The key is cached only after the requester has been notified, so a cache
                    // check during that callback still sees the old value.
                    currentKey = pair.key;
                    break;

                case MSG_ASYNC_FETCH_KEY_FAILED:
                    busy = false;
                    KeyRequester requester = (KeyRequester) msg.obj;
                    if (requester != null) {
                        requester.onKeyFailed();
                    }
                    break;
            }
        }
    };

    // 停止使用公钥，并请求下一个KeyRequester
    public synchronized void stopUsingEncryptKey() {
        LogUtils.verbose("SecurityKeyProvider", "stopUsingEncryptKey() !!!, requester count = " + requesterQueue.size());
        // Removing the lease first makes isIdle true, so requestNext can poll the queue.
        handler.removeMessages(STOP_USING_ENCRYPT_KEY);
        requestNext();
    }

    // 请求下一个能请求公钥的KeyRequester
    private synchronized void requestNext() {
        // Without a ready service the queue is kept; requestNext runs again from onServiceReady
        // after binding.
        if (cosService == null || !cosService.isServiceReady()) {
            // The cached key is dropped because it came from a service instance that is no longer
            // known to be ready.
            currentKey = null;
            bindSoftSimService();
            return;
        }
        if (isIdle()) {//空闲状态
            if (!requesterQueue.isEmpty()) {//队列不为空
                // a new request
                KeyRequester requester = requesterQueue.poll();
                // The lease is started before the fetch, so isIdle is false while this requester
                // is served and new requests wait in the queue.
                startToUseEncryptKey(requester);
                asyncGetEncryptKey(requester);
            } else {
                LogUtils.verbose("SecurityKeyProvider", "requestNext() No More Requester.");
            }
        } else {
            LogUtils.debug("SecurityKeyProvider", "requestNext(), skip, Not Idle.");
        }
    }

    /**
     * Registers for disconnect events and asks for a readiness callback; requestNext continues
     * from serviceReadyCallback.
     */
    private void bindSoftSimService() {
        cosService = SoftSimServiceProxy.getDefaultInstance();// 获取实例
        cosService.addConnectionListener(serviceCallback);
        cosService.checkServiceReady(FlymeEnvironment.getAppContext(), serviceReadyCallback);
    }

    private SoftSimServiceProxy.ConnectionListener serviceCallback = new SoftSimServiceProxy.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            // Clearing cosService forces the next requestNext to rebind instead of using a dead
            // connection.
            if (!connected) {
                LogUtils.debug("SecurityKeyProvider", "onServiceDisconnect() clear!!!");
                cosService = null;
                currentKey = null;
            }
        }
    };
    private SoftSimServiceProxy.ReadyListener serviceReadyCallback = new SoftSimServiceProxy.ReadyListener() {
        @Override
        public void onServiceReady() {
            requestNext();
        }

        @Override
        public void onServiceError(int error) {
            // Only logs; the queue is left untouched until something calls requestNext again.
            LogUtils.debug("SecurityKeyProvider", "mServiceReadyCallback.onError()!");
        }
    };

    /**
     * Forces the next requestNext to rebind and refetch; queued requesters and any pending lease
     * are kept.
     */
    public void reset() {
        cosService = null;
        currentKey = null;
    }

    /**
     * The argument is not used; the same value is returned for every input.
     */
    public String transformKey(String keyString) {
        return "";
    }

    // 密钥
    public static class EncryptKey {
        /**
         * Base64 text of the raw public-key bytes returned by the service.
         */
        public String key;
        /**
         * The requester type the key was fetched for; currentKey is reused only on an exact type
         * match.
         */
        public int type;

        public static EncryptKey create(String key, int type) {
            EncryptKey pair = new EncryptKey();
            pair.key = key;
            pair.type = type;
            return pair;
        }
    }

    // 请求密钥接口
    public interface KeyRequester {// 类型
        /**
         * Roaming requesters get the key from getRsaEncryptPublicKey; every other type uses
         * getRsaPublicKey.
         */
        int TYPE_ROAMING = 1;

        /**
         * The lease length in milliseconds, after which the next requester is served
         * automatically.
         */
        int getDuration();

        void onKeyReceived(EncryptKey key);

        int getType();

        void onKeyFailed();
    }

    /**
     * Carries a requester and its fetched key together as one message object from the worker
     * thread to the handler.
     */
    private static class PendingKeyRequest {
        private KeyRequester requester;
        private EncryptKey key;

        private static PendingKeyRequest of(KeyRequester requester, EncryptKey key) {
            PendingKeyRequest pair = new PendingKeyRequest();
            pair.requester = requester;
            pair.key = key;
            return pair;
        }

        @Override
        public String toString() {
            return "KeyRequester[" + requester + ", " + key + "]";
        }
    }
}
