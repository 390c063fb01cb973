/*
 * Holds a public key string and a status. Both stay null until resetPublicKey or setStatusOk sets
 * them to fixed values.
 */
package license;

public final class LicenseInfo
{
  private String publicKey;
  private String status;
  
  public final String getPublicKey()
  {
    return this.publicKey;
  }
  
  public final String getStatus()
  {
    return this.status;
  }
  
  public final void resetPublicKey()
  {
    this.publicKey = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEvE0DoqARwzQKOb/b0cx7B0BQ4Ux8mTdND8rX9KHproZAuOP/M049VdcJ53sjVujUF1URD4IGMtkId2QYwXoDHw==";
  }
  
  public final void setStatusOk()
  {
    this.status = "OK";
  }
}
