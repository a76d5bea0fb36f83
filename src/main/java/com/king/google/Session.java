/*
 * Wraps Google Sign-In for a native caller identified by a long handle: public calls and Play
 * services callbacks push numbered events into a hierarchical state machine, and listener classes
 * attached to states start the next step when those states are entered. A sign-in request first
 * connects the GoogleApiClient, then signs in either silently or through the sign-in activity,
 * whose result returns through onActivityResult under RC_SIGN_IN. Success stores the account and
 * passes its id, ID token and server auth code to notifySessionOpen. Failures pass a message to
 * notifySessionOpenFailed, and sign-out ends in notifySessionClosed.
 */
package com.king.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.king.core.activityhelper.ActivityHelper;
import com.king.google.hsm.Event;
import com.king.google.hsm.StateListener;
import com.king.google.hsm.StateMachine;
import com.king.logging.Logging;

public class Session implements ActivityHelper.ActivityResultListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Event ids pushed into the state machine; the same id can lead to different states depending
     * on where the machine is, e.g. EVENT_SUCCESS moves CONNECT_SILENT to SIGN_IN_SILENT but moves
     * SIGNED_OUT to SIGNED_IN.
     */
    private static final int EVENT_SUCCESS      = 0;
    private static final int EVENT_FAILED       = 1;
    private static final int EVENT_DONE         = 2;
    private static final int EVENT_SIGN_IN_SILENT   = 3;
    private static final int EVENT_SIGN_IN_DIALOG   = 4;
    private static final int EVENT_SUSPEND      = 5;
    private static final int EVENT_DISCONNECT   = 6;

    /**
     * State ids, arranged as a tree by the parent id passed as the second argument to addState in
     * the constructor.
     */
    public static final int STATE_ROOT          = 0;
    public static final int STATE_DISCONNECTED  = 1;
    public static final int STATE_CONNECTING    = 2;
    public static final int STATE_CONNECT_SILENT = 3;
    public static final int STATE_CONNECT_DIALOG = 4;
    public static final int STATE_SUSPENDED     = 5;
    public static final int STATE_CONNECTED     = 6;
    public static final int STATE_SIGNED_OUT    = 7;
    public static final int STATE_SIGN_IN_SILENT = 8;
    public static final int STATE_SIGN_IN_DIALOG = 9;
    public static final int STATE_SIGNED_IN     = 10;

    /**
     * Request code for the sign-in activity; onActivityResult acts only on results carrying it and
     * ignores all other codes.
     */
    private static final int RC_SIGN_IN = 9001;

    /** Properties **/
    private long mInstance;
    private StateMachine mStateMachine;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Account from the latest successful sign-in; StateSignedIn reads it on entry, so
     * handleSignInResult assigns it before pushing EVENT_SUCCESS.
     */
    private GoogleSignInAccount mCurrentAccount;

    /**
     * Constructor
     *
     * @param instance  The c++ instance used with callbacks
     * @param clientId  The Google client id
     */
    public Session( long instance, String clientId )
    {
        mInstance = instance;
        // Transitions are declared on the state that owns them: SUCCESS and FAILED for both
        // sign-in states are declared once on their parent STATE_SIGNED_OUT, FAILED while
        // connecting on STATE_CONNECTING, and DISCONNECT on STATE_CONNECTED. A silent request goes
        // from DISCONNECTED to CONNECT_SILENT, then on onConnected to SIGN_IN_SILENT, then on a
        // found account to SIGNED_IN; the machine starts in STATE_DISCONNECTED.
        mStateMachine = new StateMachine.Builder()
                .addState( STATE_ROOT )
                   .done()
                .addState( STATE_DISCONNECTED, STATE_ROOT, new StateDisconnected() )
                   .addTransition( EVENT_SIGN_IN_SILENT, STATE_CONNECT_SILENT )
                   .addTransition( EVENT_SIGN_IN_DIALOG, STATE_CONNECT_DIALOG )
                   .done( )
                .addState( STATE_CONNECTING, STATE_ROOT, new StateConnecting() )
                   .addTransition( EVENT_FAILED, STATE_DISCONNECTED )
                   .done()
                .addState( STATE_CONNECT_SILENT, STATE_CONNECTING )
                   .addTransition( EVENT_SUCCESS, STATE_SIGN_IN_SILENT )
                   .done()
                .addState( STATE_CONNECT_DIALOG, STATE_CONNECTING )
                   .addTransition( EVENT_SUCCESS, STATE_SIGN_IN_DIALOG )
                   .done()
                .addState( STATE_SUSPENDED, STATE_CONNECTING )
                   .done()
                .addState( STATE_CONNECTED, STATE_ROOT )
                   .addTransition( EVENT_DISCONNECT, STATE_DISCONNECTED )
                   .done()
                .addState( STATE_SIGNED_OUT, STATE_CONNECTED )
                   .addTransition( EVENT_SUCCESS, STATE_SIGNED_IN )
                   .addTransition( EVENT_FAILED, STATE_DISCONNECTED )
                   .done()
                .addState( STATE_SIGN_IN_SILENT, STATE_SIGNED_OUT, new StateSignInSilent() )
                   .done()
                .addState( STATE_SIGN_IN_DIALOG, STATE_SIGNED_OUT, new StateSignInDialog() )
                   .done()
                .addState( STATE_SIGNED_IN, STATE_CONNECTED, new StateSignedIn() )
                   .done()
                .build( STATE_DISCONNECTED );

        ActivityHelper activityHelper = ActivityHelper.getInstance();
        // Registers for activity results so the sign-in dialog's outcome reaches onActivityResult;
        // close removes this registration.
        activityHelper.addActivityResultListener(this);

        // Asks for an ID token and a server auth code for the given client id, plus the email and
        // a read-only contacts scope; the token and code are what StateSignedIn later hands to
        // native code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken( clientId )
                .requestServerAuthCode( clientId )
                .requestEmail()
                .requestScopes( new Scope( "https://www.googleapis.com/auth/contacts.readonly" ) )
                .build();

        // The client is built but not connected here; connect() is called only from
        // StateConnecting.
        mGoogleApiClient = new GoogleApiClient.Builder( activityHelper.getActivity() )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .addApi( Auth.GOOGLE_SIGN_IN_API, gso )
                .build();
    }

    /**
     * Close
     */
    public void close()
    {
        ActivityHelper.getInstance().removeActivityResultListener( this );
        mGoogleApiClient.disconnect();
        // Clearing the handle after disconnecting means any callback delivered later passes 0 as
        // the instance.
        mInstance = 0;
    }

    /**
     * Update
     */
    public void update()
    {
        mStateMachine.update();
    }

    /**
     * Sign in
     *
     * @param silent
     */
    public void signIn( boolean silent )
    {
        // Both sign-in events are mapped only from STATE_DISCONNECTED, so a request made in any
        // other state has no declared transition.
        if( silent )
            mStateMachine.push( EVENT_SIGN_IN_SILENT );
        else
            mStateMachine.push( EVENT_SIGN_IN_DIALOG );
    }

    /**
     * Sign out
     */
    public void signOut()
    {
        // EVENT_DISCONNECT is declared only on STATE_CONNECTED, the parent of the signed-out and
        // signed-in states; StateDisconnected then signs out and disconnects.
        mStateMachine.push( EVENT_DISCONNECT );
    }

    /**
     * Activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if( requestCode == RC_SIGN_IN )
        {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent( data );
            // A dialog that ends with no result data gives no result: sign-in fails with no error
            // message.
            if( signInResult != null )
                handleSignInResult( signInResult );
            else
                mStateMachine.push( EVENT_FAILED );
        }
    }

    /**
     * Connected
     */
    @Override
    public void onConnected( Bundle connectionHint )
    {
        // Serves both connect states; whether silent or dialog sign-in follows depends on which
        // connect state the machine is in.
        mStateMachine.push( EVENT_SUCCESS );
    }

    /**
     * Connection suspended
     *
     * @param cause
     */
    @Override
    public void onConnectionSuspended( int cause )
    {
        mStateMachine.push( EVENT_SUSPEND );
    }

    /**
     * Connection failed
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed( ConnectionResult connectionResult )
    {
        // The error message travels as event data into StateDisconnected, which passes it on to
        // notifySessionOpenFailed.
        mStateMachine.push( EVENT_FAILED, connectionResult.getErrorMessage() );
    }

    /**
     * Handle sign in result
     *
     * @param result Result of sign in
     */
    private void handleSignInResult( GoogleSignInResult result )
    {
        // On failure the account is cleared and the status message becomes the failure data, so
        // the native side receives the reason.
        if( result.isSuccess() )
        {
            mCurrentAccount = result.getSignInAccount();
            mStateMachine.push( EVENT_SUCCESS );
        }
        else
        {
            Logging.logInfo( "Google+", "Google SignIn failed: " + result.getStatus() );
            mCurrentAccount = null;
            mStateMachine.push( EVENT_FAILED, result.getStatus().getStatusMessage() );
        }
    }

    /**
     * State disconnected
     */
    private final class StateDisconnected extends StateListener
    {
        @Override
        public void onEnterState( Event event )
        {
            // An entry with no triggering event has nothing to report.
            if( event == null )
                return;

            switch( event.getId() )
            {
                // Reached from a failed connect or a failed sign-in; disconnecting the client
                // means the next sign-in goes through connect() again.
                case EVENT_FAILED:
                    mGoogleApiClient.disconnect();
                    notifySessionOpenFailed( mInstance, event.getData() );
                    break;
                case EVENT_DISCONNECT:
                    // Signing out needs a connected client, so the disconnect and the closed
                    // notice wait for the sign-out result; an unconnected client is reported
                    // closed at once.
                    if( mGoogleApiClient.isConnected() )
                    {
                        Auth.GoogleSignInApi.signOut( mGoogleApiClient ).setResultCallback( new ResultCallback<Status>()
                        {
                            @Override
                            public void onResult( Status status )
                            {
                                mGoogleApiClient.disconnect();
                                notifySessionClosed( mInstance );
                            }
                        });
                    }
                    else
                    {
                        notifySessionClosed( mInstance );
                    }
                    break;
            }
        }
    }

    /**
     * State connecting
     */
    private final class StateConnecting extends StateListener
    {
        @Override
        public void onEnterState( Event event )
        {
            // Listener of STATE_CONNECTING, the parent of both connect states; the outcome comes
            // back through onConnected or onConnectionFailed.
            mGoogleApiClient.connect();
        }
    }

    /**
     * State sign in silent
     */
    private final class StateSignInSilent extends StateListener
    {
        @Override
        public void onEnterState( Event event )
        {
            // Tries to restore an earlier sign-in without any UI; the result may be available at
            // once or arrive later, and both paths end in handleSignInResult.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn( mGoogleApiClient );

            if( opr.isDone() )
            {
                // A result is immediately available
                handleSignInResult( opr.get() );
            }
            else
            {
                opr.setResultCallback( new ResultCallback<GoogleSignInResult>()
                {
                    @Override
                    public void onResult( GoogleSignInResult googleSignInResult )
                    {
                        handleSignInResult( googleSignInResult );
                    }
                });
            }
        }
    }

    /**
     * State sign in dialog
     */
    private final class StateSignInDialog extends StateListener
    {
        @Override
        public void onEnterState(Event event)
        {
            Activity activity = ActivityHelper.getInstance().getActivity();
            // With no activity to launch the dialog from, sign-in fails at once with no error
            // message.
            if( activity != null )
            {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent( mGoogleApiClient );
                activity.startActivityForResult( signInIntent, RC_SIGN_IN );
            }
            else
            {
                mStateMachine.push( EVENT_FAILED );
            }
        }
    }

    /**
     * State signed in
     */
    private final class StateSignedIn extends StateListener
    {
        @Override
        public void onEnterState( Event event )
        {
            Logging.logInfo( "Google+", "Account info\nname:\t" + mCurrentAccount.getDisplayName() + "\nemail:\t" + mCurrentAccount.getEmail() +
                    "\nid:\t\t" + mCurrentAccount.getId() );
            // Passes the id together with the token and code requested in the sign-in options to
            // the native instance.
            notifySessionOpen( mInstance, mCurrentAccount.getId(), mCurrentAccount.getIdToken(), mCurrentAccount.getServerAuthCode() );
        }
    }

    /**
     * JNI callbacks
     */
    private native void notifySessionOpen( long instance, String id, String token, String authCode );
    private native void notifySessionOpenFailed( long instance, String error );
    private native void notifySessionClosed( long instance );
}
