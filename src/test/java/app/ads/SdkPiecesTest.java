/*
 * Checks the ad-load callbacks, the consent debug settings and a sign-in callback stub under
 * Robolectric. Each load test runs its loader twice on one callback: first with nothing supplied,
 * so the callback hears the no-fill error code, then after ah0.supplyAd, so it hears the supplied
 * ad. It then runs the loader with a request that throws and expects an IllegalStateException
 * logged under tag "Ads". The callbacks append to heard in call order, so the assertions read it
 * by index. The debug flag is a process-wide system property and is cleared after every test.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.ah0;
import com.google.android.gms.signin.internal.zak;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ads2.RewardedInterstitialAdLoadCallback;
import app.consent.ConsentInfo;
import consentsdk.DebugFlag;
import consentsdk.DeviceIds;
import signin.SignInCallbackStub;

@RunWith(RobolectricTestRunner.class)
public class SdkPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<Object> heard = new ArrayList<>();

    /**
     * System properties outlive a test, so without this the "true" set in the consent test would
     * carry into any later test.
     */
    @After
    public void clearFlag() {
        System.clearProperty(DebugFlag.PROPERTY);
    }

    /**
     * Returns true only for an "Ads" log entry whose message equals where and whose attached
     * throwable is an IllegalStateException; a matching message with no throwable does not count.
     */
    private boolean reported(String where) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.equals(where) && item.throwable instanceof IllegalStateException) return true;
        }
        return false;
    }

    @Test
    public void rewardedLoadsReachTheCallbackAndLoaderErrorsTheReporter() {
        RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                heard.add(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                heard.add(error.code);
            }
        };
        // The order of the two runs matters: the first run, before any supplyAd, puts
        // ah0.ERROR_CODE_NO_FILL at heard[0], and the second run delivers that exact RewardedAd
        // instance at heard[1].
        new AdLoadRunnable(context, "unit", new AdRequest(), callback).run();
        RewardedAd ad = new RewardedAd();
        ah0.supplyAd(ad);
        new AdLoadRunnable(context, "unit", new AdRequest(), callback).run();
        assertEquals(ah0.ERROR_CODE_NO_FILL, heard.get(0));
        assertSame(ad, heard.get(1));

        // The request is given as a lambda that throws. The test only inspects the log afterwards,
        // so run() must report the exception rather than let it escape.
        new AdLoadRunnable(context, "unit", () -> {
            throw new IllegalStateException("not on the main thread");
        }, callback).run();
        assertTrue(reported("RewardedAd.load"));
    }

    @Test
    public void rewardedInterstitialLoadsReachTheCallbackAndLoaderErrorsTheReporter() {
        RewardedInterstitialAdLoadCallback callback = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(Object ad) {
                heard.add(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                heard.add(error.code);
            }
        };
        new app.ads2.AdLoadTask(context, "unit", new AdRequest(), callback).run();
        // A String works as the ad here because this callback type is raw, so onAdLoaded receives
        // a plain Object.
        ah0.supplyAd("interstitial");
        new app.ads2.AdLoadTask(context, "unit", new AdRequest(), callback).run();
        assertEquals(java.util.Arrays.<Object>asList(ah0.ERROR_CODE_NO_FILL, "interstitial"), heard);

        // Same error path as the rewarded test, but the entry is expected under the message
        // "RewardedInterstitialAd.load".
        new app.ads2.AdLoadTask(context, "unit", () -> {
            throw new IllegalStateException("not ready");
        }, callback).run();
        assertTrue(reported("RewardedInterstitialAd.load"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consentDebugSettingsAllowAdsForTheDebugFlagOrATestDevice() throws Exception {
        // With the flag "false" and no test devices, build() refuses ads and reports consent
        // status 0.
        System.setProperty(DebugFlag.PROPERTY, "false");
        ConsentInfo.Builder builder = new ConsentInfo.Builder(context);
        ConsentInfo info = builder.build();
        assertFalse(info.getCanRequestAds());
        assertEquals(0, info.getConsentStatus());

        // testDeviceIds is private and is reached by reflection. Adding this context's id from
        // DeviceIds.forContext lets the next build() of the same builder allow ads.
        Field testDevices = ConsentInfo.Builder.class.getDeclaredField("testDeviceIds");
        testDevices.setAccessible(true);
        ((List<String>) testDevices.get(builder)).add(DeviceIds.forContext(context));
        assertTrue(builder.build().getCanRequestAds());

        // The flag alone is enough: a fresh builder with no test devices allows ads once it is
        // "true".
        System.setProperty(DebugFlag.PROPERTY, "true");
        assertTrue(new ConsentInfo.Builder(context).build().getCanRequestAds());
    }

    /**
     * Interface token that call() writes at the head of every request parcel.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInCallbacks";

    /**
     * Writes each argument as a presence int followed by its fields: 0 for null, or 1 and then
     * writeToParcel. For example, call(null, null) holds the token and two zeros.
     */
    private static Parcel call(Object... parcelables) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object p : parcelables) {
            if (p == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                ((android.os.Parcelable) p).writeToParcel(data, 0);
            }
        }
        return data;
    }

    @Test
    public void signInCallbacksHandOnTheResolvedAccountAndAcknowledgeTheOthers() throws Exception {
        SignInCallbackStub stub = new SignInCallbackStub() {
            @Override
            public void onResolveAccount(zak result) {
                heard.add(result);
            }
        };
        // zak's constructor is not public, so it is looked up by its three parameter types and
        // made accessible.
        Constructor<zak> make = zak.class.getDeclaredConstructor(int.class, ConnectionResult.class,
                com.google.android.gms.common.internal.zav.class);
        make.setAccessible(true);
        Parcel reply = Parcel.obtain();
        // Transaction 8 carrying a zak with a SUCCESS ConnectionResult reaches onResolveAccount
        // exactly once. The reply is rewound to 0 so that readException can confirm the stub wrote
        // a no-exception header.
        assertTrue(stub.transact(8, call(make.newInstance(1, new ConnectionResult(ConnectionResult.SUCCESS), null)), reply, 0));
        assertEquals(1, heard.size());
        assertTrue(((zak) heard.get(0)).zaa().isSuccess());
        reply.setDataPosition(0);
        reply.readException();

        // Codes 4 and 3 return true but add nothing to heard. Code 42 returns false and leaves its
        // reply empty, so heard still holds only the resolved account.
        assertTrue(stub.transact(4, call(new Status(0)), Parcel.obtain(), 0));
        assertTrue(stub.transact(3, call(null, null), Parcel.obtain(), 0));
        Parcel unknownReply = Parcel.obtain();
        assertFalse(stub.transact(42, call(), unknownReply, 0));
        assertEquals(0, unknownReply.dataSize());
        assertEquals(1, heard.size());
    }
}
