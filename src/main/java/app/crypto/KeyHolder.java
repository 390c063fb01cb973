package app.crypto;

// Key material of a session state
public interface KeyHolder {
}
