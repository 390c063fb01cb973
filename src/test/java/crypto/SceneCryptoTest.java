/*
 * Encrypts a JSON text with a session for one scene whose client id is a test peer's public key.
 * The test checks that the text decrypts both here and at the peer, which uses the session key it
 * derives from the session's header. It also checks that a released session refuses to decrypt.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import app.crypto.SceneConfig;
import app.keymanager.KeyManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ScenePeer;

@RunWith(RobolectricTestRunner.class)
public class SceneCryptoTest {

    @Test
    public void encryptedTextDecryptsHereAndAtThePeerNamedInTheHeader() throws Exception {
        ScenePeer peer = new ScenePeer();
        SceneConfig config = new SceneConfig();
        config.setSceneName("melrelio_common_scene");
        config.setKeyType(SceneConfig.DEFAULT_EC_KEY_TYPE);
        config.setCipherMode(SceneConfig.DEFAULT_AES_GCM_CIPHER);
        // The peer's public key is given as the client id, which lets the peer derive the same
        // session key below.
        config.setClientId(peer.publicKey());
        config.setServerId("1627625614070");
        config.setTimeoutMinutes(SceneConfig.DEFAULT_TIME_OUT);
        ArrayList<SceneConfig> list = new ArrayList<>();
        list.add(config);
        SceneCrypto session = new KeyManager(list).obtainSession();

        String text = "{\"vaId\":\"v-1\",\"uninstallApp\":true}";
        String cipherText = session.encrypt(text);
        assertNotEquals(text, cipherText);
        assertEquals(text, session.decrypt(cipherText));

        JSONObject header = new JSONObject(session.buildSceneConfig("melrelio_common_scene"));
        // The server id set above comes back as the scene's negotiationVersion.
        assertEquals("1627625614070", header.getJSONObject("melrelio_common_scene").getString("negotiationVersion"));
        assertEquals(text, ScenePeer.decrypt(peer.sessionKey(header), cipherText));

        SceneCrypto.release(session);
        // After release, decrypt throws CryptoException.
        assertThrows(CryptoException.class, () -> session.decrypt(cipherText));
    }
}
