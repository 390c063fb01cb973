/*
 * Implements KeyHolder over two strings: the secret comes back as the key data and the ticket as
 * the salt. getNonce returns null.
 */
package app.crypto;

// Session keys container
public final class SessionKeys implements KeyHolder {
    
    private String secret;
    private String ticket;
    
    public String getKeyData() {
        return secret;
    }
    
    public void setSecret(String secret) {
        this.secret = secret;
    }
    
    public String getSalt() {
        return ticket;
    }
    
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
    
    public String getNonce() {
        return null;
    }
}
