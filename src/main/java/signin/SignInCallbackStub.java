/*
 * Receives numbered incoming calls through zaa and passes only the result of call 8 to
 * onResolveAccount, which subclasses implement from SignInCallbacks. The constructor hands a fixed
 * descriptor string to zab.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbackStub extends zab implements SignInCallbacks
{
	public SignInCallbackStub()
	{
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	/**
	 * Handled codes 3, 4, 6, 7, 8 and 9 write the no-exception marker to reply and return true;
	 * any other code returns false and leaves reply untouched.
	 */
	@Override
	protected final boolean zaa(int code, Parcel data, Parcel reply, int flags)
	{
		// Only transaction 8 is forwarded; the other known ones are read and ignored
		switch(code)
		{
			case 3:
				zac.zaa(data, ConnectionResult.CREATOR);
				zac.zaa(data, zaa.CREATOR);
			break;

			case 4:
			case 6:
				zac.zaa(data, Status.CREATOR);
			break;

			case 7:
				zac.zaa(data, Status.CREATOR);
				zac.zaa(data, GoogleSignInAccount.CREATOR);
			break;

			case 8:
				onResolveAccount((zak) zac.zaa(data, zak.CREATOR));
			break;

			case 9:
				zac.zaa(data, zag.CREATOR);
			break;

			default:
				return false;
		}

		reply.writeNoException();
		return true;
	}
}
