/*
 * Checks the app's reports to the family-guard server from end to end under Robolectric. Messages
 * sent to BindService, broadcasts and network callbacks should each lead to a request that
 * FamilyGuardServer records, and received() checks its path, sign, headers and decrypted JSON
 * body. setUp starts the server once per class and makes the JVM trust it, registers the scene
 * config, resets the answer and drains old requests, then waits for the app's asynchronous
 * start-up. Tests share state through the device-protected preferences "sp_family_guard_status"
 * and the system setting "oplus_system_family_defend".
 */
package melrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import app.apkinfo.Logger;
import app.crypto.SceneConfig;
import crypto.CryptoManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import server.FamilyGuardServer;

/**
 * Status reports to the family-guard server through BindService, the logout and data-cleared
 * broadcasts and the network callback, against the server stand-in. The app's parts are reached
 * as the system and the family-guard app reach them, under GuardServiceApp as a device runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyGuardReportTest {
    /**
     * Path of the abnormal-status upload; received() compares each recorded request's path with
     * this or with INSTRUCTION.
     */
    private static final String UPLOAD = "/receiver/abnormal-scene/v1/client/upload-abnormal";
    private static final String INSTRUCTION = "/core/abnormal-scene/v1/instruction/update-status";
    /**
     * Static, so one server serves every test in the class; setUp creates it lazily and stopServer
     * closes it.
     */
    private static FamilyGuardServer server;

    private Application app;
    private SharedPreferences status;

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.close();
            server = null;
        }
        // Clearing these properties keeps later test classes in the same JVM from inheriting this
        // server's trust store settings.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // Started here, once the test's security providers are in place, like the client's.
            server = FamilyGuardServer.start();
            // Points the JVM's default trust store at the server's store so the app's TLS calls
            // accept its certificate; the password and type must match the store the server wrote.
            System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // The stand-in's own scene key stands in for the server's (whose private key is not
        // here); registered before the app's first request, which keeps the first registration.
        SceneConfig config = new SceneConfig();
        config.setSceneName("melrelio_common_scene");
        config.setKeyType(SceneConfig.DEFAULT_EC_KEY_TYPE);
        config.setCipherMode(SceneConfig.DEFAULT_AES_GCM_CIPHER);
        config.setClientId(server.scenePublicKey());
        config.setServerId("1627625614070");
        config.setTimeoutMinutes(SceneConfig.DEFAULT_TIME_OUT);
        ArrayList<SceneConfig> list = new ArrayList<>();
        list.add(config);
        CryptoManager.init(list);
        // The app's status file in device-protected storage; tests seed Vaid and bind here and
        // read final_abnormal_status back.
        status = app.createDeviceProtectedStorageContext().getSharedPreferences("sp_family_guard_status", Context.MODE_PRIVATE);
        // Resets the answer to success, because an earlier test may have left a 500 or an error
        // code in place.
        server.answer(200, 0, "success");
        // Drains requests left by earlier tests or by app start-up, so that each take() in a test
        // sees only that test's own requests.
        while (server.take(0) != null) {
        }
        // initModules registers the network callback and the receivers (LogoutReceiver last) off
        // the main thread, then clears the family-defend setting when the family-guard app is
        // absent.
        long end = System.currentTimeMillis() + 10_000;
        // Polls until at least one network callback and a LogoutReceiver are registered; the
        // assertion fails setUp once the 10 s deadline passes.
        while (shadowOf(connectivity()).getNetworkCallbacks().isEmpty() || shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver().getClass().getName().endsWith(".LogoutReceiver"))) {
            assertTrue("receivers registered", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // This wait has no assertion: if the setting is still null after one second, setUp simply
        // goes on.
        end = System.currentTimeMillis() + 1000;
        while (Settings.System.getString(app.getContentResolver(), "oplus_system_family_defend") == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void bindServiceStoresTheBindStateAndReportsEachCode() throws Exception {
        Messenger service = bindService();
        // Code 1000 carries the device id and bind state, which the app stores in the status
        // preferences.
        send(service, 1000, "device_id", "vaid-1", "bind_status", 1);
        assertEquals("vaid-1", status.getString("Vaid", null));
        assertEquals(1, status.getInt("bind", 0));

        // Code 1003 with status 1003 produces one upload with both uninstallApp and
        // clearFamilySpaceData true.
        send(service, 1003, "family_app_status", 1003);
        JSONObject body = received(UPLOAD);
        assertEquals("vaid-1", body.getString("vaId"));
        assertTrue(body.getBoolean("uninstallApp") && body.getBoolean("clearFamilySpaceData"));
        // After the server accepts the upload, the app writes -1 back as the pending status.
        waitForStatus(-1);

        // Code 1002 goes to the instruction endpoint and carries the id and status unchanged.
        send(service, 1002, "instruction_id", "i-7", "instruction_status", 2);
        body = received(INSTRUCTION);
        assertEquals("i-7", body.getString("instructionId"));
        assertEquals(2, body.getInt("status"));

        // Code 1001 yields two requests, the upload first and then the instruction update; take()
        // returns them in that order, so the two received() calls must stay in this sequence.
        send(service, 1001, "instruction_id", "i-8", "family_app_status", 1002, "instruction_status", 3);
        assertTrue(received(UPLOAD).getBoolean("logOutFamilySpace"));
        assertEquals("i-8", received(INSTRUCTION).getString("instructionId"));
        waitForStatus(-1);
    }

    @Test
    public void unboundOrVaidLessDeviceSendsNothing() throws Exception {
        Messenger service = bindService();
        // With bind_status 0 the following 1003 must send nothing.
        send(service, 1000, "device_id", "vaid-1", "bind_status", 0);
        send(service, 1003, "family_app_status", 1003);
        // A 1000 message without device_id follows; the test expects no request within 2.5 s for
        // either 1003 and no stored status.
        send(service, 1000, "bind_status", 1);
        send(service, 1003, "family_app_status", 1003);
        assertNull(server.take(2500));
        assertEquals(-1, status.getInt("final_abnormal_status", -1));
    }

    @Test
    public void uninstallStatusIsDroppedForAProtectedApp() throws Exception {
        // Setting family-defend to 1 before binding makes the app drop the 1003 uninstall status.
        Settings.System.putInt(app.getContentResolver(), "oplus_system_family_defend", 1);
        Messenger service = bindService();
        send(service, 1000, "device_id", "vaid-1", "bind_status", 1);
        send(service, 1003, "family_app_status", 1003);
        assertNull(server.take(2500));
        assertEquals(-1, status.getInt("final_abnormal_status", -1));
    }

    @Test
    public void logoutReportsOnceAndClearsFamilyDefend() throws Exception {
        // Seeds Vaid and bind directly in the preferences instead of going through BindService.
        bind();
        Settings.System.putInt(app.getContentResolver(), "oplus_system_family_defend", 1);
        // The broadcast is sent with a permission; idling the main looper then runs the receiver.
        app.sendBroadcast(new Intent("com.heytap.usercenter.account_logout"), "oppo.permission.OPPO_COMPONENT_SAFE");
        shadowOf(Looper.getMainLooper()).idle();
        // The first logout action produces one upload and resets family-defend to 0.
        assertTrue(received(UPLOAD).getBoolean("logOutSystemAccount"));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "oplus_system_family_defend", -1));
        // The second logout action must not report again, which the 2 s null take confirms.
        app.sendBroadcast(new Intent("com.oppo.usercenter.account_logout"), "oppo.permission.OPPO_COMPONENT_SAFE");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.take(2000));
    }

    @Test
    public void familyGuardAppInstalledReportsItsInstall() throws Exception {
        bind();
        // PACKAGE_ADDED for the family-guard package should report an install, that is,
        // uninstallApp false.
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.coloros.melrelio")));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject body = received(UPLOAD);
        assertEquals("vaid-1", body.getString("vaId"));
        assertTrue(!body.getBoolean("uninstallApp"));
    }

    @Test
    public void familyGuardDataClearedReportsAndClearsFamilyDefend() throws Exception {
        bind();
        Settings.System.putInt(app.getContentResolver(), "oplus_system_family_defend", 1);
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_DATA_CLEARED", Uri.parse("package:com.coloros.melrelio")),
                "com.oplus.permission.safe.SETTINGS");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received(UPLOAD).getBoolean("clearFamilySpaceData"));
        // This test polls for the reset, while the logout test checks the setting as soon as the
        // request arrives.
        long end = System.currentTimeMillis() + 5000;
        while (Settings.System.getInt(app.getContentResolver(), "oplus_system_family_defend", -1) != 0) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void refusedStatusStaysAndIsSentAgainWhenTheNetworkComesBack() throws Exception {
        bind();
        // Seeds a pending status of 1004; available() makes the app resend it as a
        // logOutSystemAccount upload.
        status.edit().putInt("final_abnormal_status", 1004).commit();
        server.answer(500, 0, "down");
        available();
        assertTrue(received(UPLOAD).getBoolean("logOutSystemAccount"));
        // Gives the app time to handle the 500 answer before checking that the pending status was
        // kept.
        Thread.sleep(300);
        assertEquals(1004, status.getInt("final_abnormal_status", -1));

        server.answer(200, 0, "success");
        available();
        assertTrue(received(UPLOAD).getBoolean("logOutSystemAccount"));
        waitForStatus(-1);
    }

    @Test
    public void timeErrorAnswerIsLoggedAndKeepsTheStatus() throws Exception {
        Logger.init(null);
        bind();
        status.edit().putInt("final_abnormal_status", 1001).commit();
        // An HTTP 200 with business code 6000003 should be logged as "system time error" and leave
        // the status pending.
        server.answer(200, 6000003, "time error");
        available();
        received(UPLOAD);
        long end = System.currentTimeMillis() + 5000;
        // Polls until the app's repository tag has logged something, for up to 5 s.
        while (ShadowLog.getLogsForTag("RemoteGuard.SingletonRepository").isEmpty()) {
            assertTrue("time error logged", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals("system time error", ShadowLog.getLogsForTag("RemoteGuard.SingletonRepository").get(0).msg);
        assertEquals(1001, status.getInt("final_abnormal_status", -1));
    }

    private ConnectivityManager connectivity() {
        return app.getSystemService(ConnectivityManager.class);
    }

    private void bind() {
        status.edit().putString("Vaid", "vaid-1").putInt("bind", 1).commit();
    }

    private void available() {
        // Calls onAvailable directly on every registered callback with network id 1, as the system
        // would when a network comes up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    @SuppressWarnings("unchecked")
    private Messenger bindService() throws Exception {
        Intent intent = new Intent().setClassName(app, "com.coloros.remoteguardservice.melrelio.BindService");
        // Resolves the service class by name through reflection, then lets Robolectric run
        // create() and bind() on it.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(type, intent).create().bind().get();
        // The Messenger wraps the binder from onBind, so send() delivers each Message to the
        // service's own handler.
        return new Messenger(service.onBind(intent));
    }

    private void send(Messenger service, int what, Object... pairs) throws Exception {
        Bundle data = new Bundle();
        // Arguments alternate key and value. For example, "device_id","vaid-1","bind_status",1
        // gives putString(device_id) and putInt(bind_status); an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                data.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                data.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        // The message has no target handler; the code in `what` picks the service's action.
        Message message = Message.obtain(null, what);
        message.setData(data);
        // one-way: the family-guard app sets no reply messenger
        service.send(message);
        // Runs the service's handling on the main looper before returning; the app does further
        // work off that thread, which is why the tests poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next request's decrypted body, after checking its path, sign and headers. */
    private JSONObject received(String path) throws Exception {
        // Waits up to 8 s; a null result fails with "request received".
        FamilyGuardServer.Recorded request = server.take(8000);
        assertTrue("request received", request != null);
        assertEquals(path, request.path);
        // signValid is set by the server after checking the request's signature.
        assertTrue("sign matches", request.signValid);
        assertEquals("com.coloros.remoteguardservice", request.headers.get("packageName"));
        assertEquals("vaid-1", request.headers.get("deviceId"));
        return new JSONObject(request.plain);
    }

    private void waitForStatus(int expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The default is -2, so a missing key never equals the -1 being awaited; the loop ends
        // only once the app has written the expected value.
        while (status.getInt("final_abnormal_status", -2) != expected) {
            assertTrue("final_abnormal_status " + expected, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
