/*
 * Declares the one callback that SignInCallbackStub forwards call 8 results to.
 */
package signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface
{
	void onResolveAccount( final zak  result);
}
