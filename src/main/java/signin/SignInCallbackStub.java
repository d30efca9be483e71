package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import g3.b_2;
import g3.c_2;

/**
 * Subclasses implement only onResolveAccount; every other transaction this stub knows is handled
 * here.
 */
public abstract class SignInCallbackStub extends b_2 implements SignInCallbacks
{
	public SignInCallbackStub()
	{
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	@Override
	protected final boolean d2(int i,  Parcel parcel,  Parcel parcel1, int i1)
	{
		// Only transaction 8 is forwarded; the other known ones are read and ignored
		switch(i)
		{
			case 3:
			{
				final ConnectionResult connectionResult = (ConnectionResult) c_2.a(parcel, ConnectionResult.CREATOR);
				final zaa payload = (zaa) c_2.a(parcel, zaa.CREATOR);
			}
			break;

			case 4:
			case 6:
			{
				final Status status = (Status) c_2.a(parcel, Status.CREATOR);
			}
			break;

			case 7:
			{
				final Status status = (Status) c_2.a(parcel, Status.CREATOR);
				final GoogleSignInAccount gsa = (GoogleSignInAccount) c_2.a(parcel, GoogleSignInAccount.CREATOR);
			}
			break;

			case 8:
				onResolveAccount((zak) c_2.a(parcel, zak.CREATOR));
			break;

			case 9:
			{
				final zag response = (zag) c_2.a(parcel, zag.CREATOR);
			}
			break;

			// Unknown codes return false and write nothing to the reply parcel.
			default:
				return false;
		}

		// Every handled code, including those whose values are dropped, gets an empty success
		// reply.
		parcel1.writeNoException();
		return true;
	}
}
