package app.crypto;

// Switch handed to a key request
public interface BooleanHolder {
    Boolean getEnabled();
}
