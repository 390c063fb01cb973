package app.crypto;

// Key type of a scene: EC agrees a session key with the peer, RSA wraps it with the peer's key
public enum KeyType {
    EC,
    RSA
}
