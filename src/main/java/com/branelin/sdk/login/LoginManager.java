package com.branelin.sdk.login;

import com.base.util.ThreadUtil;
import com.branelin.sdk.login.session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the session of the signed-in user and tells the login listeners, on the main thread, when
 * a sign-in finishes.
 */
public class LoginManager {

    public interface LoginListener {
        void onLoginFinished();
    }

    private static final LoginManager INSTANCE = new LoginManager();

    private final List<LoginListener> listeners = new ArrayList<>();
    private volatile UserSession session;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addLoginListener(LoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Null until a sign-in, and again after the session ends.
     */
    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        this.session = session;
        if (session == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A copy, because listeners remove themselves while they are told.
                List<LoginListener> copy;
                synchronized (LoginManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (LoginListener listener : copy) {
                    listener.onLoginFinished();
                }
            }
        });
    }
}
