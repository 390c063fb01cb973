/*
 * A BooleanHolder whose enabled flag is initialized to false and never reassigned within the
 * class.
 */
package app.crypto;

// Switch state
public final class SwitchState implements BooleanHolder {
    
    private Boolean enabled = false;
    
    public Boolean getEnabled() {
        return enabled;
    }
}
