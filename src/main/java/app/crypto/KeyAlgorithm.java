package app.crypto;

// Key algorithm of a session key
public enum KeyAlgorithm {
    AES
}
