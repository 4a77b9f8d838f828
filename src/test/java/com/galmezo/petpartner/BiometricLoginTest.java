/*
 * Runs a biometric login twice under Robolectric, replacing two device parts. Sensor shadows
 * BiometricPrompt so the test can complete the pending authentication. DeviceKeystore registers an
 * in-memory provider under the AndroidKeyStore name that makes AES keys and finds them by alias.
 * The first login, with the switch on, must open a prompt with a cipher, which touch() then
 * succeeds with the same crypto object. The test next makes the stored session look expired with
 * an unknown refresh token, relaunches, and logs in through the biometric button alone. The
 * provider is added once for the class and removed after it.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.TextView;

import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.activities.PushNotificationPermissionActivity;
import com.galmezo.petpartner.view.activities.StartupActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/** Log in with the fingerprint switch on (credentials sealed with a keystore key), then, after the session ends, log in by touching the sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiometricLoginTest.Sensor.class)
public class BiometricLoginTest {
    private AppRunner runner;

    @BeforeClass
    public static void installDeviceKeystore() {
        // Security.addProvider puts the provider last in priority and does nothing if a provider
        // of that name is already installed. Only lookups that name AndroidKeyStore reach it.
        Security.addProvider(new DeviceKeystore());
    }

    @AfterClass
    public static void removeDeviceKeystore() {
        // Removal is by name, matching the name given to the Provider constructor.
        Security.removeProvider("AndroidKeyStore");
    }

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        ((ShadowBiometricManager) Shadow.extract(runner.app.getSystemService(BiometricManager.class))).setCanAuthenticate(true); // a fingerprint is enrolled
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void fingerprintLogsInAfterTheSessionEnds() throws Exception {
        runner.launch();
        runner.follow();
        Activity login = runner.openLogin();
        AppRunner.tap(login.findViewById(R.id.setupBiometricsSwitch));
        ((TextView) login.findViewById(R.id.emailEditText)).setText("demo@petpartner.example");
        ((TextView) login.findViewById(R.id.passwordEditText)).setText("Demo1234!");
        AppRunner.tap(login.findViewById(R.id.button_login));
        // The login with the switch on opens a prompt. Touching it completes the login that leads
        // on to the notification permission screen.
        Sensor.touch(runner);
        assertEquals(PushNotificationPermissionActivity.class, runner.follow().getClass());

        // The session expires and the server will not renew it: the app logs out.
        SecurePreferences prefs = new SecurePreferences(runner.app);
        // An expiry of 1 ms after the epoch is long past, so on relaunch the stored access token
        // no longer counts as valid.
        prefs.putLong("ACCESS_TOKEN_EXPIRES_AT", 1L);
        prefs.putString("REFRESH_TOKEN", "revoked");
        runner.launch();
        assertEquals(StartupActivity.class, runner.follow().getClass());

        login = runner.openLogin();
        // Only the biometric button is tapped and no email or password is typed, so reaching the
        // main screen rests on the credentials kept from the first login.
        AppRunner.tap(login.findViewById(R.id.loginBiometricsButton));
        Sensor.touch(runner);
        assertEquals(PrinoTecMainContainerActivity.class, runner.follow().getClass());
    }

    /** The fingerprint sensor: a touch authenticates the open prompt and hands back the crypto object it was given, now usable. */
    @Implements(BiometricPrompt.class)
    public static class Sensor extends ShadowBiometricPrompt {
        /**
         * Hold the last authenticate call. They are static because Robolectric makes one shadow
         * per prompt, while touch() is called from the test without a reference to one.
         */
        private static BiometricPrompt.CryptoObject crypto;
        private static Executor executor;
        private static BiometricPrompt.AuthenticationCallback callback;

        @Implementation
        @Override
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
            Sensor.crypto = crypto;
            Sensor.executor = executor;
            Sensor.callback = callback;
            // Delegating keeps the base shadow's own handling of the call.
            super.authenticate(crypto, cancel, executor, callback);
        }

        static void touch(AppRunner runner) {
            // Fails if no prompt was opened. A null callback also means an earlier touch already
            // used up the last prompt.
            assertTrue("no fingerprint prompt", runner.waitFor(() -> callback != null));
            // The app must have passed a cipher-backed crypto object. The result below hands that
            // same object back.
            assertNotNull(crypto.getCipher());
            // AuthenticationResult has no public constructor, so it is built by reflection from
            // the crypto object and the biometric result type.
            BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto), ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
            BiometricPrompt.AuthenticationCallback c = callback;
            // Clearing the callback before it runs lets a later touch wait for a new prompt
            // instead of reusing this one.
            callback = null;
            // Success is delivered through the executor the app supplied, and idle() follows so
            // the work it posts has settled before the test reads the screen.
            executor.execute(() -> c.onAuthenticationSucceeded(result));
            runner.idle();
        }
    }

    /** The device's key store ("AndroidKeyStore" provider), held in memory: keys are made by a KeyGenParameterSpec and found by alias. */
    public static class DeviceKeystore extends Provider {
        /**
         * Keys by alias. The map is static, so every Generator and Store and every test in the
         * class share it. Entries go only through engineDeleteEntry.
         */
        static final Map<String, Key> keys = new ConcurrentHashMap<>();

        DeviceKeystore() {
            super("AndroidKeyStore", "1.0", "in-memory device key store");
            // Each service overrides newInstance to hand the framework a fresh spi directly.
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object param) {
                    return new Store();
                }
            });
            // Only AES key generation is offered, so asking this provider for any other key
            // algorithm finds no service.
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object param) {
                    return new Generator();
                }
            });
        }

        static class Generator extends KeyGeneratorSpi {
            private KeyGenParameterSpec spec;

            /**
             * Setup without a KeyGenParameterSpec is refused, because the spec supplies both the
             * key size and the alias. The keysize form is sent here as well.
             */
            @Override protected void engineInit(SecureRandom random) { throw new IllegalStateException("a KeyGenParameterSpec is required"); }
            /**
             * A parameter spec of any other type fails here with a ClassCastException.
             */
            @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
            @Override protected void engineInit(int keysize, SecureRandom random) { engineInit(random); }

            @Override
            protected SecretKey engineGenerateKey() {
                try {
                    // The key bytes come from the JDK's SunJCE provider, and only the alias
                    // bookkeeping happens here. A spec with size 256 and alias x yields a 256-bit
                    // AES key stored under x, replacing any key already held there.
                    KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                    aes.init(spec.getKeySize());
                    SecretKey key = aes.generateKey();
                    keys.put(spec.getKeystoreAlias(), key);
                    return key;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        static class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            /**
             * No certificates are kept. The chain, certificate and creation date lookups return
             * null, and no entry is ever reported as a certificate.
             */
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public int engineSize() { return keys.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            /**
             * Nothing is persisted: store and load do nothing, so keys live only in the static
             * map.
             */
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
