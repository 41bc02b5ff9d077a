package app.core;

/**
 * Told when the login page signs an account in.
 */
public interface LoginCallback {
    void onLogin(String userId);
}
